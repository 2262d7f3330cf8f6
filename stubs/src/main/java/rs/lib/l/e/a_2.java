package rs.lib.l.e;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rs.lib.r_2;

/**
 * Stand-in for the maker's library rs.lib: a composite task. Its children run side by side, a
 * SUCCESSIVE child after the ones before it; it finishes when all have finished, with an error when
 * a child that may not fail did not succeed. A watcher starts itself when a task is added and is
 * ready for new tasks once its tasks have finished.
 */
public class a_2 extends c_2 {
    private final List<c_2> myChildren = new ArrayList<>();
    private final List<Boolean> myCanFail = new ArrayList<>();
    private final List<String> myModes = new ArrayList<>();
    private final Set<c_2> myWatched = new HashSet<>();
    private boolean myIsWatcher;

    public void setWatcher(boolean watcher) {
        myIsWatcher = watcher;
    }

    public void add(c_2 task) {
        add(task, false, null);
    }

    public void add(c_2 task, boolean canFail, String mode) {
        myChildren.add(task);
        myCanFail.add(canFail);
        myModes.add(mode);
        if (myIsRunning) {
            startChildren();
        } else if (myIsWatcher) {
            start();
        }
    }

    @Override
    protected void doStart() {
        startChildren();
    }

    @Override
    protected void doCancel() {
        for (c_2 child : new ArrayList<>(myChildren)) {
            child.cancel();
        }
    }

    private void startChildren() {
        boolean allFinished = true;
        for (int i = 0; i < myChildren.size() && myIsRunning; i++) {
            c_2 child = myChildren.get(i);
            if (SUCCESSIVE.equals(myModes.get(i)) && !allFinished) {
                return;
            }
            if (myWatched.add(child) && !child.isFinished()) {
                child.onFinishSignal.b(event -> startChildren());
                if (!child.isStarted()) {
                    child.start();
                }
            }
            allFinished &= child.isFinished();
        }
        if (allFinished && myIsRunning) {
            finishAll();
        }
    }

    private void finishAll() {
        r_2 error = null;
        for (int i = 0; i < myChildren.size(); i++) {
            c_2 child = myChildren.get(i);
            if (!myCanFail.get(i) && !child.isSuccess()) {
                error = child.getError() != null ? child.getError() : new r_2("error", "Task failed, " + child);
            }
        }
        if (myIsWatcher) {
            myChildren.clear();
            myCanFail.clear();
            myModes.clear();
            myWatched.clear();
        }
        if (error != null) {
            errorFinish(error);
        } else {
            done();
        }
        if (myIsWatcher) {
            myIsStarted = false;
            myIsFinished = false;
        }
    }
}
