package rs.lib.l.e;

/**
 * Stand-in for the maker's library rs.lib: a task event; a() is the task.
 */
public class e_2 extends rs.lib.l.b.a_2 {
    private final c_2 myTask;

    public e_2(String type, c_2 task) {
        super(type);
        myTask = task;
    }

    public c_2 a() {
        return myTask;
    }
}
