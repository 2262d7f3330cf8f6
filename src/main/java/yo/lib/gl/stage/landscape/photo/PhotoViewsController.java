/*
 * Switches a landscape between a default photo view and a night photo view by sun elevation,
 * cross-fading the night view over the default one. afterManifestPreload builds the default view,
 * and the night view when it is already night, and queues their preloading. Later light changes
 * call updateView, which either starts the night view's preload or begins a fade through
 * setTargetVisibility. During a fade the night view's display object sits inside a FadeDisplay
 * whose alpha onFadeTick steps each ticker tick, until finishFade tears it down and unsubscribes.
 * The fade fields are shared state across these calls.
 */
package yo.lib.gl.stage.landscape.photo;

import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;
import rs.lib.l.d.DisplayContainer;
import rs.lib.l.e.CompositeTask;
import rs.lib.l.e.Task;
import rs.lib.l.e.TaskEvent;
import rs.lib.n.DisplayObject;
import rs.lib.n.FadeDisplay;
import rs.lib.n.Renderer;
import rs.lib.util.Interpolation;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeRootPart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;
import yo.lib.gl.stage.landscape.SkyLandscapeView;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.model.YoStageModelDelta;

/**
 * This class controls fading of night view
 */
public class PhotoViewsController  extends LandscapePart {
	/**
	 * sun elevation angle when view is considered as full night
	 */
	private static final double SUN_ELEVATION_NIGHT = 1.5;
	/**
	 * Above this sun elevation the fade speed is fixed at 0.1 alpha per ms; between the night and
	 * day thresholds it is interpolated.
	 */
	private static final double SUN_ELEVATION_DAY = 10;
	/**
	 * Ticker time waited before a night fade-in starts when the night manifest's entrance mode is
	 * 0.
	 */
	private static final long NIGHT_ENTRANCE_DELAY_MS = 1000;
	/**
	 * view to switch to when target view is preloading
	 */
	private LandscapeView myDefaultView;
	/**
	 * Non-null only while the night view preloads; updateView returns early while it is set, so no
	 * second preload or fade starts.
	 */
	private Task myNightViewLoadTask;
	private PhotoLandscapeView myNightView;
	/**
	 * Non-null exactly while a fade runs, that is while myFadeDisplay exists and onFadeTick is
	 * subscribed.
	 */
	private LandscapeView myFadingView;
	/**
	 * Alpha change per elapsed ms, recomputed by each updateView. At 0.001 a full fade takes 1000
	 * ms; at 0.1 it takes 10 ms.
	 */
	private float myAlphaSpeedPerMs;
	private FadeDisplay myFadeDisplay;

	/**
	 * The fade is cancelled first so the night view's display object leaves the FadeDisplay before
	 * views are disposed. Each reference is nulled, so a repeated dispose does nothing.
	 */
	@Override
	protected void doDispose() {
		
		if (myFadingView != null) {
			cancelFade();
		}
		
		if (myNightView != null) {
			if (!myNightView.isDisposed()) {
				myNightView.dispose();
			}
			myNightView = null;
		}
		
		if (myNightViewLoadTask != null) {
			myNightViewLoadTask.cancel();
			myNightViewLoadTask = null;
		}
		
		if (myDefaultView != null) {
			if (!myDefaultView.isDisposed()) {
				myDefaultView.dispose();
			}
			myDefaultView = null;
		}
		
	}

	/**
	 * Adds to the manifest preload a composite task loading the default view, plus the night view
	 * if it is night now. A view is set at once so the landscape has one while loading. On success
	 * updateView re-evaluates the sun; on failure the view set here stays.
	 */
	void afterManifestPreload (CompositeTask preloadTask) {
		Landscape landscape = getLandscape();
		final CompositeTask viewsPreloadTask = new CompositeTask();
		viewsPreloadTask.setName("viewsPreloadTask");
		viewsPreloadTask.onFinishSignal.add((e)-> {
			if (!viewsPreloadTask.isSuccess()) return;
			updateView();
		});

		LandscapeViewInfo defaultViewInfo = landscape.info.getDefaultView();
		myDefaultView = new PhotoLandscapeView(landscape, defaultViewInfo);
		myDefaultView.name = "view.default";
		viewsPreloadTask.add(myDefaultView.requestCompositePreloadTask());

		LandscapeViewInfo currentViewInfo = findCurrentViewInfo();
		if (currentViewInfo != null && LandscapeViewInfo.ID_NIGHT.equals(currentViewInfo.getId())) {
			myNightView = new PhotoLandscapeView(landscape, currentViewInfo);
			myNightView.name = "view." + currentViewInfo.getId();
			viewsPreloadTask.add(myNightView.requestCompositePreloadTask());
			setView(myNightView);
			// shown whole, so a later fade-out starts from full alpha
			myFadeAlpha = 1;
		}
		else {
			setView(myDefaultView); 
		}
		preloadTask.add(viewsPreloadTask); 
	}

