package rs.lib.l.e;

/**
 * Stand-in for the maker's library rs.lib: the event that announces a new task.
 */
public class NewTaskEvent extends TaskEvent {
    public NewTaskEvent(Task task) {
        super("newTask", task);
    }
}
