package rs.lib.l.e;

import rs.lib.RsError;

/**
 * Stand-in for the maker's library rs.lib: a task that finishes as another task does, so a task of
 * one thread can be watched from another.
 */
public class ThreadSwitchTask extends Task {
    private final Task myTarget;

    public ThreadSwitchTask(Task target, String name) {
        myTarget = target;
        setName(name);
    }

    @Override
    protected void doStart() {
        if (myTarget.isFinished()) {
            targetFinished();
        } else {
            myTarget.onFinishSignal.addOnce(event -> targetFinished());
        }
    }

    private void targetFinished() {
        if (myTarget.isSuccess()) {
            done();
        } else {
            errorFinish(myTarget.getError() != null ? myTarget.getError() : new RsError("cancelled", "Task cancelled"));
        }
    }
}
