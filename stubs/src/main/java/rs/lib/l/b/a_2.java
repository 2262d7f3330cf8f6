package rs.lib.l.b;

/**
 * Stand-in for the maker's library rs.lib (not served anywhere): an event with a type.
 */
public class a_2 {
    public static final Companion Companion = new Companion();
    public final String type;

    public a_2(String type) {
        this.type = type;
    }

    public static final class Companion {
        /** The type of a plain change event. */
        public String b() {
            return "change";
        }
    }
}
