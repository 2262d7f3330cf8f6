/*
 * One image entry from the capabilities JSON, with its id, title, available times and extent.
 */
package yo.radar.foreca.model;

import com.google.gson.annotations.SerializedName;

public class ImageData {
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("times")
    public TimesData times;
    @SerializedName("extent")
    public Extent extent;
}
