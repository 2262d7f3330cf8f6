/*
 * Downloads the weather of one request and, for a forecast, the nowcasting of the same location
 * and provider, then stores the records in the weather cache and finishes. doStart registers the
 * task with WeatherManager and puts the blocking server calls in the lambda given to the
 * background thread. The results go to the main thread controller, where onLoaded writes the cache
 * and ends the task with done or errorFinish.
 */
package yo.lib.model.weather;

import org.json.JSONObject;

import rs.lib.l.e.Task;
import rs.lib.RsError;
import rs.lib.LibContext;
import rs.lib.q.ThreadManager;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheRecord;

/**
 * Loads weather for a request from the weather server and puts the record in the cache. A fresh
 * cached record makes the download unneeded, unless the request ignores the local cache. A failed
 * download puts the error into the record and finishes with it.
 */
public class WeatherLoadTask extends Task {
    private final WeatherRequest myRequest;

    public WeatherLoadTask(WeatherRequest request) {
        myRequest = request;
        setName("WeatherLoadTask, " + request);
    }

    public WeatherRequest getRequest() {
        return myRequest;
    }

    @Override
    protected boolean doNeed() {
        // A download is needed when the request skips the local cache or the cache holds no
        // unexpired record for it.
        return myRequest.ignoreLocalCache || WeatherManager.geti().getCache().getRecord(myRequest, true) == null;
    }

    @Override
    protected void doStart() {
        WeatherManager.geti().taskLaunched(this);
        YoServer server = YoServer.geti();
        // Built here from the same location and provider so that onLoaded can key the nowcasting
        // record, though only a forecast request downloads it.
        WeatherRequest nowcastingRequest = new WeatherRequest(myRequest.getLocationId(), "nowcasting", myRequest.getProviderId());
        ThreadManager.getInstance().getBackgroundThread().a(() -> {
            JSONObject json = null;
            JSONObject nowcasting = null;
            RsError error = null;
            try {
                json = server.requestWeather(myRequest);
                // Nowcasting comes with the forecast; a location without it gets none.
                if ("forecast".equals(myRequest.getRequestId())) {
                    nowcasting = server.requestWeather(nowcastingRequest);
                }
            } catch (Exception e) {
                // Only a failed main download is an error; if the nowcasting call fails after it,
                // the forecast is still stored and nowcasting is left out.
                if (json == null) {
                    error = new RsError("loadError", e.getMessage());
                }
            }
            // Lambdas capture only effectively final locals, hence these copies.
            JSONObject finalJson = json;
            JSONObject finalNowcasting = nowcasting;
            RsError finalError = error;
            LibContext.getInstance().mainThreadController.a(() -> onLoaded(finalJson, nowcastingRequest, finalNowcasting, finalError));
        });
    }

    private void onLoaded(JSONObject json, WeatherRequest nowcastingRequest, JSONObject nowcasting, RsError error) {
        // A task cancelled while downloading returns here before touching the cache or finishing.
        if (isCancelled()) {
            return;
        }
        WeatherCache cache = WeatherManager.geti().getCache();
        if (nowcasting != null) {
            cache.putRecord(downloaded(nowcastingRequest, nowcasting));
        }
        WeatherCacheRecord record;
        if (error == null) {
            record = downloaded(myRequest, json);
        } else {
            WeatherCacheRecord old = cache.getRecord(myRequest, false);
            // On error the last stored record, fresh or not, keeps its weather and gets the error
            // attached; with none, an empty record from WeatherRecordLoadTask carries it. Cloning
            // leaves the cached original's error as it was.
            record = old != null ? old.clone() : WeatherRecordLoadTask.buildCacheRecord(myRequest);
            record.setError(error);
        }
        cache.putRecord(record);
        if (error != null) {
            errorFinish(error);
        } else {
            done();
        }
    }

    private static WeatherCacheRecord downloaded(WeatherRequest request, JSONObject json) {
        WeatherCacheRecord record = WeatherRecordLoadTask.buildCacheRecord(request);
        record.readWeatherJson(json);
        record.setDownloadTime(System.currentTimeMillis());
        return record;
    }
}
