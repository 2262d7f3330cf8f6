/*
 * Also turns the time strings in available into Date objects through the client's shared UTC
 * formatter.
 */
package yo.radar.foreca.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import yo.radar.foreca.client.ForecaWebClient;

/**
 Image times; current is an index into available, -1 when unset.
 */
public class TimesData {
    @SerializedName("available")
    public List<String> available;
    @SerializedName("current")
    public int current = -1;
    @SerializedName("updated")
    public String updated;

    public String getCurrent() {
        if(available == null || available.isEmpty()) return null;
        // An index outside the list gives null; with three entries, current 3 or -1 both return
        // null.
        if(current < 0 || current > available.size() -1) return null;
        return available.get(current);
    }

    /**
     * Unlike getCurrent, an out-of-range index is not checked here.
     */
    public Date getDate(int index) {
        return parseDate(available.get(index));
    }

    /**
     * Returns null when the string does not match the formatter's pattern, and locks the shared
     * formatter so concurrent parses and formats do not clash.
     */
    public static Date parseDate(String str) {
        try {
            synchronized (ForecaWebClient.dateFormat) {
                return ForecaWebClient.dateFormat.parse(str);
            }
        } catch (ParseException e) {
            return null;
        }
    }
}
