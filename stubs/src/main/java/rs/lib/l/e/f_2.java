package rs.lib.l.e;

/**
 * Stand-in for the maker's library rs.lib: a task that finishes as another task does, so a task of
 * one thread can be watched from another.
 */
public class f_2 extends c_2 {
    private final c_2 myTarget;

    public f_2(c_2 target, String name) {
        myTarget = target;
        setName(name);
    }

    @Override
    protected void doStart() {
        if (myTarget.isFinished()) {
            targetFinished();
        } else {
            myTarget.onFinishSignal.b(event -> targetFinished());
        }
    }

    private void targetFinished() {
        if (myTarget.isSuccess()) {
            done();
        } else {
            errorFinish(myTarget.getError() != null ? myTarget.getError() : new rs.lib.r_2("cancelled", "Task cancelled"));
        }
    }
}
