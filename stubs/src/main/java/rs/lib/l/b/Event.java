package rs.lib.l.b;

/**
 * Stand-in for the maker's library rs.lib (not served anywhere): an event with a type.
 */
public class Event {
    public static final Companion Companion = new Companion();
    public final String type;

    public Event(String type) {
        this.type = type;
    }

    public static final class Companion {
        /** The type of a plain change event. */
        public String getChange() {
            return "change";
        }
    }
}
