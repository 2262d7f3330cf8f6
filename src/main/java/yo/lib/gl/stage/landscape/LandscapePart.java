package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import rs.lib.Log;
import rs.lib.g.Signal;
import rs.lib.gl.b.DobUtil;
import rs.lib.l.b.Event;
import rs.lib.l.d.DisplayContainer;
import rs.lib.l.d.Stage;
import rs.lib.l.d_2;
import rs.lib.l.e.CompositeTask;
import rs.lib.l.e.Task;
import rs.lib.n.DisplayObject;
import rs.lib.n.r;
import rs.lib.p.SoundManager;

import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.model.YoStageModelDelta;

/**
* base class for landscape parts
* 
*/
public class LandscapePart {
    /**
     * custom name. Usfull to find the part in the modified tree
     */
    public String name;
    public YoStageModel stageModel;
    public Signal onDetach = new Signal<>();
	public static final String WRAPPED_CONTENT_NAME = "content";
	protected DisplayContainer myContentContainer;

	private String myAnchor;
	protected DisplayObject myCreatedDob;
	protected DisplayObject myDob;
	/**
	 * initial location of the myDob
	 */
	protected rs.lib.l.d.e_2 myInitialLocation;
	private boolean myIsEmpty;
	/**
	 * Anchor code, indicates that content should be added to the DOB to the beginning of the children
	 */
	public static final String ANCHOR_FIRST = "#first";
	/**
	 * location of the created DOB in vector units, multiplied by the vector scale
	 */
	public float vectorX = Float.NaN;
	public float vectorY = Float.NaN;
	/**
	 * wrap a DOB that is not a container into a new container?
	 */
	public boolean wantContainer = false;
	protected float myDistance = Float.NaN;
	private float myPseudoZ = Float.NaN;
	protected boolean myIsInitiallized = false;
	protected boolean myIsStarted = false;
	protected boolean myIsAttached= false;
	private boolean myIsVisible = true;
	protected boolean myIsDisposed = false;
	/**
	 * "auto content container" means that if content container is not set explicitly,
	 * it is taken from myDob or from the parent's content container, if that is a DisplayContainer.
	 * set to false if don't need the container
	 */
	protected boolean myIsAutoContentContainer = true;
	/**
	 * initial height of the myDob
	 */
	private float myInitialHeight = 0;
	protected Landscape myLandscape;
	/**
	 * path to the DOB
	 */
	protected String myPath;
	protected float myParallaxDistance = Float.NaN;
	/**
	 * if specified, y-parallax is used to estimate Y-location. X-location is always calcualated
	 * using parallax distance
	 */
	protected float myYParallaxDistance = Float.NaN;
	/**
	 * if specified, it is used to estimate the height of the DOB. The myDob's initial height is than
	 * multiplied by newHeight/oldHeight.
	 */
	protected float myNearParallaxDistance = Float.NaN;
	/**
	 * whether parallax distance is set in any of the descendants
	 */
	private boolean myIsParallaxSetInDescendant = false;
	private boolean myIsParallaxSetInDescendantValid = false;
	/**
	 * this (parallax) is calculated by going up part hierarchy or taken as is 
	 */
	private float myDobParallaxDistance = Float.NaN;
	private boolean myIsDobParallaxDistanceValid = false;
	protected ArrayList<LandscapePart> myChildren;
	protected LandscapePart myParent;
	protected LandscapeView myView;
	
	protected Task myPreloadTask;

	public LandscapePart() {
		this(null);
	}

	public LandscapePart(Landscape landscape, String path) {
		this(landscape, path, null);
	}
	
	public LandscapePart(String path) {
		this(path, null);
	}

	/**
	 * Creates part
	 * @param path
	 * @param anchor name of the sibling DOB to insert the created DOB at, or ANCHOR_FIRST
	 */
	public LandscapePart(String path, String anchor) {
		this(null, path, anchor);
	}
	
	public LandscapePart(Landscape landscape, String path, String anchor) {
		myLandscape = landscape;
		myPath = path;
		myAnchor = anchor;
		myChildren = new ArrayList<LandscapePart>();
		if(landscape != null) init(landscape);
	}
	
