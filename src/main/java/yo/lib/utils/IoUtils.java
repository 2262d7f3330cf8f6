/*
 * Closes a Closeable quietly: null is skipped and an IOException is dropped, while unchecked
 * exceptions from close still propagate.
 */
package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
