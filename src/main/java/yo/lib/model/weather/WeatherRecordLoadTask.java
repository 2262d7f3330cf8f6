/*
 * Produces the cache record for one weather request. The constructor takes the record from the
 * in-memory cache when one is there, which makes the task unnecessary. Otherwise doStart reads the
 * request's JSON cache file, parses it in a background task, and onRecordTaskFinish settles the
 * record and puts it in the cache. buildCacheRecord picks the record class from the request id,
 * and it also supplies an empty record when the file yields no data.
 */
package yo.lib.model.weather;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

import rs.lib.j.JsonLoadTask;
import rs.lib.l.e.Task;
import rs.lib.l.e.TaskEvent;
import rs.lib.LibContext;
import rs.lib.q.BackgroundTask;
import rs.lib.q.ThreadManager;

import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.lib.model.weather.model.CurrentWeatherRecord;
import yo.lib.model.weather.model.ForecastWeatherRecord;

public class WeatherRecordLoadTask extends Task {
    private Context myContext;
    WeatherCacheRecord myCacheRecord;
    WeatherRequest myRequest;

    /**
     * The request id is required up front because it names the task and later selects both the
     * record class and the cache file name.
     */
    public WeatherRecordLoadTask(WeatherRequest request) {
        this.myContext = LibContext.getInstance().getContext();
        setThreadController(LibContext.getInstance().mainThreadController);
        if (request.getRequestId() == null) {
            throw new IllegalStateException("requestId is null");
        }
        setName("WeatherLoadFromCacheTask, request=" + request.getRequestId());
        setLabel("Updating weather");
        this.myRequest = request;
        WeatherCacheRecord cacheRecord = WeatherManager.geti().getCache().getRecord(this.myRequest, false);
        if (cacheRecord != null) {
            this.myCacheRecord = cacheRecord;
        }
    }
    
    /**
     * The task only needs to run when the constructor found no record in the cache.
     */
    protected boolean doNeed() {
        return this.myCacheRecord == null;
    }

    protected void doStart() {
        // The file name is built from the location id, the request id and the resolved server
        // provider id, so each combination gets its own file.
        File f = new File(WeatherCache.getCacheDir(this.myContext), WeatherCache.createCacheFileName(this.myRequest.getLocationId(), this.myRequest.getRequestId(), this.myRequest.resolveServerProviderId()));
        JsonLoadTask loader = new JsonLoadTask(f);
        loader.setSilent(true);
        loader.setLoadThread(ThreadManager.getInstance().getBackgroundThread());
        loader.onFinishSignal.addOnce(event -> {
            JSONObject json = loader.getJson();
            // When the loader yields no JSON, this is not treated as an error: finishing without a
            // record makes onRecordTaskFinish create an empty one.
            if (json == null) {
                onRecordTaskFinish();
                return;
            }
            // Parse the cached json off the calling thread, then finish
            new BackgroundTask() {
                @Override
                protected void doRun() {
                    WeatherCacheRecord record = buildCacheRecord(WeatherRecordLoadTask.this.myRequest);
                    record.readJson(json);
                    WeatherRecordLoadTask.this.myCacheRecord = record;
                }

                @Override
                protected void doFinish(TaskEvent e) {
                    onRecordTaskFinish();
                }
            }.start();
        });
        loader.start();
    }

    /**
     * A record that reached the cache while the file was loading wins over the one parsed here;
     * otherwise the parsed record, or a fresh empty record, is put into the cache. A cancelled
     * task skips all of this.
     */
    final void onRecordTaskFinish() {
        if (!isCancelled()) {
            WeatherCache cache = WeatherManager.geti().getCache();
            WeatherCacheRecord record = cache.getRecord(this.myRequest, false);
            boolean haveRecord = record != null;
            if (record != null) {
                this.myCacheRecord = record;
                done();
                return;
            }
            if (this.myCacheRecord == null) {
                this.myCacheRecord = buildCacheRecord(this.myRequest);
            }
            if (!haveRecord) {
                cache.putRecord(this.myCacheRecord);
            }
            done();
        }
    }

    public static WeatherCacheRecord buildCacheRecord(WeatherRequest request){
        String locationId = request.getLocationId();
        String requestId = request.getRequestId();
        String providerId = request.resolveServerProviderId();
        String str = request.getRequestId();
        WeatherCacheRecord record;
        int c = -1;
        // The hash case only narrows the choice and equals confirms it, so "nowcasting" sets c to
        // 2, while an unknown id leaves c at -1.
        switch (str.hashCode()) {
            case -1409255251:
                if (str.equals("nowcasting")) {
                    c = 2;
                }
                break;
            case 466733563:
                if (str.equals("forecast")) {
                    c = 1;
                }
                break;
            case 1126940025:
                if (str.equals("current")) {
                    c = 0;
                }
                break;
            default:
                break;
        }
        // current yields a CurrentWeatherRecord, forecast and nowcasting share
        // ForecastWeatherRecord, and c of -1 throws IllegalArgumentException.
        switch (c) {
            case 0:
                record = new CurrentWeatherRecord(locationId, requestId, providerId);
                break;
            case 1:
            case 2:
                record = new ForecastWeatherRecord(locationId, requestId, providerId);
                break;
            default:
                throw new IllegalArgumentException("Unknown request id " + request.getRequestId());
        }
        return record;
    }
    
    public WeatherCacheRecord getRecord() {
        return this.myCacheRecord;
    }
    
    public WeatherRequest getRequest() {
        return this.myRequest;
    }
}
