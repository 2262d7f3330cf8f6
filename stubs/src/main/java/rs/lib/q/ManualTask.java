package rs.lib.q;

import rs.lib.l.e.Task;

/**
 * Stand-in for the maker's library rs.lib: a task that its owner finishes by calling done().
 */
public class ManualTask extends Task {
}
