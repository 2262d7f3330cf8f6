package rs.lib.l.e;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rs.lib.RsError;

/**
 * Stand-in for the maker's library rs.lib: a composite task. Its children run side by side, a
 * SUCCESSIVE child after the ones before it; it finishes when all have finished, with an error when
 * a child that may not fail did not succeed. A watcher starts itself when a task is added and is
 * ready for new tasks once its tasks have finished.
 */
public class CompositeTask extends Task {
    private final List<Task> myChildren = new ArrayList<>();
    private final List<Boolean> myCanFail = new ArrayList<>();
    private final List<String> myModes = new ArrayList<>();
    private final Set<Task> myWatched = new HashSet<>();
    private boolean myIsWatcher;

    public void setWatcher(boolean watcher) {
        myIsWatcher = watcher;
    }

    public void add(Task task) {
        add(task, false, null);
    }

    public void add(Task task, boolean canFail, String mode) {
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
        for (Task child : new ArrayList<>(myChildren)) {
            child.cancel();
        }
    }

    private void startChildren() {
        boolean allFinished = true;
        for (int i = 0; i < myChildren.size() && myIsRunning; i++) {
            Task child = myChildren.get(i);
            if (SUCCESSIVE.equals(myModes.get(i)) && !allFinished) {
                return;
            }
            if (myWatched.add(child) && !child.isFinished()) {
                child.onFinishSignal.addOnce(event -> startChildren());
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
        RsError error = null;
        for (int i = 0; i < myChildren.size(); i++) {
            Task child = myChildren.get(i);
            if (!myCanFail.get(i) && !child.isSuccess()) {
                error = child.getError() != null ? child.getError() : new RsError("error", "Task failed, " + child);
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
