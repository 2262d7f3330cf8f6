/*
 * Combines a location's CurrentWeather and ForecastWeather. Load tasks reported by either are
 * gathered into one composite task, which is announced once on onNewTask and cleared by
 * WeatherTaskFinishListener when it finishes. Changes from either side set flags on a lazily
 * created LocationWeatherDelta, which apply dispatches on onChange and then resets. A separate
 * watcher task collects cache-update tasks so that createWeatherReadyTask can wait for them.
 */
package yo.lib.model.location.weather;

import rs.lib.Log;
import rs.lib.g.DataEvent;
import rs.lib.g.EventDispatcher;
import rs.lib.g.Signal;
import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;
import rs.lib.l.e.CompositeTask;
import rs.lib.l.e.NewTaskEvent;
import rs.lib.l.e.Task;
import rs.lib.q.ManualTask;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDelta;

/**
 * Represents weather for a location.
 */
public class LocationWeather extends EventDispatcher {
    public Location location;
    public CurrentWeather current;
    public ForecastWeather forecast;
    public Signal onChange;
    public Signal onNewTask;

    /**
     * Both task-launch listeners route into the same composite load task.
     */
    private EventListener onCurrentTaskLaunch = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            NewTaskEvent e = (NewTaskEvent) event;
            Task task = e.getTask();
            handleWeatherLoadTaskLaunch(task);
        }
    };

    /**
     * Each change sets its flag and applies at once, so every child change produces its own
     * onChange event.
     */
    private EventListener onCurrentChange = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            requestDelta().current = true;
            apply();
        }
    };

    private EventListener onForecastTaskLaunch = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            NewTaskEvent e = (NewTaskEvent) event;
            Task task = e.getTask();
            handleWeatherLoadTaskLaunch(task);
        }
    };

    private EventListener onForecastChange = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            requestDelta().forecast = true;
            apply();
        }
    };

    /**
     * Package-private so that WeatherTaskFinishListener can clear it once the composite finishes.
     */
    CompositeTask myWeatherTask = null;

    public LocationWeather(Location location) {
        this.location = location;

        current = new CurrentWeather(location);
        current.onNewTask.add(onCurrentTaskLaunch);
        current.onChange.add(onCurrentChange);

        forecast = new ForecastWeather(location);
        forecast.onNewTask.add(onForecastTaskLaunch);
        forecast.onChange.add(onForecastChange);

        onChange = new Signal();
        onNewTask = new Signal();

        myWeatherUpdateWatcher = new CompositeTask();
        myWeatherUpdateWatcher.setName("WeatherReady");
        myWeatherUpdateWatcher.setWatcher(true);
    }


    /**
     * Listeners are removed before the children are disposed. Afterwards current, forecast and
     * location are null, so the other methods must not be called.
     */
    public void dispose() {
        current.onNewTask.remove(onCurrentTaskLaunch);
        current.onChange.remove(onCurrentChange);

        current.dispose();
        current = null;

        forecast.onNewTask.remove(onForecastTaskLaunch);
        forecast.onChange.remove(onForecastChange);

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
        // A landscape change returns early even if other flags in the same delta are set.
        if (delta.landscape) {
            return;
        }
        current.onLocationChange();
        forecast.onLocationChange();
        requestDelta().all = true;
    }

    private CompositeTask myWeatherUpdateWatcher;
    private LocationWeatherDelta myDelta = null;


    /**
     * Returns a task that is already started and that completes when pending cache updates finish.
     * It completes immediately if the watcher is not running.
     */
    public Task createWeatherReadyTask() {
        final ManualTask task = new ManualTask();
        task.start();
        if (!myWeatherUpdateWatcher.isRunning()) {
            task.done();
        } else {
            myWeatherUpdateWatcher.onFinishSignal.addOnce(new EventListener<Event>() {
                @Override
                public void onEvent (Event event) {

                    task.done();
                }
            });
        }
        return task;
    }


    public void weatherUpdateStart(Task task) {
        myWeatherUpdateWatcher.add(task);
    }

    /**
     * Runs through the location's thread controller and returns early after dispose. The composite
     * is created lazily and receives the task. If the composite is already running, it has already
     * been announced, so nothing more is done. Otherwise one-time start and finish listeners are
     * attached and the composite is started. The finish listener clears the field so that the next
     * launch builds a new composite.
     */
    private void handleWeatherLoadTaskLaunch(final Task task) {
        Log.info("LocationWeather.handleWeatherLoadTaskLaunch(), task=" + task);
        location.getThreadController().b(() -> {
            if (location == null) {
                return null;
            }
            if (myWeatherTask == null) {
                myWeatherTask = new CompositeTask();
                myWeatherTask.setLabel("Location Weather load");
                myWeatherTask.setName(myWeatherTask.getLabel());
            }
            // A composite that has finished but has not yet been cleared takes no new tasks, and
            // the launched task is dropped.
            if (myWeatherTask.isFinished()) {
                return null;
            }
            myWeatherTask.add(task, true, null);
            if (myWeatherTask.isRunning()) {
                return null;
            }
            
            final EventListener onStart = new EventListener<Event>() {
                @Override
                public void onEvent (Event event) {
                    NewTaskEvent e = new NewTaskEvent(myWeatherTask);
                    onNewTask.dispatch(e);
                }
            };
            WeatherTaskFinishListener finishHandler = new WeatherTaskFinishListener(this, onStart);
            
            myWeatherTask.onStartSignal.addOnce(onStart);
            myWeatherTask.onFinishSignal.addOnce(finishHandler);
            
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


    /**
     * Lazily creates the delta, so flags set before the next apply accumulate into one event.
     */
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
        // Nothing is dispatched when no flag was requested. The field is cleared before dispatch,
        // so listeners that request a new delta start from a fresh one.
        if (myDelta == null) {
            return;
        }
        DataEvent e = new DataEvent(Event.Companion.getChange(), myDelta);
        myDelta = null;
        onChange.dispatch(e);
    }

    public LocationWeatherDelta getDelta() {
        return myDelta;
    }

    public CompositeTask getWeatherTask() {
        return myWeatherTask;
    }
}
