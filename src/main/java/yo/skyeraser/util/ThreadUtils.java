/*
 * Sleeps for the given ms; an interrupt ends the sleep early and sets the thread's interrupt flag
 * again.
 */
package yo.skyeraser.util;

public class ThreadUtils {
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
