package yo.lib.model.weather.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import rs.lib.LibContext;
import rs.lib.Log;
import rs.lib.g.Signal;
import rs.lib.l.b.Event;
import yo.lib.model.weather.WeatherRecordLoadTask;
import yo.lib.model.weather.WeatherRequest;

/**
 * Weather records in memory and as one JSON file per record in the cache folder. onWeatherChange
 * tells of each record put.
 */
public class WeatherCache {
    public final Signal<Event> onWeatherChange = new Signal<>();
    private final Map<String, WeatherCacheRecord> myRecords = new HashMap<>();

    public static class WeatherChangeEvent extends Event {
        public final String locationId;
        public final String requestId;

        public WeatherChangeEvent(String locationId, String requestId) {
            super("weatherChange");
            this.locationId = locationId;
            this.requestId = requestId;
        }
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "weather");
    }

    public static String createCacheFileName(String locationId, String requestId, String providerId) {
        // Also the key in memory; e.g. location "x", request "current", provider "default" gives
        // x_current_default.json.
        return locationId + "_" + requestId + "_" + providerId + ".json";
    }

    private static String keyOf(WeatherRequest request) {
        // Keys with the resolved provider, so a null provider and DEFAULT_PROVIDER share one
        // record.
        return createCacheFileName(request.getLocationId(), request.getRequestId(), request.resolveServerProviderId());
    }

    /** The record held in memory; with fresh, only an unexpired one. */
    public synchronized WeatherCacheRecord getRecord(WeatherRequest request, boolean fresh) {
        WeatherCacheRecord record = myRecords.get(keyOf(request));
        return record == null || (fresh && record.isExpired()) ? null : record;
    }

    /** Holds the record, writes its file and tells the listeners. */
    public void putRecord(WeatherCacheRecord record) {
        // Keyed by the record's own provider id without resolving, so a record must carry the
        // resolved id to be found by getRecord.
        String name = createCacheFileName(record.getLocationId(), record.getRequestId(), record.getProviderId());
        // Only the map is locked; the file write and the dispatch run outside the lock.
        synchronized (this) {
            myRecords.put(name, record);
        }
        File dir = getCacheDir(LibContext.getInstance().getContext());
        try {
            // The mkdirs result is not checked; a missing folder shows up as an IOException from
            // the write.
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), record.writeJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A failed write is only logged: the record stays in memory and listeners are still
            // told.
            Log.error(e);
        }
        onWeatherChange.dispatch(new WeatherChangeEvent(record.getLocationId(), record.getRequestId()));
    }

    /** Calls back with the record from memory, or else from its file, or else an empty one. */
    public void asyncRequestRecord(WeatherRequest request, WeatherCacheRecord.Callback callback) {
        // Each call starts a new load task; the callback runs when it finishes.
        WeatherRecordLoadTask task = new WeatherRecordLoadTask(request);
        task.onFinishSignal.addOnce(event -> callback.run(task.getRecord()));
        task.start();
    }
}
