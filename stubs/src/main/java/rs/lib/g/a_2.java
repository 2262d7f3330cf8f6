package rs.lib.g;

/**
 * Stand-in for the maker's library rs.lib: an event that carries data.
 */
public class a_2 extends rs.lib.l.b.a_2 {
    public final Object data;

    public a_2(String type, Object data) {
        super(type);
        this.data = data;
    }
}
