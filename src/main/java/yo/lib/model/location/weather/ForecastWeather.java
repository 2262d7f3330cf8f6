/*
 * Keeps one location's forecast as a single list of WeatherInterval objects, built from a longterm
 * forecast record and an optional record of 15-minute nowcasting intervals, and answers lookups by
 * GMT time. A refresh is triggered by weather cache change events, provider change events and
 * onLocationChange, and each refresh runs a CacheRecordsTask that fetches the records. When that
 * task succeeds, cacheRecordsReady resets all derived state and rebuilds it in a fixed order
 * (readLongterm, fillNowcasting, buildHourGrid), then dispatches onChange. Lookups use index
 * arithmetic over the nowcasting range first, then an hour grid that maps time slots to list
 * indices. dispose removes the listeners the constructor registers.
 */
package yo.lib.model.location.weather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rs.lib.Log;
import rs.lib.e.CollectionUtil;
import rs.lib.g.DataEvent;
import rs.lib.g.Signal;
import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;
import rs.lib.l.d_2;
import rs.lib.l.e.NewTaskEvent;
import rs.lib.l.e.Task;
import rs.lib.l.e.TaskEvent;
import rs.lib.l.e.ThreadSwitchTask;
import rs.lib.RsError;
import rs.lib.LibContext;
import rs.lib.locale.Translator;
import rs.lib.util.ObjectUtils;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRecordLoadTask;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.lib.model.weather.model.ForecastWeatherRecord;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.SmartVisibility;
import yo.lib.model.weather.model.part.WeatherLink;
import yo.lib.model.yodata.YoNumber;

import com.crashlytics.android.Crashlytics;

public final class ForecastWeather {
	private static final String LOG_TAG = "ForecastWeather";

	/**
	 * Fourteen hours in seconds (50400); updateExpired flags the data expired once the longterm
	 * record is older than this.
	 */
	private static final long EXPIRATION_AGE_SEC = 14*3600;

	/**
	 * Each nowcasting interval must be exactly 15 minutes (900000 ms) long; fillNowcasting checks
	 * this and findFpIndexInNowcasting relies on it to compute an index.
	 */
	private static final int INTERVAL_MINUTE_COUNT = 15;
	/**
	 * After a merge, the nowcasting intervals occupy indices 0 to myNowcastingEndIndex and the
	 * longterm intervals follow; set to null by dispose.
	 */
	private List<WeatherInterval> myForecastIntervals; 
	private rs.lib.time.c_2 myGmtRange;
	private rs.lib.time.c_2 myNowcastingGmtRange;
	private rs.lib.time.c_2 myLongtermGmtRange;
	/**
	 * One entry per hour slot, counted from the first interval after the nowcasting part, each
	 * holding that interval's index in myForecastIntervals.
	 */
	private List<Long> myHourGrid;
	/**
	 * The longterm record's finish value; findForecastDayCount uses it ahead of the range end when
	 * it is non-zero.
	 */
	private long myFinishTime;
	private String myProviderId;
	/**
	 * Provider of the last loaded longterm record, as opposed to myProviderId, which is the
	 * provider put into new requests.
	 */
	private String myLastResponseProviderId;
	private String myUserPageUrl;
	private WeatherLink myWeatherLink;
	private Location myLocation;
	/**
	 * Last error.
	 */
	public RsError error;
	private WeatherUpdater myAutoUpdater;
	/**
	 * The task reference is cleared before the success check, so a task that doesn't succeed
	 * leaves the previous forecast data as it is.
	 */
	private Task.FinishCallback onWeatherUpdateFinish = new Task.FinishCallback() {
		public void onFinish(TaskEvent e) {
			myWeatherUpdateTask = null;
			CacheRecordsTask task = (CacheRecordsTask)e.getTask();
			if (task.isSuccess()) cacheRecordsReady(task);
		}
	};
	
	private CacheRecordsTask myWeatherUpdateTask;

	private boolean myIsAutoUpdate = false;
	private boolean myIsExpired = false;
	/**
	 * One instance reused by every findTemperatureForGmt call.
	 */
	private YoNumber myTempYoNumber = new YoNumber();

	public EventListener onLocationInfoReady = new EventListener<Event>() {
		public void onEvent(Event e) {
		}
	};

