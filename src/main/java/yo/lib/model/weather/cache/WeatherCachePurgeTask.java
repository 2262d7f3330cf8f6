package yo.lib.model.weather.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import rs.lib.l.e.c_2;
import rs.lib.t_2;

/**
 * Deletes the weather cache files whose records have expired (or that can not be read), on the
 * background thread; cancel stops it between files.
 */
public class WeatherCachePurgeTask extends c_2 {
    private volatile boolean myIsStopped;

    @Override
    protected void doStart() {
        File[] files = WeatherCache.getCacheDir(t_2.b().e()).listFiles();
        rs.lib.q.b_2.b().c().a(() -> {
            long now = System.currentTimeMillis();
            for (int i = 0; files != null && i < files.length && !myIsStopped; i++) {
                long expireTime = 0;
                try {
                    expireTime = new JSONObject(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).optLong("expireTime");
                } catch (Exception e) {
                    rs.lib.b_2.c("unreadable cache file " + files[i]);
                }
                if (expireTime <= now) {
                    files[i].delete();
                }
            }
            t_2.b().d.a(this::done);
        });
    }

    @Override
    protected void doCancel() {
        myIsStopped = true;
    }
}
