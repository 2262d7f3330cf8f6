package yo.radar.tile;

import android.content.Context;

import rs.lib.t_2;
import yo.app.R;

/**
 * Radar tile server settings: base URL, user and password, defaults in res/values.
 */
public class TileServerConfig {
    private static final TileServerConfig instance = new TileServerConfig();

    public static TileServerConfig getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return get("radar_server_url", R.string.radar_server_url);
    }

    public String getUser() {
        return get("radar_user", R.string.radar_user);
    }

    public String getPassword() {
        return get("radar_password", R.string.radar_password);
    }

    private static String get(String key, int defaultId) {
        Context context = t_2.b().e();
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, context.getString(defaultId));
    }
}