	/**
	 * Passes WeatherManager's new load tasks on through onNewTask, wrapped in a ThreadSwitchTask,
	 * but only for "forecast" requests whose location id equals this location's resolved id. The
	 * disposed flag is checked again inside the lambda because dispose may run before the lambda
	 * does.
	 */
	private EventListener onLoadTaskLaunch = new EventListener<Event>() {
		public void onEvent(Event e) {
			if (myIsDisposed) return;
			final WeatherLoadTask task = (WeatherLoadTask)((TaskEvent)e).getTask();
			final WeatherRequest request = task.getRequest();
			final String locationId = request.getLocationId();
			final String requestId = request.getRequestId();
			myThreadController.a(() -> {
				if (myIsDisposed) return;
				ThreadSwitchTask tst = new ThreadSwitchTask(task, "ForecastWeather, onLocationLaunch(), ThreadSwitchTask");
				if(getResolvedId() == null) return;
				boolean intrested = ObjectUtils.equals(locationId, getResolvedId()) && requestId.equals("forecast");
				if(!intrested) return;
				NewTaskEvent onNewTask = new NewTaskEvent(tst);
				ForecastWeather.this.onNewTask.dispatch(onNewTask);
			});
		}
	};

	private rs.lib.l.f.c_2 myThreadController;

	/**
	 * Recomputes the forecast from the cache when the changed record is this location's forecast;
	 * events with a null location or request id are ignored.
	 */
	private EventListener onWeatherChange = new EventListener<Event>(){
		public void onEvent(Event e) {
			WeatherCache.WeatherChangeEvent event = (WeatherCache.WeatherChangeEvent)e;
			final String locationId = event.locationId;
			final String requestId = event.requestId;
			if (locationId == null || requestId == null) return;
			myThreadController.b(() -> {
				if (myIsDisposed) return null;
				boolean intrested = locationId.equals(getResolvedId()) && requestId.equals("forecast");
				if (!intrested) return null;
				updateWeather();
				return null;
			});
		}
	};
			
	/**
	 * On a global provider change, rebuilds the auto updater's request, recomputes from the cache,
	 * posts a reload that keeps caches in use, and announces the change; a location without an id
	 * is skipped.
	 */
	private EventListener onGlobalProviderChange = new EventListener<Event>() {
		public void onEvent(Event e) {
			myThreadController.a(() -> {
				if (myIsDisposed) return;
				if (myLocation.getId() == null) return;
				myAutoUpdater.setRequest(createRequest());
				updateWeather();
				LibContext.getInstance().mainThreadController.b(() -> {
					if (myIsDisposed) return null;
					reload(false);
					return null;
				});
				DataEvent event = new DataEvent(Event.Companion.getChange(), new Object());
				onChange.dispatch(event);
			});
		}
	};
	
	private EventListener tickExpired = new EventListener<Event>() {
		public void onEvent(Event e) {
			if (!isExpired()) setExpired(true);
		}
	};

	private rs.lib.l.g.b_2 myExpirationTimer;

	/**
	 * Fired when the forecast data has changed.
	 */
	public Signal onChange;
	
	/**
	 * Fired when a forecast load task for this location is launched.
	 */
	public Signal onNewTask;
	
	/**
	 * Starts with an empty interval list, so have() and toString work before the first load. The
	 * three listeners added here are taken out again in dispose.
	 */
	public ForecastWeather(Location location) {
		myLocation = location;
		myThreadController = location.getThreadController();
		setForecastIntervals(new ArrayList<WeatherInterval>());
		myAutoUpdater = new WeatherUpdater(location);
		myAutoUpdater.name = "forecast/" + myLocation.name;
		myWeatherLink = new WeatherLink();
		WeatherManager.geti().onNewTask.add(onLoadTaskLaunch);
		WeatherManager.geti().getCache().onWeatherChange.add(onWeatherChange);
		WeatherManager.geti().onProviderChange.add(onGlobalProviderChange);
		myExpirationTimer = new rs.lib.l.g.b_2(1000, 1);
		myExpirationTimer.d().add(tickExpired );
		onChange = new Signal<>();
		onNewTask = new Signal<>();
	}

	/**
	 * The disposed flag is set first so pending lambdas and task callbacks return early. Because
	 * the interval list becomes null, have(), toString and the lookups must not be called
	 * afterwards.
	 */
	public void dispose() {
		myIsDisposed = true;
		if (myWeatherUpdateTask != null) {
			myWeatherUpdateTask.cancel();
			myWeatherUpdateTask = null;
		}
		WeatherManager.geti().onNewTask.remove(onLoadTaskLaunch);
		WeatherManager.geti().getCache().onWeatherChange.remove(onWeatherChange);
		WeatherManager.geti().onProviderChange.remove(onGlobalProviderChange);
		myExpirationTimer.d().remove(tickExpired);
		myExpirationTimer.h();
		myExpirationTimer = null;
		setForecastIntervals(null);
		// The updater, location and thread controller are released through mainThreadController,
		// so these fields become null only when that lambda runs.
		LibContext.getInstance().mainThreadController.b(() -> {
			myAutoUpdater.dispose();
			myAutoUpdater = null;
			myLocation = null;
			myThreadController = null;
			return null;
		});
	}
	
