package rs.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the maker's library rs.lib: the library context. b() is the instance that the app
 * creates at start, e() its Context, d the main-thread controller, analytics the event log.
 */
public class t_2 {
    private static t_2 ourInstance;
    public final rs.lib.l.f.c_2 d = new rs.lib.l.f.c_2(Looper.getMainLooper());
    public final Analytics analytics = new Analytics();
    private final Context myContext;

    public t_2(Context context) {
        myContext = context;
        ourInstance = this;
    }

    public static t_2 b() {
        return ourInstance;
    }

    public Context e() {
        return myContext;
    }

    /** Stand-in for the analytics service: logs each event. */
    public static class Analytics {
        public void logEvent(String name, Bundle params) {
            Logger.log("analytics", name + " " + params);
        }
    }
}
