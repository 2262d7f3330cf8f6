package rs.lib.l.h;

/**
 * Stand-in for the maker's library rs.lib: text utilities; INSTANCE.indent(text) indents every line.
 */
public class StringUtil {
    public static final StringUtil INSTANCE = new StringUtil();

    public String indent(String text) {
        return "  " + text.replace("\n", "\n  ");
    }
}