	/**
	 * Shows a SkyLandscapeView until a photo view is set through setView.
	 */
	@Override
	protected void doInit() {
		Landscape landscape = getLandscape();
		LandscapeView view = new SkyLandscapeView(landscape);
		setView(view);
	}
	
	/**
	 * called each time stage model is changed
	 */
	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Without the photo views built by afterManifestPreload there is nothing to switch, so
		// changes are ignored.
		if (myDefaultView == null) return;
		if (delta.all || delta.light) {
			updateView();
		}
	}

	/**
	 * Returns currently required view info or null for default view info
	 */
	private LandscapeViewInfo findCurrentViewInfo () {
		Landscape landscape = getLandscape();
		YoStageModel model = getStageModel();
		double sunElevation = model.getAstro().sunMoonState.sunPosition.altitude;
		// Example: altitude 1.0 is below 1.5, so the landscape's night view info is looked up;
		// altitude 5 returns null.
		boolean isNight = sunElevation < SUN_ELEVATION_NIGHT;
		if (isNight) {
			LandscapeViewInfo localInfo = landscape.info.findViewById(LandscapeViewInfo.ID_NIGHT);
			return localInfo;
		}
		return null;
	}
	
	private void updateView() {
		Landscape landscape = getLandscape();
		
		YoStageModel model = getStageModel();
		double sunElevation = model.getAstro().sunMoonState.sunPosition.altitude;
		// Lower sun gives slower fades: 0.001 at the night threshold up to 0.01 at the day
		// threshold.
		myAlphaSpeedPerMs = Interpolation.interpolate((float)sunElevation, (float)SUN_ELEVATION_NIGHT, (float)SUN_ELEVATION_DAY, 0.001f, 0.01f);
		if (sunElevation > SUN_ELEVATION_DAY) {
			myAlphaSpeedPerMs = 0.1f;
		}
		
		LandscapeViewInfo currentViewInfo = findCurrentViewInfo();
		if (currentViewInfo != null && LandscapeViewInfo.ID_NIGHT.equals(currentViewInfo.getId())) {
			// The night view is created once and reused across later night periods.
			if (myNightView == null) {
				myNightView = new PhotoLandscapeView(landscape, currentViewInfo);
				myNightView.name = "view.night";
			}
			// A preload is in flight; onNightViewPreloadFinish calls updateView again when it
			// ends.
			if (myNightViewLoadTask != null) return;
			
			// A non-null task means the night view still needs loading, so the default view is
			// shown meanwhile. A null task means it is ready, so the fade-in starts directly.
			myNightViewLoadTask = myNightView.requestCompositePreloadTask();
			if (myNightViewLoadTask != null) {
				myNightViewLoadTask.onFinishSignal.add(onNightViewPreloadFinish);
				myNightViewLoadTask.start();
				setView(myDefaultView);
			}
			else {
				long entranceDelay = 0;
				int entranceMode = currentViewInfo.getManifest().getEntranceMode();
				if (entranceMode == 0) {
					entranceDelay = NIGHT_ENTRANCE_DELAY_MS;
				}
				setTargetVisibility(myNightView, entranceDelay, true);
			}
		}
		else {
			// By day an existing night view fades out; otherwise the default view is just shown.
			if (myNightView != null) {
				setTargetVisibility(myNightView, 0, false);
			}
			else {
				setView(myDefaultView);
			}
		}
	}
	
	/**
	 * Starts a fade of mainFadingView, or only retargets direction and delay if that view is
	 * already fading, with alpha continuing from its current value. With no fade running and the
	 * night view's attached state already matching the target, nothing happens. Only one view may
	 * fade at a time, and never the default view, which stays the base layer.
	 */
	private void setTargetVisibility(LandscapeView mainFadingView, long delay, boolean visibility) {
		if (myFadingView != null && myTargetVisibility == visibility) return;
		
		// visibility value should be changed
		if (myFadingView == null && visibility == (myNightView.getParent() != null)) return;

		myFadeDelay = delay;
		myTargetVisibility = visibility;
		
		if (myDefaultView == mainFadingView) throw new IllegalStateException("Default fadingView fade is not supported");
		
		if (myFadingView == null) {
			myFadingView = mainFadingView;
			// start fade
			LandscapeRootPart root = getLandscape().getRootPart();
			// If the fading view is attached but the default view is not, the fading view is
			// removed and re-added so it lands after the default view.
			if (myDefaultView.getParent() == null) {
				if (mainFadingView.getParent() != null) root.remove(mainFadingView);
				root.add(myDefaultView);
			}
			if (mainFadingView.getParent() == null) {
				root.add(mainFadingView);
			}
			
			Renderer renderer = (Renderer) getLandscape().getStage().getRenderer();
			myFadeDisplay = new FadeDisplay(renderer);
			getLandscape().getStage().addChildAt(myFadeDisplay, 0);
	         
	        root.getContentContainer().addChild(myFadeDisplay.getDisplay());
	        if (mainFadingView.getDob().isDisposed()) {
	        	rs.lib.Log.warning("fadingView is disposed");
	        }
	        if (mainFadingView.getDob().getThreadController() == null) {
	        	rs.lib.Log.warning("fadingView thread-controller is null");
	        }
	        myFadeDisplay.getContainer().addChild(mainFadingView.getDob());
	        
	   		// Starts from the alpha left by the last fade: 0 after a fade-out, or 1 when
	   		// afterManifestPreload showed the night view directly.
	   		myFadeDisplay.getDisplay().setAlpha(myFadeAlpha);
			getStageModel().ticker.onTickSignal.add(onFadeTick);
		}
		else if (myFadingView != mainFadingView) {
			throw new IllegalStateException("myFadingView is not null");
		}
	}
	
	private void setView (LandscapeView view) {
		if (myLandscape.getView() == view) return;
		myLandscape.setView(view);
	}
	
	
	/**
	 * The task reference is cleared before anything else, so a failed load or a detached part
	 * leaves the next light change free to request the preload again.
	 */
	private EventListener<Event> onNightViewPreloadFinish = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			TaskEvent event = (TaskEvent)e;
			Task task = event.getTask();
			myNightViewLoadTask = null;
			
			if (!task.isSuccess()) return;
			
			if (!myIsAttached) return;
			
			updateView();
		}
	};

	/**
	 * Each tick first spends the delay using ticker.elapsed, and the tick that uses it up leaves
	 * alpha unchanged. Example: speed 0.001 and 16 ms ticks add 0.016 per tick, passing 1 after
	 * about 63 ticks. Then the fading view's display object returns to the root container, the
	 * default view is removed and the fading view becomes the landscape view. Dropping below 0
	 * removes the fading view and sets the default view instead.
	 */
	private EventListener<Event> onFadeTick = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			boolean finished = false;
			LandscapeRootPart root = getLandscape().getRootPart();
			DisplayObject fadeDisplay = myFadeDisplay.getDisplay();
			long timeMs = getStageModel().ticker.elapsed;
			if (myFadeDelay != 0) {
				myFadeDelay -= timeMs;
				if (myFadeDelay < 0) {
					myFadeDelay = 0;
				}
				return;
			}
			
			if (myTargetVisibility) {
				myFadeAlpha += timeMs * myAlphaSpeedPerMs;
				if (myFadeAlpha > 1) {
					myFadeAlpha = 1;
					finished = true;
					
					root.getContentContainer().addChild(myFadingView.getDob());
					root.remove(myDefaultView);
					setView(myFadingView);
				}
			}
			else {
				myFadeAlpha -= timeMs * myAlphaSpeedPerMs;
				if (myFadeAlpha < 0) {
					myFadeAlpha = 0;
					finished = true;
					root.remove(myFadingView);
					setView(myDefaultView);
				}
			}
			fadeDisplay.setAlpha(myFadeAlpha);
			
			if (finished) {
				finishFade();
			}
		}
	};

	private boolean myTargetVisibility = false;
	/**
	 * Kept across fades, so a reversed or restarted fade resumes from the last alpha.
	 */
	private float myFadeAlpha = 0;
	private long myFadeDelay = 0;
	
	/**
	 * Tears down the fade and detaches the night view, leaving myFadeAlpha where it stopped.
	 */
	private void cancelFade() {
		finishFade();
		
		LandscapeRootPart rootPart = getLandscape().getRootPart();
		rootPart.remove(myNightView);
	}
	
	/**
	 * Empties the FadeDisplay's container and removes it and its display from their parents before
	 * disposing it. If it is already disposed, only the references are cleared and the tick
	 * listener removed, so the next setTargetVisibility starts a fresh fade.
	 */
	private void finishFade() {
		DisplayContainer displayContainer = myFadeDisplay.parent;
		if (!myFadeDisplay.isDisposed()) {
	        myFadeDisplay.getContainer().removeChildren();
	        
	        displayContainer.removeChild(myFadeDisplay);
	        myFadeDisplay.getDisplay().parent.removeChild(myFadeDisplay.getDisplay());
	        myFadeDisplay.dispose();
		}
        myFadeDisplay = null;
        myFadingView = null;
        getStageModel().ticker.onTickSignal.remove(onFadeTick);
	}
}
