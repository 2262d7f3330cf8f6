/*
 * Holds a plain string in a public field, read back through getValue.
 */
package yo.lib.model.yodata;

public class YoString {
    public String value;

    public String getValue() {
        return value;
    }
}