	/**
	 * Points the auto updater at a request for the location's current id and recomputes from the
	 * cache.
	 */
	public void onLocationChange() {
		myAutoUpdater.setRequest(createRequest());
		updateWeather();
	}

	public List<WeatherInterval> getForecastIntervals() {
		return myForecastIntervals;
	}

	public void setForecastIntervals(List<WeatherInterval> forecastIntervals) {
		this.myForecastIntervals = forecastIntervals;
	}
	
	/**
	 * Returns null when there is no YoServer. Passing true sets all three flags: both caches are
	 * skipped and the request is marked manual. If a task for the same resolved id, "forecast" and
	 * provider is already running, that task is returned and the new request with its flags is
	 * dropped.
	 */
	public WeatherLoadTask reload(boolean ignoreLocalCache) {
		if (YoServer.geti() == null) return null;
		WeatherRequest request = createRequest();
		request.ignoreLocalCache = ignoreLocalCache;
		request.ignoreServerCache = ignoreLocalCache;
		request.manual = ignoreLocalCache;
		WeatherLoadTask task = WeatherManager.geti().findWeatherTask(getResolvedId(), "forecast", request.getProviderId());
		if (task != null) return task; //task has been already started
		task = new WeatherLoadTask(request);
		task.start();
		return task;
	}
	
	/**
	 * Creates request for current location id and forecast id
	 */
	public WeatherRequest createRequest() {
		return createRequest(myLocation.getId(), "forecast");
	}
	
	/**
	 * Builds the request through the location manager using this forecast's own provider id, which
	 * stays null until setProviderId sets it.
	 */
	public WeatherRequest createRequest(String locationId, String type) {
		WeatherRequest result = myLocation.getManager().createWeatherRequest(locationId, type, myProviderId);
		result.clientItem = myLocation.clientItem;
		return result;
	}

	/**
	 * Clears the expired flag, then hands the timer a delay of the time left until the longterm
	 * record reaches EXPIRATION_AGE_SEC, plus one second. Example: a record 13 h old gives age
	 * 46800 s and a delay of (50400-46800)*1000+1000 = 3601000 ms. A record that is already too
	 * old is flagged at once. A zero update time, or one that lies in the future, returns without
	 * passing a delay.
	 */
	private void updateExpired() {
		setExpired(false);
		myExpirationTimer.h();
		if (myLongtermUpdateTime == 0) return;
		// The millisecond difference is divided by 1000 in float and truncated toward zero, giving
		// whole seconds.
		long age = (long)((rs.lib.time.f_2.a() - myLongtermUpdateTime)/1000.0f);
		if (age<0) return;
		long expDelay = (EXPIRATION_AGE_SEC - age)*1000;
		if(expDelay<0) {
			setExpired(true);
			return;
		}
		expDelay += 1000; // make it a little bit longer (to be sure)
		myExpirationTimer.a(expDelay);
		myExpirationTimer.a(1);
		myExpirationTimer.g();
	}

	/**
	 * onChange fires only when the value actually flips, so repeated timer ticks don't dispatch
	 * twice.
	 */
	public void setExpired(boolean value) {
		if (myIsExpired == value) return;
		myIsExpired = value;
		DataEvent event = new DataEvent(Event.Companion.getChange(), new Object());
		onChange.dispatch(event);
	}
	
	public boolean isExpired() {
		return myIsExpired;
	}
	
	/**
	 * The new task replaces the reference at once. The old task is cancelled only when the new one
	 * signals its start, and only if the old one is still running; that start is also reported to
	 * the location's weather object.
	 */
	private void updateWeather() {
		final CacheRecordsTask oldTask = myWeatherUpdateTask;
		myWeatherUpdateTask = new CacheRecordsTask(this);
		myWeatherUpdateTask.onFinishCallback = onWeatherUpdateFinish ;
		myWeatherUpdateTask.onStartSignal.addOnce(new EventListener<Event>() {
			public void onEvent(Event e) {
				Task task = ((TaskEvent)e).getTask();
				myLocation.weather.weatherUpdateStart(task);
				if (oldTask != null && oldTask.isRunning()) oldTask.cancel();
			}
		});
		myWeatherUpdateTask.start();
	}
	
