package rs.lib.g;

/**
 * Stand-in for the maker's library rs.lib: the base of objects that dispatch events.
 */
public class EventDispatcher {
}
