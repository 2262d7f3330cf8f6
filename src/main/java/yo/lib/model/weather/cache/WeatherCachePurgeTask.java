/*
 * Deletes weather cache files without blocking the main thread: the folder is listed on the
 * calling thread and each file is read in the background lambda, deleted when its expireTime has
 * passed. done is then handed back to the main thread controller.
 */
package yo.lib.model.weather.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import rs.lib.Log;
import rs.lib.l.e.Task;
import rs.lib.LibContext;
import rs.lib.q.ThreadManager;

/**
 * Deletes the weather cache files whose records have expired (or that can not be read), on the
 * background thread; cancel stops it between files.
 */
public class WeatherCachePurgeTask extends Task {
    /**
     * Volatile because doCancel sets it on one thread while the loop reads it on the background
     * thread.
     */
    private volatile boolean myIsStopped;

    @Override
    protected void doStart() {
        File[] files = WeatherCache.getCacheDir(LibContext.getInstance().getContext()).listFiles();
        ThreadManager.getInstance().getBackgroundThread().a(() -> {
            long now = System.currentTimeMillis();
            // A missing cache folder gives null from listFiles, so the loop does nothing and the
            // task just finishes.
            for (int i = 0; files != null && i < files.length && !myIsStopped; i++) {
                long expireTime = 0;
                try {
                    expireTime = new JSONObject(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).optLong("expireTime");
                } catch (Exception e) {
                    Log.warning("unreadable cache file " + files[i]);
                }
                // A file that can't be read or has no expireTime keeps 0 here and is deleted too.
                if (expireTime <= now) {
                    files[i].delete();
                }
            }
            LibContext.getInstance().mainThreadController.a(this::done);
        });
    }

    @Override
    protected void doCancel() {
        myIsStopped = true;
    }
}