	/**
	 * Every derived field is reset before the rebuild, so nothing from the previous load survives.
	 * readLongterm must run before fillNowcasting, which merges into the longterm intervals and
	 * moves the longterm range start. buildHourGrid comes last because it begins after
	 * myNowcastingEndIndex. With neither record present, listeners still get onChange with an
	 * empty list.
	 */
	private void cacheRecordsReady(CacheRecordsTask task) {
		myGmtRange = null;
		myNowcastingGmtRange = null;
		myLongtermGmtRange = null;
		myHourGrid = null;
		error = null;
		myFinishTime = 0;
		myForecastIntervals = new ArrayList<WeatherInterval>();
		myNowcastingEndIndex = -1;
		if (task.nowcastingRecord == null && task.longtermRecord == null) {
			DataEvent event = new DataEvent(Event.Companion.getChange(), new Object());
			onChange.dispatch(event);
			return;
		}
		if (task.longtermRecord != null) readLongterm(task.longtermRecord);
		if (task.nowcastingRecord != null) fillNowcasting(task.nowcastingRecord);

		// Without a longterm record no grid is built, and lookups rely only on the nowcasting
		// range arithmetic.
		if (task.longtermRecord != null) buildHourGrid();

		DataEvent event = new DataEvent(Event.Companion.getChange(), new Object());
		onChange.dispatch(event);
	}
	
	/**
	 * -1 when no nowcasting intervals lead the list; otherwise the index of the last one.
	 */
	private int myNowcastingEndIndex;
	
	/**
	 * Copies what it needs from the host and its location in doStart, then fetches the longterm
	 * record through mainThreadController. Geolocations use the best transient record and other
	 * locations use the cache. A nowcasting record may be fetched next, and the task finishes on
	 * the location's thread controller. Records are cloned before the host reads them.
	 */
	private static class CacheRecordsTask extends Task {
		private final ForecastWeather myHost;
		private String myResolvedId;
		private LocationManager myLocationManager;
		private WeatherRequest myRequest;
		/**
		 * Package-private so that cacheRecordsReady can read both records once the task finishes.
		 */
		WeatherCacheRecord longtermRecord;
		WeatherCacheRecord nowcastingRecord;
		private String myClientItem;
		private String myCurrentProviderId;
		private String myForecastProviderId;
		private JSONObject myDebugJson;
		private String myProviderId;
		private rs.lib.l.f.c_2 myThreadController;
		private boolean myIsGeoLocation;
		
		CacheRecordsTask(ForecastWeather host) {
			myHost = host;
		}
		
		@Override
		protected void doStart() {
			Location location = myHost.myLocation;
			myThreadController = myHost.myThreadController;
			myLocationManager = location.getManager();
			myResolvedId = location.getResolvedId();
			myProviderId = myHost.myProviderId;
			myIsGeoLocation = location.isGeoLocation();
			myClientItem = location.clientItem;
			myRequest = myHost.createRequest();
			myCurrentProviderId = location.getProviderId("current");
			myForecastProviderId = location.getProviderId("forecast");
			myDebugJson = myHost.myDebugJson;
			LibContext.getInstance().mainThreadController.b(() -> {
				mainStart();
				return null;
			});
		}
		
		private void mainStart() {
			if (myIsGeoLocation) {
				myLocationManager.findBestTransientWeatherRecord(true, "forecast", weatherRecord -> onLongtermRecordReady(weatherRecord));
			}
			else {
				WeatherManager.geti().getCache().asyncRequestRecord(myRequest, record -> onLongtermRecordReady(record));
			}
		}
		/**
		 * When debug JSON is set, the loaded record is replaced by one read from that JSON. If a
		 * record exists, its own location id, which may differ from the resolved id, is used for
		 * the nowcasting request.
		 */
		private void onLongtermRecordReady(WeatherCacheRecord rec) {
			if(myDebugJson != null) {
				Log.info("myDebugJson is not null");
				rec = new ForecastWeatherRecord("debug", "debug", "debug");
				rec.readWeatherJson(myDebugJson);
			}
			longtermRecord = null;
			String locationId = myResolvedId; 
			if(rec != null) {
				longtermRecord = WeatherCacheRecord.clone(rec);
				locationId = rec.getLocationId();
			}
			// Nowcasting is fetched only for the "foreca-nowcasting" current provider or the
			// "foreca" forecast provider; otherwise the task finishes with the longterm record
			// alone.
			if("foreca-nowcasting".equals(myCurrentProviderId) || "foreca".equals(myForecastProviderId)) {
				requestNowcastingRecord(locationId);
			}
			else mainRecordsReady();
		}
		private void requestNowcastingRecord(String locationId) {
			WeatherRequest request = myLocationManager.createWeatherRequest(locationId, "nowcasting", myProviderId);
			request.clientItem = myClientItem;
			final WeatherRecordLoadTask task = new WeatherRecordLoadTask(request);
			// The task finishes whether or not the nowcasting load produced a record; without one,
			// nowcastingRecord stays null.
			task.onFinishCallback = new Task.FinishCallback() {
				public void onFinish(TaskEvent e) {
					WeatherCacheRecord rec = task.getRecord();
					if(rec != null) nowcastingRecord = WeatherCacheRecord.clone(rec);
				    mainRecordsReady();
			    }
			};
			task.start();
		}
		
