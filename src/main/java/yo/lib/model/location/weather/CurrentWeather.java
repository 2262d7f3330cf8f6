/*
 * Keeps the current-conditions weather for one Location up to date and tracks when it expires.
 * Three listeners on the WeatherManager singleton drive it. A new load task that matches this
 * location is re-dispatched on onNewTask. A cache change for this location triggers updateWeather.
 * A provider change rebuilds the updater's request, refreshes from the cache and queues a reload.
 * updateWeather runs a CacheRecordTask that fetches and clones a record; on success
 * cacheRecordReady copies it into weather, refreshes the link and the expiry timer, and fires
 * onChange. dispose must be called to unhook the listeners.
 */
package yo.lib.model.location.weather;

import kotlin.TypeCastException;

import org.json.JSONObject;

import rs.lib.Log;
import rs.lib.g.DataEvent;
import rs.lib.g.Signal;
import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;
import rs.lib.l.e.NewTaskEvent;
import rs.lib.l.e.Task;
import rs.lib.l.e.TaskEvent;
import rs.lib.RsError;
import rs.lib.LibContext;
import rs.lib.locale.Translator;
import rs.lib.time.f_2;
import rs.lib.util.ObjectUtils;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.StationInfo;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.lib.model.weather.model.CurrentWeatherRecord;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherLink;

import com.crashlytics.android.Crashlytics;

public final class CurrentWeather {
    /**
     * 80 * 60 = 4800 s; when the station is a PWS this replaces both other ages, including the
     * presentation-safe one.
     */
    private static final long PWS_EXPIRATION_AGE_SEC = 80 * 60;
    /**
     * Current weather up to 3 hours old is fresh, older weather is marked as expired.
     */
    private static final long DEFAULT_EXPIRATION_AGE_SEC = 2 * 60 * 60 + 60 * 60;
    /**
     * 8 * 60 * 60 = 28800 s, used instead of the default age while presentationSafeExpirationAge
     * is true.
     */
    private static final long PRESENTATION_SAFE_EXPIRATION_AGE_SEC = 8 * 60 * 60;
    private static final String LOG_TAG = "CurrentWeather";

    private Location myLocation;
    private boolean myIsDisposed;
    private rs.lib.l.f.c_2 myThreadController;
    /**
     * This class assigns the field only in the constructor and afterwards changes its content in
     * place through setContent, setError, apply and clear, so listeners can hold on to the
     * instance.
     */
    public MomentWeather weather;
    private WeatherUpdater myAutoUpdater;
    private rs.lib.l.g.b_2 myExpirationTimer;
    private boolean myIsExpired = false;
    /**
     * The most recently created cache-record task; set to null when a task finishes and when
     * dispose cancels it.
     */
    private CacheRecordTask myWeatherUpdateTask;
    public Signal onChange;
    public Signal onNewTask;

    /**
     * Forwards a launched load task only when its location id equals the resolved id, its request
     * id is "current" and its provider equals the location's "current" provider. For example, a
     * forecast request for the same location is ignored. Does nothing once dispose has cleared
     * myLocation.
     */
    public EventListener onLoadTaskLaunch = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            if (myLocation == null) return;
            NewTaskEvent e = (NewTaskEvent)event;
            WeatherLoadTask t = (WeatherLoadTask)e.getTask();
            WeatherRequest r = t.getRequest();

            String locationId = r.getLocationId();
            String requestId = r.getRequestId();
            String providerId = r.getProviderId();

