package rs.lib.l.e;

/**
 * Stand-in for the maker's library rs.lib: the event that announces a new task.
 */
public class b_2 extends e_2 {
    public b_2(c_2 task) {
        super("newTask", task);
    }
}