		/**
		 * If the task was cancelled or the host was disposed, it calls neither done() nor
		 * errorFinish(). A disposed location ends the task with an error, which
		 * onWeatherUpdateFinish ignores because the task didn't succeed.
		 */
		private void mainRecordsReady() {
			myThreadController.b(() -> {
				if (isCancelled()) return null;
				if (myHost.myIsDisposed) return null;
				if (myHost.myLocation.isDisposed()) {
					errorFinish(new RsError("error", Translator.translate("Error")));
					return null;
				}
				done();
				return null;
			});
	    }
	}

	/**
	 * Every interval must be 15 minutes long and start where the previous one ended. The first
	 * failure logs and returns without merging, leaving the longterm data in place, but visibility
	 * already copied into earlier intervals stays.
	 */
	private void fillNowcasting(WeatherCacheRecord rec) {
		ForecastWeatherRecord fr = (ForecastWeatherRecord)rec;
		List<WeatherInterval> list = fr.intervals;
		if(list.size() == 0) return;
		WeatherInterval firstInterval = list.get(0);
		WeatherInterval lastInterval = list.get(list.size() - 1);
		if (rs.lib.time.f_2.w(firstInterval.getStart()) || rs.lib.time.f_2.w(lastInterval.getEnd())) {
			Log.error(new IllegalStateException("ForecastWeather.fillNowcasting(), start or end time is missing"));
			return;
		}
		CurrentWeather current = myLocation.weather.current;
		SmartVisibility myVisibility = current.getWeather().visibility;
		WeatherInterval prev = null;
		for(WeatherInterval i: list) {
			long len = i.getEnd() - i.getStart();
			if(len != INTERVAL_MINUTE_COUNT*60*1000) {
				Crashlytics.setString("request", createRequest().toString());
				Crashlytics.setString("start", rs.lib.time.f_2.s(i.getStart()));
				Crashlytics.setString("end", rs.lib.time.f_2.s(i.getEnd()));
				Crashlytics.setLong("lengthMs", len);
				Crashlytics.setString("request", createRequest().toString());
				Log.error(new IllegalStateException("Unexpected length of nowcasting interval, skipped"));
				return;
			}

			if(prev != null && i.getStart() != prev.getEnd()) {
				Crashlytics.setString("request", createRequest().toString());
				Crashlytics.setString("start", rs.lib.time.f_2.s(i.getStart()));
				Crashlytics.setString("end", rs.lib.time.f_2.s(i.getEnd()));
				Crashlytics.setLong("lengthMs", len);
				Log.error(new IllegalStateException("Nowcasting interval start does't match previous end"));
				return;
			}
			// Intervals within an hour of the current weather update inherit its visibility when they have none
			SmartVisibility current2 = i.getWeather().visibility;
			// The difference has no lower bound, so intervals starting before the update time also
			// qualify. Example: with an update at 12:00, an interval starting at 12:45 (45 min)
			// inherits visibility, while one starting at 13:15 (75 min) doesn't.
			if(myVisibility.isProvided() && !current2.raw.isProvided() && i.getStart() - current.getUpdateTime() <= 60*60*1000) {
				current2.set(myVisibility);
			}
			prev = i;
		}
		myNowcastingGmtRange = new rs.lib.time.c_2(firstInterval.getStart(), lastInterval.getEnd());
		myNowcastingEndIndex = list.size() - 1;
		// With no longterm data, the nowcasting list becomes the whole forecast and its range
		// becomes the overall range.
		if(myLongtermGmtRange == null) {
			myGmtRange = myNowcastingGmtRange;
			myForecastIntervals = list;
			return;
		}
		// The merged list puts the nowcasting intervals first, then the longterm intervals that
		// don't end before the last nowcasting end. An interval that straddles that point is
		// replaced by a new WeatherInterval starting there, and the longterm range start moves
		// with it. Example: with nowcasting ending at 13:30, 12:00–13:00 is dropped and
		// 13:00–14:00 becomes 13:30–14:00.
		List<WeatherInterval> weatherList = new ArrayList<WeatherInterval>(list);
		for(WeatherInterval i: myForecastIntervals) {
			WeatherInterval i2 = i;
			if(i2.getEnd() < lastInterval.getEnd()) {
				// obsolete point
			}
			else {
				if(i2.getStart() < lastInterval.getEnd()) {
					// cut the old point
					i2 = new WeatherInterval(i2);
					i2.requestId = "forecast";
					i2.updateTime = myLongtermUpdateTime;
					i2.setStart(lastInterval.getEnd());
					myLongtermGmtRange.a = lastInterval.getEnd();
				}
				weatherList.add(i2); 
			}
		}
		myForecastIntervals = weatherList;
	}
	
