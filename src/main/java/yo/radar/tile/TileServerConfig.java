package yo.radar.tile;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.t_2;
import yo.app.R;

/**
 * Radar tile server settings: base URL, user and password, defaults in res/values.
 */
public class TileServerConfig {
    private static TileServerConfig instance;
    private final Context context;
    private final SharedPreferences prefs;

    private TileServerConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized TileServerConfig getInstance() {
        if (instance == null) {
            instance = new TileServerConfig(t_2.b().e());
        }
        return instance;
    }

    public String getBaseUrl() {
        return prefs.getString("radar_server_url", context.getString(R.string.radar_server_url));
    }

    public String getUser() {
        return prefs.getString("radar_user", context.getString(R.string.radar_user));
    }

    public String getPassword() {
        return prefs.getString("radar_password", context.getString(R.string.radar_password));
    }
}
