package rs.lib.l.h;

/**
 * Stand-in for the maker's library rs.lib: text utilities; a.a(text) indents every line.
 */
public class a_2 {
    public static final a_2 a = new a_2();

    public String a(String text) {
        return "  " + text.replace("\n", "\n  ");
    }
}