	private long myLongtermUpdateTime;

	private boolean myIsDisposed;

	/**
	 * The record's error is stored even when its weather isn't loaded. The list used is the
	 * record's own interval list. An empty list or a zero start or end time returns before the
	 * ranges and update time are set.
	 */
	private void readLongterm(WeatherCacheRecord rec) {
		RsError errorVal = rec.getError(); 
		if(errorVal != null) error = errorVal;
		ForecastWeatherRecord fr = (ForecastWeatherRecord)rec;
		if (!fr.isWeatherLoaded()) return;
		myLastResponseProviderId = fr.providerId;
		myWeatherLink = fr.link;
		myUserPageUrl = fr.link.getUrl();
		myForecastIntervals = fr.intervals;
		if(myForecastIntervals.size() == 0) {
			Log.error("myForecastIntervals are empty, skipped");
			return;
		}
		myFinishTime = fr.finish;
		WeatherInterval firstInterval = myForecastIntervals.get(0);
		WeatherInterval lastInterval = myForecastIntervals.get(myForecastIntervals.size() - 1);
		if (firstInterval.getStart() == 0 || lastInterval.getEnd() == 0) {
			Crashlytics.logException(new IllegalStateException("ForecastWeather.updateWeather(), start or end time is missing"));
			return;
		}
		// Two separate range objects are created so that fillNowcasting can change
		// myLongtermGmtRange without touching myGmtRange.
		myLongtermGmtRange = new rs.lib.time.c_2(firstInterval.getStart(), lastInterval.getEnd());
		myGmtRange = new rs.lib.time.c_2(firstInterval.getStart(), lastInterval.getEnd());
		myLongtermUpdateTime = fr.getUpdateTime(); 
		updateExpired();
	}

	
	/**
	 * Each interval after the nowcasting part pushes its own index nhours times, where nhours is
	 * the difference of f_2.h over its end and its start. Example: index 4 spanning 3 and index 5
	 * spanning 2 give the grid [4,4,4,5,5]. findFpIndexInHourGrid then reads slot i as the i-th
	 * hour from the grid's start.
	 */
	private void buildHourGrid() {
		int forecastPointCount = myForecastIntervals.size();
		int firstIndex = myNowcastingEndIndex != -1 ? myNowcastingEndIndex + 1 : 0;
		if(myForecastIntervals.size() == 0) return;
		if(firstIndex >= myForecastIntervals.size()) return;
		myHourGrid = new ArrayList<Long>();
		WeatherInterval forecastPoint;
		long from, to;
		long fromH, hourStartH;
		long nhours;
		forecastPoint = myForecastIntervals.get(firstIndex);
		from = forecastPoint.getStart();
		hourStartH = rs.lib.time.f_2.h(from);
		// The count check throws out of cacheRecordsReady, so no onChange is dispatched for that
		// load.
		if (forecastPointCount > 500 || forecastPointCount < 0) throw new IllegalStateException("forecastPointCount is too big, value=" + forecastPointCount);
		for(long i = firstIndex; i < forecastPointCount; i++) {
			forecastPoint = myForecastIntervals.get((int)i);
			from = forecastPoint.getStart();
			to = forecastPoint.getEnd();
			// An interval whose start lies after its end stops the build, and the intervals after
			// it get no slots.
			if (from > to) {
				Crashlytics.setString("from", rs.lib.time.f_2.r(from));
				Crashlytics.setString("to", rs.lib.time.f_2.r(to));
				Crashlytics.setString("request", createRequest().toString());
				Log.error(new IllegalStateException("forecast interval, from > to"));
				break;				
			}
			fromH = rs.lib.time.f_2.h(from);
			nhours = rs.lib.time.f_2.h(to) - fromH;
			long expectedHourIndex = fromH - hourStartH;
			// A mismatch is only logged; appending goes on, so the slots after it no longer line
			// up with the hours.
			if (expectedHourIndex != myHourGrid.size()) {
				Crashlytics.setLong("expectedHourIndex", expectedHourIndex);
				Crashlytics.setInt("grid.length", myHourGrid.size());
				Crashlytics.setString("request", createRequest().toString());
				Log.error(new IllegalStateException("ForecastWeather.buildHourGrid(), index mismatched"));
			}
			// With d_2.c set this throws; otherwise it is logged and the interval gets no slots.
			if (nhours > 100) {
				Crashlytics.setLong("nhours", nhours);
				Crashlytics.setString("from", rs.lib.time.f_2.s(from));
				Crashlytics.setString("to", rs.lib.time.f_2.s(to));
				Crashlytics.setString("location", myLocation.getId());
				Crashlytics.setString("name", myLocation.getInfo().getName());
				IllegalStateException e = new IllegalStateException("nhours is too big");
				if(d_2.c) throw e;
				Log.error(e);
			}
			else pushPointIndexToGrid(myHourGrid, nhours, i);
		}
	}
	
