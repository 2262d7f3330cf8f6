package yo.host.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: SharedPreferences "settings"; each setting's key is the name of the resource
 * that holds its default.
 */
public class Settings {
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The key is the entry name of defaultId: R.bool.rain_notification_enabled gives
     * "rain_notification_enabled".
     */
    public static String getString(Context context, int defaultId) {
        return prefs(context).getString(context.getResources().getResourceEntryName(defaultId), context.getString(defaultId));
    }

    public static boolean getBoolean(Context context, int defaultId) {
        // A value of another type stored under the key makes SharedPreferences throw
        // ClassCastException.
        return prefs(context).getBoolean(context.getResources().getResourceEntryName(defaultId), context.getResources().getBoolean(defaultId));
    }
}
