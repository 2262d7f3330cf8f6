package rs.lib.g;

import rs.lib.l.b.Event;

/**
 * Stand-in for the maker's library rs.lib: an event that carries data.
 */
public class DataEvent extends Event {
    public final Object data;

    public DataEvent(String type, Object data) {
        super(type);
        this.data = data;
    }
}