	private void pushPointIndexToGrid(List<Long> grid, long nhours, long pointIndex) {
		for(int j = 0; j < nhours; j++) {
			grid.add(pointIndex);
		}
	}

	public WeatherInterval findForecastIntervalForGmt(long gmt) {
		int i = findForecastPointIndexForGmt(gmt);
		if(i == -1) return null;
		return myForecastIntervals.get(i);
	}
	
	/**
	 * Keeps every interval that overlaps the span. Example: for 10:00 to 12:00, 09:00–10:00 is
	 * left out because its end isn't after 10:00, and 12:00–13:00 is kept because its start isn't
	 * after 12:00.
	 */
	public List<WeatherInterval> findForecastIntervals(final long fromTime, final long untilTime) {
		List<WeatherInterval> result = CollectionUtil.filter(myForecastIntervals, new CollectionUtil.Condition<WeatherInterval>() {
			@Override
			protected boolean condition() {
				return item.getEnd() > fromTime && item.getStart() <= untilTime;
			}
		});
		return result;
	}
	
	/**
	 * Returns NaN when no interval covers gmt. When a next interval exists, the elapsed fraction
	 * is passed to interpolate along with the next interval's temperature. Example: at 12:15 in a
	 * 12:00–13:00 interval, p = 0.25.
	 */
	public float findTemperatureForGmt(long gmt) {
		WeatherInterval p1 = findForecastIntervalForGmt(gmt);
		if(p1 == null) return Float.NaN;
		MomentWeather weather = p1.getWeather();
		YoNumber y = myTempYoNumber;
		y.setValue(weather.temperature.getValue());
		if(p1.getNext() != null) {
			float p = (float)(gmt - p1.getStart()) / (float)(p1.getEnd() - p1.getStart());
			y.interpolate(p1.getNext().getWeather().temperature, p);
		}
		return y.value;
	}
	
	public MomentWeather findWeatherForGmt(long gmt) {
		WeatherInterval p1 = findForecastIntervalForGmt(gmt);
		if(p1 == null) return null;
		return p1.getWeather();
	}
	
	/**
	 * A gmt of 0 yields -1. An index from the nowcasting lookup that lies past the end of the list
	 * is reported, and the hour grid is used instead.
	 */
	public int findForecastPointIndexForGmt(long gmt) {
		if (gmt == 0) return -1;
		
		if(myNowcastingGmtRange != null) {
			int i = findFpIndexInNowcasting(gmt);
			if(i > myForecastIntervals.size() - 1) {
				Crashlytics.setString("gmt", rs.lib.time.f_2.s(gmt));
				Crashlytics.setInt("result", i);
				Crashlytics.setInt("myForecastIntervals.size()", myForecastIntervals.size());
				Crashlytics.setString("myForecastIntervals[0]", myForecastIntervals.get(0).toString());
				Crashlytics.setString("myForecastIntervals[size - 1]", myForecastIntervals.get(myForecastIntervals.size() - 1).toString());
				Crashlytics.setString("myNowcastingGmtRange", myNowcastingGmtRange != null ? myNowcastingGmtRange.toString() : null);
				Crashlytics.logException(new IllegalStateException("Nowcasting index out of range"));
			}
			else if(i != -1) return i;
		}
		return findFpIndexInHourGrid(gmt);
	}

	/**
	 * This holds because fillNowcasting accepts only contiguous 15-minute intervals placed at the
	 * start of the list. Example: for a range starting at 12:00 and gmt 12:40, 40 min / 15 min
	 * gives index 2.
	 */
	private int findFpIndexInNowcasting(long gmt) {
		if(gmt < myNowcastingGmtRange.a) return -1;
		if(gmt >= myNowcastingGmtRange.b) return -1;
		return (int)((gmt - myNowcastingGmtRange.a) / (INTERVAL_MINUTE_COUNT*60*1000));
	}

	/**
	 * Rounds the longterm range start down to a whole hour and takes the floor of the hours
	 * elapsed since then. That start may already have been moved to the nowcasting end, in step
	 * with the grid's first interval. Example: a start of 13:30 becomes 13:00, and gmt 15:10 gives
	 * 2.17, so slot 2.
	 */
	private int findFpIndexInHourGrid(long gmt) {
		if (myLongtermGmtRange == null) return -1;
		if (myHourGrid == null) return -1;
		long rangeStartHour = myLongtermGmtRange.a / 3600000L * 3600000L;
		int i = (int)Math.floor((gmt - rangeStartHour)/1000.0f/60.0f/60.0f);
		if (i<0 || i > myHourGrid.size()-1) return -1;
		return myHourGrid.get(i).intValue();
	}

