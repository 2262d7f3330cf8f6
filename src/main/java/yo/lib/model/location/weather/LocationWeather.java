package yo.lib.model.location.weather;

import rs.lib.g.b_2;
import rs.lib.g.c_2;
import rs.lib.l.b.a_2;
import rs.lib.q.d_2;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDelta;

/**
 * Represents weather for a location.
 */
public class LocationWeather extends b_2 {
    public Location location;
    public CurrentWeather current;
    public ForecastWeather forecast;
    public c_2 onChange;
    public c_2 onNewTask;

    /**
     * Current and forecast load tasks are both merged into one location-level task.
     */
    private rs.lib.l.b.b_2 onCurrentTaskLaunch = new rs.lib.l.b.b_2<rs.lib.l.b.a_2>() {
        @Override
        public void onEvent (rs.lib.l.b.a_2 event) {
            rs.lib.l.e.b_2 e = (rs.lib.l.e.b_2) event;
            rs.lib.l.e.c_2 task = e.a();
            handleWeatherLoadTaskLaunch(task);
        }
    };

    private rs.lib.l.b.b_2 onCurrentChange = new rs.lib.l.b.b_2<rs.lib.l.b.a_2>() {
        @Override
        public void onEvent (rs.lib.l.b.a_2 event) {
            // Flags are accumulated in the delta and sent to listeners by apply.
            requestDelta().current = true;
            apply();
        }
    };

    private rs.lib.l.b.b_2 onForecastTaskLaunch = new rs.lib.l.b.b_2<rs.lib.l.b.a_2>() {
        @Override
        public void onEvent (rs.lib.l.b.a_2 event) {
            rs.lib.l.e.b_2 e = (rs.lib.l.e.b_2) event;
            rs.lib.l.e.c_2 task = e.a();
            handleWeatherLoadTaskLaunch(task);
        }
    };

    private rs.lib.l.b.b_2 onForecastChange = new rs.lib.l.b.b_2<rs.lib.l.b.a_2>() {
        @Override
        public void onEvent (rs.lib.l.b.a_2 event) {
            requestDelta().forecast = true;
            apply();
        }
    };

    rs.lib.l.e.a_2 myWeatherTask = null;

    public LocationWeather(Location location) {
        this.location = location;

        current = new CurrentWeather(location);
        current.onNewTask.a(onCurrentTaskLaunch);
        current.onChange.a(onCurrentChange);

        forecast = new ForecastWeather(location);
        forecast.onNewTask.a(onForecastTaskLaunch);
        forecast.onChange.a(onForecastChange);

        onChange = new c_2();
        onNewTask = new c_2();

        myWeatherUpdateWatcher = new rs.lib.l.e.a_2();
        myWeatherUpdateWatcher.setName("WeatherReady");
        myWeatherUpdateWatcher.setWatcher(true);
    }


    /**
     * Listeners are removed before each part is disposed, so events raised during disposal are not
     * handled.
     */
    public void dispose() {
        current.onNewTask.c(onCurrentTaskLaunch);
        current.onChange.c(onCurrentChange);

        current.dispose();
        current = null;

        forecast.onNewTask.c(onForecastTaskLaunch);
        forecast.onChange.c(onForecastChange);

        forecast.dispose();
        forecast = null;

        location = null;
    }


    /**
     * Re-requests current and forecast weather after the location has switched.
     */
    public void onLocationSwitch() {
        current.onLocationChange();
        forecast.onLocationChange();
        requestDelta().all = true;
    }


    /**
     * Re-requests current and forecast weather when location info changes.
     * Does nothing when the landscape has changed.
     *
     * @param delta - what has changed in the location info
     */
    public void onLocationInfoChange(LocationInfoDelta delta) {
        // A landscape-only change does not affect weather and causes no reload.
        if (delta.landscape) {
            return;
        }
        current.onLocationChange();
        forecast.onLocationChange();
        requestDelta().all = true;
    }

    private rs.lib.l.e.a_2 myWeatherUpdateWatcher;
    private LocationWeatherDelta myDelta = null;


    /**
     * Returns an already finished task when no update is in progress; otherwise it finishes with
     * the watcher.
     */
    public rs.lib.l.e.c_2 createWeatherReadyTask() {
        final d_2 task = new d_2();
        task.start();
        if (!myWeatherUpdateWatcher.isRunning()) {
            task.done();
        } else {
            myWeatherUpdateWatcher.onFinishSignal.b(new rs.lib.l.b.b_2<rs.lib.l.b.a_2>() {
                @Override
                public void onEvent (rs.lib.l.b.a_2 event) {

                    task.done();
                }
            });
        }
        return task;
    }


    public void weatherUpdateStart(rs.lib.l.e.c_2 task) {
        myWeatherUpdateWatcher.add(task);
    }

    private void handleWeatherLoadTaskLaunch(final rs.lib.l.e.c_2 task) {
        rs.lib.b_2.a("LocationWeather.handleWeatherLoadTaskLaunch(), task=" + task);
        // The location may be disposed by the time this runs on the location thread.
        location.getThreadController().b(() -> {
            if (location == null) {
                return null;
            }
            if (myWeatherTask == null) {
                myWeatherTask = new rs.lib.l.e.a_2();
                myWeatherTask.setLabel("Location Weather load");
                myWeatherTask.setName(myWeatherTask.getLabel());
            }
            // A finished group task accepts no more tasks; the launch is dropped until the finish
            // listener clears the field.
            if (myWeatherTask.isFinished()) {
                return null;
            }
            myWeatherTask.add(task, true, null);
            // Once running, the added task just joins it; listeners and start are set up only
            // once.
            if (myWeatherTask.isRunning()) {
                return null;
            }
            
            final rs.lib.l.b.b_2 onStart = new rs.lib.l.b.b_2<rs.lib.l.b.a_2>() {
                @Override
                public void onEvent (rs.lib.l.b.a_2 event) {
                    rs.lib.l.e.b_2 e = new rs.lib.l.e.b_2(myWeatherTask);
                    onNewTask.a(e);
                }
            };
            // The finish listener removes both listeners and clears myWeatherTask, so the next
            // launch builds a new group.
            WeatherTaskFinishListener finishHandler = new WeatherTaskFinishListener(this, onStart);
            
            myWeatherTask.onStartSignal.b(onStart);
            myWeatherTask.onFinishSignal.b(finishHandler);
            
            myWeatherTask.start();

            return null;
        });


    }

    /**
     * Reloads current and forecast weather.
     *
     * @param ignoreLocalCache - if true, cached weather will be ignored
     */
    public void reload(boolean ignoreLocalCache) {
        current.reload(ignoreLocalCache);
        forecast.reload(ignoreLocalCache);
    }


    public LocationWeatherDelta requestDelta() {
        if (myDelta == null) {
            myDelta = new LocationWeatherDelta();
        }
        return myDelta;
    }

    /**
     * Dispatches the accumulated delta, if any, to onChange listeners and resets it.
     */
    public void apply() {
        // Nothing is sent when no change was requested since the last apply.
        if (myDelta == null) {
            return;
        }
        rs.lib.g.a_2 e = new rs.lib.g.a_2(rs.lib.l.b.a_2.Companion.b(), myDelta);
        // Cleared before dispatch, so changes requested by listeners form a new delta.
        myDelta = null;
        onChange.a(e);
    }

    public LocationWeatherDelta getDelta() {
        return myDelta;
    }

    public rs.lib.l.e.a_2 getWeatherTask() {
        return myWeatherTask;
    }
}
