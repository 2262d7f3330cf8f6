package rs.lib.core;

/**
 * Stand-in for the maker's library rs.lib: work posted to a library thread.
 */
public interface LibRunnable extends Runnable {
}