	public boolean have() {
		return myForecastIntervals.size() != 0;
	}
	
	public long getLongtermUpdateTime() {
		return myLongtermUpdateTime;
	}
	
	public String resolveProviderId() {
		return myLocation.resolveProviderId("forecast");
	}
	
	public String getUserPageUrl() {
		return myUserPageUrl;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("provider=" + myLastResponseProviderId + "\nexpired=" + isExpired() + "\n");
		for(int i = 0; i < myForecastIntervals.size(); i++) {
			WeatherInterval pt = myForecastIntervals.get(i);
			result.append(i);
			result.append("  ");
			result.append(pt.toStringShallow());
			result.append("\n\n");
		}
		return result.toString();
	}

	public rs.lib.time.c_2 getGmtRange() {
		return myGmtRange;
	}

	public long getFinishTime() {
		return myFinishTime;
	}
	
	private String getResolvedId() {
		return myLocation.getResolvedId();
	}
	
	/**
	 * The flag changes at once, while the updater call is posted through mainThreadController and
	 * skipped if dispose has already released the updater.
	 */
	public void setAutoUpdate(boolean value) {
		if (myIsAutoUpdate == value) return;
		myIsAutoUpdate = value;
		LibContext.getInstance().mainThreadController.b(() -> {
			if (myAutoUpdater == null) return null;
			myAutoUpdater.run(value);
			return null;
		});
	}
	
	public WeatherUpdater getAutoUpdater() {
		return myAutoUpdater;
	}

	public JSONObject myDebugJson;
	
	/**
	 * While set, the next CacheRecordsTask run replaces the longterm record with one read from
	 * this JSON.
	 */
	public void setDebugJson(JSONObject json) {
		myDebugJson = json;
		myLocation.requestDelta().all = true;
	}
	
	/**
	 * Uses the finish time, or the range end when that is 0, converted with the location's time
	 * zone. When finishDateHour is 15 or less, a day is taken off so that the last day isn't
	 * counted. The result is the f_2.a day difference from today plus one, clamped at 0.
	 */
	public int findForecastDayCount() {
		if(myGmtRange == null) return 0;
		long finish = getFinishTime();
		finish = finish != 0 ? finish : myGmtRange.b;
		long finishDate = rs.lib.time.f_2.a(finish, myLocation.getInfo().getTimeZone());
		long today = createTodayDate();
		int finishDateHour = rs.lib.time.f_2.n(finishDate);
		if(finishDateHour <= 15) finishDate -= 24*3600*1000;
		int result = (int)rs.lib.time.f_2.a(finishDate, today) + 1;
		if (result <= 0) result = 0;
		return result;
	}

	/**
	 * Starts from the location's local time. If d_2.a is false and f_2.a says the forecast's first
	 * minute lies more than 5 ahead, the forecast start is used instead and a warning is logged.
	 */
	public long createTodayDate() {
		float timeZone = myLocation.getInfo().getTimeZone();
		long localTime = rs.lib.time.f_2.a(timeZone);
		long todayDate = localTime;
		if (myGmtRange != null && !d_2.a) {
			long firstMinute = rs.lib.time.f_2.a(myGmtRange.a, timeZone);
			if (rs.lib.time.f_2.a(firstMinute, localTime) > 5) {
				Log.warning("Date is setWrong on computer probably");
				todayDate = firstMinute;
			}
		}
		return todayDate;
	}
	
	public boolean isDebugJson() {
		return myDebugJson != null;
	}
	
	public String getDataProviderId() {
		return myLastResponseProviderId;
	}
	
	public WeatherLink getWeatherLink() {
		return myWeatherLink;
	}

	/**
	 * A null-safe comparison makes an unchanged id a no-op; the new id applies to requests created
	 * afterwards.
	 */
	public void setProviderId(String id) {
		if (ObjectUtils.equals(myProviderId, id)) return;
		myProviderId = id;
		myLocation.requestDelta().all = true;

	}
	
	/**
	 * Returns "no" when the list is empty; otherwise the provider, the expired flag and the first
	 * interval.
	 */
	public String toStringFirstPoint() {
		if(!have()) return "no";
		String result = "provider=" + myLastResponseProviderId + "\nexpired=" + isExpired();
		if(myForecastIntervals.size() != 0) {
			result += "\nfirst point\n" + myForecastIntervals.get(0).toString();
		}
		return result;
	}

	public rs.lib.time.c_2 getLongTermGmtRange() {
		return myLongtermGmtRange;
	}

	public rs.lib.time.c_2 getNowcastingGmtRange() {
		return myNowcastingGmtRange;
	}
}
