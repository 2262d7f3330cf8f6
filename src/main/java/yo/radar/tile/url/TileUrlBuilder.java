package yo.radar.tile.url;

import android.content.Context;

import rs.lib.t_2;
import yo.app.R;

/**
 * NWS tile URLs from the template of the setting "nws_tile_url": {x}, {y}, {z}, {time} (the time
 * key) and {timestamp} (ms) are filled in.
 */
public class TileUrlBuilder {
    public static String build(int x, int y, int z, long timestamp, String timeKey) {
        Context context = t_2.b().e();
        String template = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("nws_tile_url", context.getString(R.string.nws_tile_url));
        return template.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)).replace("{z}", String.valueOf(z))
                .replace("{timestamp}", String.valueOf(timestamp)).replace("{time}", timeKey);
    }
}
