package rs.lib.l.b;

/**
 * Stand-in for the maker's library rs.lib: an event listener.
 */
public interface EventListener<T> {
    void onEvent(T event);
}
