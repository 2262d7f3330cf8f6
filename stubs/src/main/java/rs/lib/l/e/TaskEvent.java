package rs.lib.l.e;

import rs.lib.l.b.Event;

/**
 * Stand-in for the maker's library rs.lib: a task event; getTask() is the task.
 */
public class TaskEvent extends Event {
    private final Task myTask;

    public TaskEvent(String type, Task task) {
        super(type);
        myTask = task;
    }

    public Task getTask() {
        return myTask;
    }
}
