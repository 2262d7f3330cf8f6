package rs.lib.l.e;

import rs.lib.Log;
import rs.lib.RsError;
import rs.lib.g.Signal;

/**
 * Stand-in for the maker's library rs.lib: a task. start() runs doStart() once; the task finishes
 * with done(), errorFinish() or cancel(), and then calls onFinishCallback and onFinishSignal.
 */
public class Task {
    /** Mode of a composite's child that starts only after the children before it have finished. */
    public static final String SUCCESSIVE = "successive";

    public interface FinishCallback {
        void onFinish(TaskEvent event);
    }

    public final Signal<TaskEvent> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();
    public FinishCallback onFinishCallback;
    protected boolean myIsStarted;
    protected boolean myIsRunning;
    protected boolean myIsFinished;
    protected boolean myIsCancelled;
    protected RsError myError;
    private String myName;
    private String myLabel;
    private rs.lib.l.f.c_2 myThreadController;

    public void start() {
        if (myIsStarted) {
            Log.error("Task.start(), second call, " + this);
            return;
        }
        myIsStarted = true;
        myIsRunning = true;
        onStartSignal.dispatch(new TaskEvent("start", this));
        if (!doNeed()) {
            done();
            return;
        }
        doStart();
    }

    protected boolean doNeed() {
        return true;
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doFinish(TaskEvent event) {
    }

    public void done() {
        finish();
    }

    public void errorFinish(RsError error) {
        myError = error;
        finish();
    }

    public void cancel() {
        if (myIsFinished || myIsCancelled) {
            return;
        }
        myIsCancelled = true;
        doCancel();
        finish();
    }

    private void finish() {
        rs.lib.l.f.c_2 thread = myThreadController;
        if (thread != null && !thread.c()) {
            thread.a(this::finish);
            return;
        }
        if (myIsFinished) {
            return;
        }
        myIsRunning = false;
        myIsFinished = true;
        TaskEvent event = new TaskEvent("finish", this);
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        onFinishSignal.dispatch(event);
    }

    public boolean isStarted() {
        return myIsStarted;
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    public boolean isFinished() {
        return myIsFinished;
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    public boolean isSuccess() {
        return myIsFinished && !myIsCancelled && myError == null;
    }

    public RsError getError() {
        return myError;
    }

    public void setThreadController(rs.lib.l.f.c_2 threadController) {
        myThreadController = threadController;
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public boolean hasName() {
        return myName != null;
    }

    public String getLabel() {
        return myLabel;
    }

    public void setLabel(String label) {
        myLabel = label;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + myName + ")";
    }
}
