package rs.lib.l.e;

import rs.lib.r_2;

/**
 * Stand-in for the maker's library rs.lib: a task. start() runs doStart() once; the task finishes
 * with done(), errorFinish() or cancel(), and then calls onFinishCallback and onFinishSignal.
 */
public class c_2 {
    /** Mode of a composite's child that starts only after the children before it have finished. */
    public static final String SUCCESSIVE = "successive";

    public interface b_2 {
        void onFinish(e_2 event);
    }

    public final rs.lib.g.c_2<e_2> onStartSignal = new rs.lib.g.c_2<>();
    public final rs.lib.g.c_2<e_2> onFinishSignal = new rs.lib.g.c_2<>();
    public b_2 onFinishCallback;
    protected boolean myIsStarted;
    protected boolean myIsRunning;
    protected boolean myIsFinished;
    protected boolean myIsCancelled;
    protected r_2 myError;
    private String myName;
    private String myLabel;
    private rs.lib.l.f.c_2 myThreadController;

    public void start() {
        if (myIsStarted) {
            rs.lib.b_2.b("Task.start(), second call, " + this);
            return;
        }
        myIsStarted = true;
        myIsRunning = true;
        onStartSignal.a(new e_2("start", this));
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

    protected void doFinish(e_2 event) {
    }

    public void done() {
        finish();
    }

    public void errorFinish(r_2 error) {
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
        e_2 event = new e_2("finish", this);
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        onFinishSignal.a(event);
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

    public r_2 getError() {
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