	/**
	 * called once during tree initialization
	 */
	public void init() {
		init(getLandscape());
	}
	
	private void init(Landscape landscape) {
		if(landscape == null) throw new IllegalStateException("landscape is null");

		if(myIsInitiallized) Log.error("init() called for the second time");
		myIsInitiallized = true;
		myLandscape = landscape;
		stageModel = landscape.getStageModel();
		if(stageModel == null) throw new IllegalStateException("stageModel is null");
		doInit();
		// A pseudoZ set before a landscape existed is converted to meters here, after doInit().
		if(Float.isNaN(myPseudoZ)) {
		}
		else {
			float pixelsPerMeter = getLandscapeView().getPixelsPerMeter();
			setDistance(myPseudoZ / pixelsPerMeter);
		}

		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart child = myChildren.get(i);
			if(child.myIsInitiallized) continue;
			child.init();
		}
		
		myPreloadTask = doCreatePreloadTask();
		if(myPreloadTask != null) {
			if(!myPreloadTask.hasName()) myPreloadTask.setName("LandscapePart.preloadTask, path=" + myPath);
			// The task reference is dropped when it finishes, so requestCompositePreloadTask won't
			// include a finished task.
			myPreloadTask.onFinishSignal.addOnce(e -> myPreloadTask = null);
		}
	}

	/**
	 * Called for each part once during tree initialization process.
	 */
	protected void doInit() {
		
	}

	/**
	 * After loading landscape, preload task created by this function will be performed to make sure all external resources are loaded.
	 * Default implementation returns null.
	 */
	protected Task doCreatePreloadTask() {
		return null;
	}
	
	public Task requestCompositePreloadTask() {
		Task task = myPreloadTask;
		int n = myChildren.size();
		CompositeTask cumulativeTask = null;
		for(int i = 0; i < n; i++) {
			LandscapePart part = myChildren.get(i);
			Task partTask = part.requestCompositePreloadTask();
			if(partTask == null) continue;
			// With no child tasks the own task is returned as is, or null; a composite is built
			// only when at least one child has a task.
			if(cumulativeTask == null) {
				cumulativeTask = new CompositeTask();
				cumulativeTask.setName("LandscapePart.requestCompositePreloadTask(), c, LandscapePart=" + this);
				if(task != null) cumulativeTask.add(task);
				task = cumulativeTask; 
			}
			
			cumulativeTask.add(partTask);
		}
		
		return task;
	}

	/**
	 * starts part and all children
	 */
	void start() {
		if(myIsStarted) {
			Log.error("LandscapePart.start(), second time call");
			return;
		}
		startShallow();
		// Attaching needs a parent that is attached and has a content container; otherwise the
		// part is only started and attached later.
		if(myParent.isAttached() && myParent.getContentContainer() != null) {
			if(myIsVisible) {
				doContentAttach();
				attachShallow();
			}
			else {
				hideStageDob();
			}
		}
		
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart child = myChildren.get(i);
			if(child.isStarted()) continue;
			child.start();
		}
		
		// Runs after all children were started, so doAfterAttach sees attached children.
		if(myParent.isAttached() && myParent.getContentContainer() != null) {
			doAfterAttach();
		}
	}

	private void startShallow() {
		if(myIsStarted) {
			Log.error("LandscapePart.startShallow(), second time call");
			return;
		}
		doStart();
		myIsStarted = true;
	}

	protected void doStart() {
	}
	
	public void dispose() {
		// Disposal detaches, disposes all children, then unlinks from the parent; the part is not
		// meant to be used afterwards.
		if(myIsAttached) {
			detach();
		}
		removeAll();
		doDispose();
		if(myParent != null) {
			myParent.remove(this);
			myParent = null;
		}
		stageModel = null;
		myLandscape = null;
		myIsDisposed = true;
	}

	protected void doDispose() {
		
	}
	
	void attach() {
		// A part attached before start() still gets doStart() once, without starting children.
		if(!myIsStarted) startShallow();
		if(myIsAttached) {
			Log.error("LandscapePart.attach(), second call");
			return;
		}
		attachShallow();
		// Children are attached only if this part supplies a content container and auto content
		// container is on.
		if(getContentContainer() != null && myIsAutoContentContainer) {
			doContentAttach();
			attachChildren();
		}
		doAfterAttach();
	}
	
	private void attachShallow() {
		if(myIsAttached) {
			Log.error("LandscapePart.attachShallow(), second call");
			return;
		}
		myIsAttached = true;
		attachDob();
		doAttach();
	}
	/**
	 * called after parent was invoked attach on itself and after attaching self
	 */
	protected void doAttach() {
	}
	
	/**
	 * called upon attaching from parent when parent's content is already specified
	 */
	protected void doContentAttach() {
	}

	/**
	 * called when the current content container is being replaced, after the children are detached
	 */
	protected void doContentDetach() {
		
	}

	/**
	 * Detaches all attached children.
	 */
	protected final void detachChildren() {
		int n = myChildren.size();
		// Children are copied first because detaching a child may change myChildren while
		// iterating.
		ArrayList<LandscapePart> children = new ArrayList<LandscapePart>(n);
		for(int i = 0; i < n; i++) {
			LandscapePart child = myChildren.get(i);
			if(child == null) {
				if (d_2.c) {
					throw new RuntimeException("child is null, this=" + this);
				}
				continue;
			}
			children.add(child);
		}

		for(int i = 0; i < children.size(); i++) {
			LandscapePart child = children.get(i);
			if(!child.isAttached()) continue;
			child.detach();
		}
	}

	/**
	 * Attaches visible children and hides stage DOBs of invisible ones
	 */
	protected final void attachChildren() {
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart child = myChildren.get(i);
			if(child.isVisible()) {
				if(!child.isAttached()) child.attach();
			}
			else {
				child.hideStageDob();
			}
			
		}
	}

	protected void doAfterAttach() {
		
	}
	
	void detach() {
		if(!myIsAttached) {
			Log.error("LandscapePart.detach(), part instanceof not attached");
			return;
		}
		// The flag is cleared first, so listeners and doDetach already see the part as detached;
		// children detach before myDob is removed.
		myIsAttached = false;
		detachChildren();
        onDetach.dispatch(new Event("detach"));
		doDetach();
		if(myDob != null) {
			detachDob();
		}
	}
	/**
	 * called on detach, after the children are detached and before myDob is detached
	 */
	protected void doDetach() {
	}
	
	protected void attachDob() {
		if(myDob != null) {
			Log.error("LandscapePart.attachDob(), sprite instanceof already attached");
			return;
		}
		doAttachDob();
	}
	
	protected void doAttachDob() {
		if(myPath == null) return;
		DisplayContainer root = myParent.getContentContainer();
		String path = myPath;
		// For "a/b/c" the segment "c" is looked up inside the container at "a/b"; if that is not a
		// container, no DOB is attached and myDob stays null.
		int i = path.lastIndexOf("/");
		if(i != -1) {
			path = myPath.substring(i + 1);
			String skyDobPath = myPath.substring(0, i);
			DisplayObject skyDob = DobUtil.INSTANCE.findChildByPath(root, skyDobPath);
			if(!(skyDob instanceof DisplayContainer)) {
				Log.error("LandscapePart.doAttachDob(), parent instanceof not container");
				return;
			}
			root = (DisplayContainer)skyDob;
		}
		DisplayObject child = root.getChildByName(path);
		// An existing DOB named by the last path segment is reused; only when none exists is one
		// created, and only a created one is removed again on detach.
		myIsEmpty = child == null;
		LandscapeView lpView = getLandscapeView();
		float pixelsPerMeter = lpView.getPixelsPerMeter();
				
		if(!myIsEmpty) {
			boolean isContainer = child instanceof DisplayContainer;
			// Wrapping keeps the child's stage index and position: the new container takes over x,
			// y and name, and the child moves to 0,0 under WRAPPED_CONTENT_NAME.
			if(!isContainer && wantContainer) {
				// create container to reposition this and create vector transform for the content inside the container 
				DisplayContainer p = new DisplayContainer();
				p.setX(child.getX());
				p.setY(child.getY());
				p.name = child.name;
				if(isContainer) {
					p.setInteractive(((DisplayContainer)child).isInteractive());
				}
				int i_ = root.getChildren().indexOf(child);
				child.setX(0);
				child.setY(0);
				child.name = WRAPPED_CONTENT_NAME;
				p.addChild(child);
				root.addChildAt(p, i_);
				child = p;
			}
			// A found non-container DOB counts as non-empty; a container counts as empty only with
			// no children and when it is not an r.
			myIsEmpty = child instanceof DisplayContainer && !(child instanceof r)? ((DisplayContainer)child).getChildren().size() == 0 : false;
			child.setVisible(true);
			if(!Float.isNaN(myDistance)) {
				child.pseudoZ = myDistance * pixelsPerMeter;
			}
			myDob = child;
		}
		else {
			child = doCreateDob();
			if(!Float.isNaN(myDistance)) {
				child.pseudoZ = myDistance * pixelsPerMeter;
			}
			myCreatedDob = child;
			myDob = child;

			if(!Float.isNaN(myDistance)) {
				child.pseudoZ = myDistance * pixelsPerMeter;
			}
			float vectorScale = getVectorScale();
			if(!Float.isNaN(vectorX)) {
				float dobX = vectorX * vectorScale;
				child.setX(dobX);
			}
			if(!Float.isNaN(vectorY)) {
				float dobY = vectorY * vectorScale;
				child.setY(dobY);
			}
			child.name = myPath;
			if(myAnchor == null) {
				root.addChild(child);
			}
			else {
				if(ANCHOR_FIRST.equals(myAnchor)) {
					root.addChildAt(child, 0);
				}
				else {
					DisplayObject anchor = root.getChildByName(myAnchor);
					// Without a findable anchor, the created DOB goes in before the last existing
					// child, not after it.
					int i_ = root.getChildren().size() - 1;
					if(anchor == null) {
						Log.error("LandscapePart.doAttachDob(), anchor not found, myPath=" + myPath + ", myAnchor=" + myAnchor);
					}
					else {
						i_ = root.getChildren().indexOf(anchor);
						if(i_ == -1) {
							Log.error("LandscapePart, anchorIndex = -1, myPath=" + myPath + ", myAnchor=" + myAnchor);
							i_ = root.getChildren().size() - 1;
						}
					}
					root.addChildAt(child, i_);
				}
			}
		}
		// The location recorded here is restored on detach, so parallax shifts applied later don't
		// accumulate across reattachments.
		setInitialLocation(child.getX(), child.getY());
		myInitialHeight = DobUtil.INSTANCE.getHeight(myDob);
	}

	protected DisplayObject doCreateDob() {
		DisplayObject child = new DisplayContainer();
		return child;
	}

	private void detachDob() {
		if(myDob == null) {
			Log.error("LandscapePart.detachDob(), sprite is not attached");
			return;
		}
		doDetachDob();
		if(myInitialLocation != null) {
			myDob.setX(myInitialLocation.a());
			myDob.setY(myInitialLocation.b());
		}
		myDob = null;
	}
	
	protected void doDetachDob() {
		if(myCreatedDob != null && myCreatedDob.parent != null) {
			myCreatedDob.parent.removeChild(myCreatedDob);
		}
		myCreatedDob = null;
	}
	
	public void add(LandscapePart child) {
		add(-1, child);
	}
	
	public void add(int index, LandscapePart child) {
		// A part has only one parent; adding it elsewhere first removes it from the old one.
		LandscapePart oldParent = child.myParent;
		if(oldParent != null) {
			oldParent.remove(child);
		}
		if(index != -1) myChildren.add(index, child);
		else myChildren.add(child);
		child.myParent = this;
		// Brings the new child up to this part's state in order: init, then start, then attach.
		if(myIsInitiallized && !child.myIsInitiallized) child.init();
		if(myIsStarted && !child.myIsStarted) child.start();
		if(isAttached() && !child.isAttached()) child.attach();

	}
	
	public void remove(LandscapePart child) {
		// Ignores children that belong to another parent.
		if(child.myParent != this) return;
		if(child.isAttached()) {
			child.detach();
		}
		int i = myChildren.indexOf(child);
		if(i != -1) myChildren.remove(i);
		else Log.error("LandscapePart.remove(), child not found in parent array.");
		child.myParent = null;
	}
	
	public void removeAll() {
		//avoiding possible infinite loop
		int i = 1000; 
		// dispose() removes the child from myChildren through remove(), so index 0 advances; the
		// counter caps this at about 1000 iterations if a child fails to leave.
		while(myChildren.size() != 0) {
			myChildren.get(0).dispose();
			--i;
			if(i < 0) {
				Log.error("infinite loop in LandscapePart");
				break;
			}
		}

		// Replaces the list even if the loop was cut short, dropping any children left in it.
		myChildren = new ArrayList<LandscapePart>();
	}
	
	public void setPlay(boolean play) {
		doPlay(play);
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart child = myChildren.get(i);
			if(!child.isAttached()) continue;
			child.setPlay(play);
		}
	}
	
	/**
	 * called when playing is switched on or off
	 * @param play
	 */
	protected void doPlay(boolean play) {
		
	}

	public boolean isPlay() {
		return getLandscape().isPlay();
	}

	/**
	 * Sets distance from the camera, it is applied to myDob.pseudoZ when the DOB is attached
	 * @param distance
	 */
	public void setDistance(float distance) {
		// NaN never equals itself, so setting NaN always assigns.
		if(myDistance == distance) return;
		myDistance = distance;
	}
	
	public float getDistance() {
		return myDistance; 		
	}
	
	public void setPseudoZ(float pseudoZ) {
		if(myLandscape == null) {
			myPseudoZ = pseudoZ;
		}
		else {
			LandscapeView lpView = getLandscapeView();
			float pixelsPerMeter = lpView.getPixelsPerMeter();
			
			// pixelsPerMeter may be NaN while the view is not ready; the distance is left
			// unchanged then.
			if(Float.isNaN(pixelsPerMeter)) {
				Log.error("LandscapePart.set-pseudoZ(), pixelsPerMeter is null, path=" + myPath);
				return;
			}
			
			setDistance(pseudoZ / pixelsPerMeter);
		}
	}
	
	/**
	 * Listens to YoStageModel changes
	 * @param delta describes the YoStageModel changes
	 */
	void stageModelChange(YoStageModelDelta delta) {
		if(!myIsAttached) return;
		doStageModelChange(delta);
		// Size is read each step, so children added during the change are also notified.
		for(int i = 0; i < myChildren.size(); i++)
			myChildren.get(i).stageModelChange(delta);
	}
	
	protected void doStageModelChange(YoStageModelDelta delta) {
		
	}

	public boolean specialEvent(String type) {
		if(doSpecialEvent(type)) return true;
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			if(myChildren.get(i).specialEvent(type)) return true;
		}
		return false;
	}
	
	/**
	 * do nothing, return false. Subclasses may handle the event if they need to.
	 * @return true if the event was handled
	 */
	protected boolean doSpecialEvent(String type) {
		return false;
	}

	public void layout() {
		if(!myIsStarted) return;
		doLayout();
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart part = myChildren.get(i);
			if(!part.isAttached() || !part.isVisible()) continue;
			part.layout();
		}
	}
	
	protected void doLayout() {
	}

	public DisplayObject buildDobForKey(String key) {
		if(myParent == null) return null;
		return myParent.buildDobForKey(key);
	}
	
	public void setContentContainer(DisplayContainer contentContainer) {
		// Replacing the container detaches the children from the old one before content-detach,
		// then reattaches them only if this part is attached.
		if(myContentContainer == contentContainer) return;
		if(myContentContainer != null) {
			detachChildren();
			doContentDetach();
		}
		myContentContainer = contentContainer;
		if(myContentContainer != null && myIsAttached) {
			doContentAttach();
			attachChildren();
		}
	}
	
	public DisplayContainer getContentContainer() {
		if(!myIsAutoContentContainer) return myContentContainer;
		DisplayObject ob = myContentContainer;
		if(ob == null) ob = myDob;
		// Falls back up the tree; the root part must override this or supply a container, since
		// myParent would be null.
		if(ob == null) ob = myParent.getContentContainer();
		if(!(ob instanceof DisplayContainer)) return null;
		return (DisplayContainer)ob;
	}
	
	public DisplayObject getDob() {
		return myDob;
	}

	public boolean isStarted() {
		return myIsStarted;
	}
	
	public boolean isAttached() {
		return myIsAttached;
	}

	protected void setLandscape(Landscape value) {
		myLandscape = value;
	}

	public Stage getStage() {
		Landscape landscape = getLandscape();
		return landscape.getStage();
	}
	
	public YoStage getYoStage() {
		return getLandscape().getYoStage();
	}
	
	public Landscape getLandscape() {
		// Landscape and view are taken from the parent on first use and cached; a part without a
		// parent returns null.
		if(myLandscape == null) {
			if(myParent == null) return null;
			myLandscape = myParent.getLandscape();
		}
		return myLandscape;
	}

	public LandscapeView getLandscapeView() {
		if(myView == null) {
			if(myParent == null) return null;
			myView = myParent.getLandscapeView();
		}
		return myView;
	}
	
	public YoStageModel getStageModel() {
		return getLandscape().getStageModel();
	}
	
	public void setVisible(boolean isVisible) {
		if(myIsVisible == isVisible) return;
		myIsVisible = isVisible;
		if(myIsVisible) {
			// Becoming visible attaches only under an attached parent; becoming hidden also hides
			// the stage DOB found at myPath.
			if(myParent.isAttached()) attach();
		}
		else {
			if(isAttached()) {
				detach();
				hideStageDob();
			}
		}
	}
	
	public boolean isVisible() {
		return myIsVisible;
	}

	protected void setDistanceColorTransform(DisplayObject ob, float distanceInMeters) {
		if(ob == null) {
			Log.warning("ob is null");
			return;
		}
		setDistanceColorTransform(ob, distanceInMeters, "ground");
	}
	
	protected void setDistanceColorTransform(DisplayObject ob, float distanceInMeters, String group) {
		float[] m = ob.requestColorTransform();
		stageModel.findColorTransform(m, distanceInMeters, group);
		ob.applyColorTransform();
	}
	
	private void hideStageDob() {
		// The stage DOB is looked up by the full path under the parent's content container, so it
		// is hidden even when this part never attached it.
		if(myPath == null) return;
		DisplayContainer parent = myParent.getContentContainer();
		DisplayObject ob = DobUtil.INSTANCE.findChildByPath(parent, myPath);
		
		if(ob != null) {
			ob.setVisible(false);
		}
	}

	/**
	 * Moves this part's dob according to its parallax distance.
	 * Does not go into children.
	 * If dob is null, location is not set.
	 */
	public void reflectParallax() {
		doReflectParallax();
	}
	
	protected void doReflectParallax() {
		DisplayObject dob = getDob();
		if(dob == null) return;
		float parallaxDistance = requestDobParallaxDistance();
		LandPart land = getLandscapeView().getLand();
		rs.lib.l.d.e_2 p = land.projectShiftAtDistance(parallaxDistance);
		rs.lib.l.d.e_2 initialLocation = myInitialLocation;
		if(initialLocation != null) {
			dob.setX(initialLocation.a() + p.a());
			// Y may use its own parallax distance; X always uses the part's (or inherited) one.
			if(!Float.isNaN(myYParallaxDistance)) {
				p = land.projectShiftAtDistance(myYParallaxDistance);
			}
			dob.setY(initialLocation.b() + p.b());
			if(!Float.isNaN(myNearParallaxDistance)) {
				float nearScale;
				// A zero initial height makes the scale a division by zero.
				float nearInitialHeight = myInitialHeight;
				float nearHeight = nearInitialHeight;
				rs.lib.l.d.e_2 pNear = land.projectShiftAtDistance(myNearParallaxDistance);
				// Scale stretches the DOB so its bottom follows the near-distance shift while its
				// top follows the y-shift; for initial height 100, p.b()=10 and pNear.b()=30,
				// scale is (30-10+100)/100 = 1.2.
				nearScale = (pNear.b() - p.b() + nearHeight) / nearHeight;
				dob.setScaleY(nearScale);
			}
		}
		else {
			dob.setX(p.a());
			dob.setY(p.b());
		}
	}
	
	public void setParallaxDistance(float value) {
		if(myParallaxDistance == value) return;
		myParallaxDistance = value;
		deepResetDobParallaxDistance(this);
	}
	
	public float getParallaxDistance() {
		return myParallaxDistance; 
	}
	
	public void setNearParallaxDistance(float value) {
		if(myNearParallaxDistance == value) return;
		myNearParallaxDistance = value;
	}
	
	protected float requestDobParallaxDistance() {
		if(myIsDobParallaxDistanceValid) return myDobParallaxDistance;
		LandscapeRootPart landscape = myLandscape.getRootPart();
		if(this == landscape) return Float.NaN;
		float result = myParallaxDistance;
		LandscapePart part = this;
		// Walks up until a part with a parallax distance is found, stopping at the root part; the
		// result, possibly NaN, is cached until a setParallaxDistance above resets it.
		while(Float.isNaN(result) && part != landscape) {
			part = part.myParent;
			result = part.myParallaxDistance;
		}
		myDobParallaxDistance = result;
		myIsDobParallaxDistanceValid = true;
		return result;
	}

	public boolean isParallaxSetInDescendant() {
		// Cached after the first call and never invalidated by the code here, so later changes to
		// descendants' distances are not seen.
		if(myIsParallaxSetInDescendantValid) return myIsParallaxSetInDescendant;
		int n = myChildren.size();
		boolean result = false;
		for(int i = 0; i < n; i++) {
			LandscapePart child = myChildren.get(i);
			result = !Float.isNaN(child.myParallaxDistance) || child.isParallaxSetInDescendant();
			if(result) break;
		}
		myIsParallaxSetInDescendant = result; 
		myIsParallaxSetInDescendantValid = true;
		return result;
	}
	
	private static void deepResetDobParallaxDistance(LandscapePart part) {
		part.myDobParallaxDistance = Float.NaN;
		part.myIsDobParallaxDistanceValid = false;
		ArrayList<LandscapePart> children = part.myChildren;
		int n = children.size();
		for(int i = 0; i < n; i++) {
			LandscapePart child = children.get(i);
			// Children with their own distance don't inherit, so their subtrees are skipped. A child
			// with no cached value may still have cached descendants, so it is not.
			if(!Float.isNaN(child.myParallaxDistance)) continue;
			deepResetDobParallaxDistance(child);
		}		
	}

	public void setInitialLocation(float x, float y) {
		if(myInitialLocation == null) myInitialLocation = new rs.lib.l.d.e_2(x, y);
		else {
			myInitialLocation.a(x);
			myInitialLocation.b(y);
		}
	}
	
	@Override
	public String toString() {
		String result = super.getClass().getSimpleName();
		if (name != null) {
			result += "." + name;
		}
		return result;
	}
	
	public LandscapePart getParent() {
		return myParent;
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}
	
	public SoundManager getSoundManager() {
		return getLandscape().getStageModel().soundManager;
	}

	public float getVectorScale() {
		LandscapeView view = getLandscapeView();
		return view.getVectorScale();
	}

	/**
	 * Whether the part's DOB is empty: it was not found on the stage and had to be created,
	 * or it is a container without children.
	 */
	public boolean isEmpty() {
		return myIsEmpty;
	}

}
