/*
 * Reads the radar server's URL, user and password from Settings through the context that
 * LibContext holds. Each call reads afresh, so a changed setting applies from the next call.
 */
package yo.radar.tile;

import rs.lib.LibContext;
import yo.app.R;
import yo.host.settings.Settings;

/**
 * Radar tile server settings: base URL, user and password, defaults in res/values.
 */
public class TileServerConfig {
    /**
     * The single shared instance holds no state of its own.
     */
    private static final TileServerConfig instance = new TileServerConfig();

    public static TileServerConfig getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return Settings.getString(LibContext.getInstance().getContext(), R.string.radar_server_url);
    }

    public String getUser() {
        return Settings.getString(LibContext.getInstance().getContext(), R.string.radar_user);
    }

    public String getPassword() {
        return Settings.getString(LibContext.getInstance().getContext(), R.string.radar_password);
    }
}