            boolean isMatched = ObjectUtils.equals(locationId, getResolvedId()) && ObjectUtils.equals(requestId, "current") && ObjectUtils.equals(providerId, myLocation.getProviderId("current"));
            if (!isMatched) {
                return;
            }
            NewTaskEvent event2 = new NewTaskEvent(t);
            onNewTask.dispatch(event2);
        }
    };

    /**
     * Weather cache listener
     */
    private EventListener onWeatherChange = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            // Reacts only to cache changes whose location id equals the resolved id and whose
            // request id is "current". A null location is treated as an error and thrown rather
            // than ignored.
            final WeatherCache.WeatherChangeEvent e = (WeatherCache.WeatherChangeEvent) event;
            final String locationId = e.locationId;
            final String requestId = e.requestId;

            if (myLocation == null) {
                throw new RuntimeException("myLocation is null");
            }

            if (myLocation.isDisposed()) {
                return;
            }
            // The disposed flag is checked again inside the block, so the block does nothing if
            // dispose ran first.
            myThreadController.a(() -> {
                if (myIsDisposed) return;

                boolean isMatched = ObjectUtils.equals(locationId, getResolvedId()) && ObjectUtils.equals(requestId, "current");
                if (!isMatched) {
                    return;
                }

                updateWeather();
            });
        }
    };

    /**
     * After a global provider change, the updater gets a freshly built request, weather is reread
     * from the cache and onChange fires. A non-forced reload is then queued, and locations without
     * an id are skipped entirely.
     */
    private EventListener onGlobalProviderChange = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            myThreadController.a(() -> {
                if (myIsDisposed) return;
                if (myLocation.getId() == null) {
                    return;
                }

                myAutoUpdater.setRequest(createRequest());

                updateWeather();
                DataEvent change = new DataEvent(Event.Companion.getChange(), new Object());
                onChange.dispatch(change);

                // schedule reload on the main thread
                LibContext.getInstance().mainThreadController.b(() -> {
                    // dispose clears myLocation in a block given to the same main-thread
                    // controller, so this check skips the reload once that has run.
                    if (myLocation == null) return null;

                    reload(false);

                    return null;
                });
            });
        }
    };

    /**
     * Listener on the expiration timer; it only ever sets the flag to true, while updateExpired
     * resets it to false.
     */
    private EventListener tickExpired = event -> setExpired(true);

    private Task.FinishCallback onWeatherUpdateFinish = new Task.FinishCallback() {
        @Override
        public void onFinish(TaskEvent event){
            // Only a successful task changes the weather; a failed or cancelled task leaves the
            // previous content as it is.
            myWeatherUpdateTask = null;
            CacheRecordTask t = (CacheRecordTask)event.getTask();
            if (t.isSuccess()) {
                cacheRecordReady(t.currentRecord);
            }
        }
    };

    /**
     * Debug weather JSON. If not null it is used as a source of weather info instead of
     * the weather cache.
     */
    private JSONObject myDebugJson;

    /**
     * Read only by updateExpired, so a change takes effect the next time a record arrives.
     */
    public boolean presentationSafeExpirationAge = false;

    /**
     * Fetches one weather cache record for the host. doStart captures the location's data and
     * builds the request, then mainStart runs on the main thread and asks for the record. The
     * callback leads to mainRecordReady, which stores a clone and finishes the task through the
     * location's thread controller.
     */
    private static class CacheRecordTask extends Task {

        private boolean myIsGeoLocation;
        private LocationManager myLocationManager;
        private String myClientItem;
        private String myResolvedId;
        private JSONObject myDebugJson;
        private rs.lib.l.f.c_2 myThreadController;
        private final CurrentWeather myHost;
        private WeatherRequest myRequest;

        /**
         * Weather record produced by the task.
         */
        public CurrentWeatherRecord currentRecord = null;


        public CacheRecordTask(CurrentWeather host) {

            myHost = host;
        }


        @Override
        protected void doStart() {
            // The request and location fields are captured when the task starts, so a later
            // provider or debug JSON change does not alter a task that is already running.
            Location location = myHost.myLocation;
            myThreadController = location.getThreadController();

            myLocationManager = location.getManager();
            myIsGeoLocation = location.isGeoLocation();
            myResolvedId = location.getId();
            myClientItem = location.clientItem;
            myDebugJson = myHost.myDebugJson;
            myRequest =  myHost.createRequest();

            // continue on the main thread
            LibContext.getInstance().mainThreadController.b(() -> {
                mainStart();

                return null;
            });
        }


        private void mainStart() {
            if (Log.verbose) {
                Log.info("CurrentWeather.mainStart(), resolvedId=" + myResolvedId);
            }

            // Geo locations take the best transient record from the location manager. All other
            // locations ask the shared cache with the captured request.
            if (myIsGeoLocation) {
                myLocationManager.findBestTransientWeatherRecord(true, "current", new OnRecordReady());
            } else {
                WeatherManager.geti().getCache().asyncRequestRecord(myRequest, new OnRecordReady());
            }
        }


        /**
         * Called when the weather cache record is ready.
         * 
         * @param r
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
		private void mainRecordReady(WeatherCacheRecord r) {
            // When debug JSON is set, it replaces whatever the cache returned, with every id set
            // to "debug".
            if (myDebugJson != null) {
                // replace cached record with one built from debug json
                CurrentWeatherRecord record = new CurrentWeatherRecord("debug", "debug", "debug");
                record.readWeatherJson(myDebugJson);
                r = record;
            }
            // instanceof is false for null, so a missing record also lands here. It is reported,
            // and the task completes with currentRecord still null.
            if (!(r instanceof CurrentWeatherRecord)) {
                Crashlytics.setString("weatherModel", String.valueOf(r));
                Crashlytics.logException(new TypeCastException("weatherModel is not CurrentWeatherRecord"));
                done();
                return;
            }
            this.currentRecord = (CurrentWeatherRecord)r.clone();

            // back to the location thread

            myThreadController.b(() -> {

                // A cancelled task or a disposed host ends silently. A disposed location finishes
                // with an error, so only the last branch reports success.
                if (isCancelled()) {
                    return null;
                }

                if (myHost.myIsDisposed) {
                    return null;
                }

                if (myHost.myLocation.isDisposed()) {
                    errorFinish(new RsError("error", Translator.translate("Error")));
                    return null;
                }

				done();

                return null;
            });
        }
        
        private class OnRecordReady implements WeatherCacheRecord.Callback {
            @Override
            public void run(WeatherCacheRecord record) {
                if (Log.verbose) {
                    Log.info("CurrentWeather.mainStart.callback(), locationResolvedId=" + myResolvedId
                            +  ", citem=" + myClientItem + ", record.expired=" + (record != null ? record.isExpired() : "null"));
                }
                mainRecordReady(record);
            }
        }
        
    }

    /**
     * Registers listeners on the WeatherManager singleton, which keep this object reachable until
     * dispose removes them.
     */
    public CurrentWeather(Location location) {
        myLocation = location;
        myThreadController = location.getThreadController();
        weather = new MomentWeather();

        myExpirationTimer = new rs.lib.l.g.b_2(1000L, 1);
        myExpirationTimer.d().add(tickExpired);
        myWeatherLink = new WeatherLink();

        myAutoUpdater = new WeatherUpdater(location);
        myAutoUpdater.name = "current/" + myLocation.name;

        WeatherManager.geti().onNewTask.add(onLoadTaskLaunch);
        WeatherManager.geti().getCache().onWeatherChange.add(onWeatherChange);
        WeatherManager.geti().onProviderChange.add(onGlobalProviderChange);

        onChange = new Signal<>();
        onNewTask = new Signal<>();
    }

    /**
     * The disposed flag is set first so that blocks already queued return early. Disposing the
     * updater and clearing the location and thread controller happen later, in a block run through
     * the main-thread controller.
     */
    public void dispose() {
        myIsDisposed = true;
        myExpirationTimer.h();
        WeatherManager.geti().onNewTask.remove(onLoadTaskLaunch);
        WeatherManager.geti().getCache().onWeatherChange.remove(onWeatherChange);
        WeatherManager.geti().onProviderChange.remove(onGlobalProviderChange);

        if (myWeatherUpdateTask != null) {
            myWeatherUpdateTask.cancel();
            myWeatherUpdateTask = null;
        }
        LibContext.getInstance().mainThreadController.b(() -> {
            myAutoUpdater.dispose();
            myAutoUpdater = null;

            myLocation = null;
            myThreadController = null;

            return null;
        });
    }


    /**
     * Rebuilds the auto-updater's request from the location's current id and provider, then
     * rereads weather from the cache.
     */
    public void onLocationChange() {

        WeatherRequest r = createRequest();
        myAutoUpdater.setRequest(r);

        updateWeather();
    }


    /**
     * Creates weather request from location and configuration data
     * 
     * 
     * @return new request instance
     */
    public WeatherRequest createRequest() {
        String id = myLocation.getId();
        // myProviderId is passed as given, including null before setProviderId has been called.
        WeatherRequest r = myLocation.getManager().createWeatherRequest(id, "current", myProviderId);
        r.clientItem = myLocation.clientItem;
        return r;
    }


    /**
     * Starts a weather load task unless a matching one is already running.
     *
     * @param ignoreLocalCache ignore local and server caches, the reload is manual
     */
    public WeatherLoadTask reload(boolean ignoreLocalCache) {
        // Returns null without loading when there is no server instance.
        YoServer server = YoServer.geti();
        if (server == null) {
            return null;
        }

        WeatherRequest request = createRequest();
        // One flag drives all three settings: a manual reload bypasses both the local and the
        // server cache.
        request.ignoreLocalCache = ignoreLocalCache;
        request.ignoreServerCache = ignoreLocalCache;
        request.manual = ignoreLocalCache;

        // If a task for the same location, "current" request and provider is already registered,
        // it is returned instead of starting a second one.
        WeatherLoadTask task = WeatherManager.geti().findWeatherTask(request.getLocationId(), "current", request.getProviderId());
        if (task != null) {
            return task;
        }
        task = new WeatherLoadTask(request);
        task.setName(task.getName() + ", from MetarCurrentWeather.post()");
        task.start();
        return task;
    }

    /**
     * Resets the expired flag, then schedules the moment it should turn true. Example with default
     * ages: weather 1 hour old gives an age of 3600 s and (10800 - 3600) * 1000 = 7,200,000 ms, so
     * the timer gets 7,201,000. Weather 12000 s old gives a negative interval and is marked
     * expired at once.
     */
    private void updateExpired() {
        setExpired(false);
        myExpirationTimer.h();
        long moment = this.getWeather().updateTime.value;
        // An update time of 0 means there is no weather, so the method returns before the timer is
        // configured again and the flag stays false.
        if (moment == 0) {
            return;
        }
        long a = (long)((f_2.a() - moment) / 1000.0f);

        // A negative age means the update time lies in the future.
        if (a < 0) {
            // strange, no reason to expire
            return;
        }
        long expirationAge = presentationSafeExpirationAge ? PRESENTATION_SAFE_EXPIRATION_AGE_SEC : DEFAULT_EXPIRATION_AGE_SEC;

        StationInfo station = myLocation.getInfo().getStationInfo();
        if (station != null && station.isPws()) {
            expirationAge = PWS_EXPIRATION_AGE_SEC;
        }
        long expirationIntervalMs = (expirationAge - a) * 1000;

        // An age exactly equal to the limit gives 0, which is not negative, so the timer is still
        // given 1000 ms.
        if (expirationIntervalMs < 0) {
            setExpired(true);
            return;
        }

        myExpirationTimer.a(expirationIntervalMs + 1000);
        myExpirationTimer.a(1);
        myExpirationTimer.g();
    }

    public void setExpired(boolean value) {
        // onChange fires only when the value actually changes.
        if (myIsExpired == value) {
            return;
        }
        myIsExpired = value;
        
        DataEvent change = new DataEvent(Event.Companion.getChange(), new Object());
        onChange.dispatch(change);
    }

    public boolean isExpired() {
        return myIsExpired;
    }
    
    /**
     * Each call replaces the tracked task. The previous task is cancelled only when the new one
     * starts and only if the old one is still running. The start listener also registers the new
     * task with the location's LocationWeather watcher, so createWeatherReadyTask waits for it.
     */
    private void updateWeather() {
        final CacheRecordTask oldTask = myWeatherUpdateTask;

        myWeatherUpdateTask = new CacheRecordTask(this);
        myWeatherUpdateTask.onFinishCallback = onWeatherUpdateFinish;

        myWeatherUpdateTask.onStartSignal.addOnce(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                Task loadTask = ((TaskEvent)event).getTask();
                myLocation.weather.weatherUpdateStart(loadTask);

                if (oldTask != null && oldTask.isRunning()) {
                    oldTask.cancel();
                }
            }
        });

        myWeatherUpdateTask.start();
    }

    private void cacheRecordReady(CurrentWeatherRecord currentRecord) {
        // A null record clears the weather but leaves the link, the last provider id and the
        // expiry state unchanged. onChange fires in both branches.
        if (currentRecord == null) {
            weather.clear();
        } else {
            MomentWeather w = currentRecord.weather;
            myLastResponseProviderId = w.providerId;
            weather.setContent(w);
            
            RsError error = currentRecord.getError();
            if (error != null) {
                weather.setError(error);
            }

            weather.apply();
            myWeatherLink = w.link;
            updateExpired();
        }
        
        DataEvent change = new DataEvent(Event.Companion.getChange(), new Object());
        onChange.dispatch(change);
    }

    private boolean myIsAutoUpdate = false;

    /**
     * Repeating the current value does nothing. The updater is switched on the main thread, and
     * the switch is skipped if dispose has already released the updater.
     */
    public void setAutoUpdate(final boolean b) {
        if (myIsAutoUpdate == b) {
            return;
        }
        myIsAutoUpdate = b;

        // run the auto updater on the main thread
        LibContext.getInstance().mainThreadController.b(() -> {
            if (myAutoUpdater != null) {
                myAutoUpdater.run(b);
            }

            return null;
        });
    }

    public MomentWeather getWeather() {
        return weather;
    }

    public boolean have() {
        return weather.have;
    }


    public String resolveProviderId() {
        return myLocation.resolveProviderId("current");
    }


    private WeatherLink myWeatherLink;

    public WeatherLink getWeatherLink() {
        return myWeatherLink;
    }

    public long getUpdateTime() {
        return weather.updateTime.value;
    }

    private String getResolvedId() {
        // Listeners match on the resolved id, while createRequest builds requests from getId.
        return myLocation.getResolvedId();
    }

    private String myLastResponseProviderId;

    public String getLastResponseProviderId() {
        return myLastResponseProviderId;
    }

    public WeatherUpdater getAutoUpdater() {
        return myAutoUpdater;
    }

    private String myProviderId;

    /**
     * Setting the same id is a no-op. The new id is used by the next createRequest; this method
     * only marks the location's delta, and rebuilding the request is left to onLocationChange.
     */
    public void setProviderId(String id) {
        if (ObjectUtils.equals(myProviderId, id)) {
            return;
        }
        myProviderId = id;
        myLocation.requestDelta().all = true;

    }

    /**
     * Read by the next CacheRecordTask when it starts; passing null returns to cache records.
     */
    public void setDebugJson(JSONObject json) {
        myDebugJson = json;

        myLocation.requestDelta().all = true;
    }


    /**
     * Returns multiline representation of object, good for debugging.
     */
    @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("provider=");
            sb.append(myLastResponseProviderId);
            sb.append("\n");
            sb.append("expired=");
            sb.append(isExpired());
            sb.append("\n");
            sb.append(getWeather().toString());

            return sb.toString();
        }

}
