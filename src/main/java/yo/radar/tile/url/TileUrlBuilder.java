package yo.radar.tile.url;

import rs.lib.LibContext;
import yo.app.R;
import yo.host.settings.Settings;

/**
 * NWS tile URLs from the template of the setting "nws_tile_url": {x}, {y}, {z}, {time} (the time
 * key) and {timestamp} (ms) are filled in.
 */
public class TileUrlBuilder {
    /**
     * The template is read on every call. timeKey must not be null, because String.replace throws
     * on a null replacement.
     */
    public static String build(int x, int y, int z, long timestamp, String timeKey) {
        String template = Settings.getString(LibContext.getInstance().getContext(), R.string.nws_tile_url);
        return template.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)).replace("{z}", String.valueOf(z))
                .replace("{timestamp}", String.valueOf(timestamp)).replace("{time}", timeKey);
    }
}
