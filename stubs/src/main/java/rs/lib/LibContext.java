package rs.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the maker's library rs.lib: the library context. getInstance() is the instance that
 * the app creates at start, getContext() its Context, mainThreadController the main-thread
 * controller, analytics the event log.
 */
public class LibContext {
    private static LibContext ourInstance;
    public final rs.lib.l.f.c_2 mainThreadController = new rs.lib.l.f.c_2(Looper.getMainLooper());
    public final Analytics analytics = new Analytics();
    private final Context myContext;

    public LibContext(Context context) {
        myContext = context;
        ourInstance = this;
    }

    public static LibContext getInstance() {
        return ourInstance;
    }

    public Context getContext() {
        return myContext;
    }

    /** Stand-in for the analytics service: logs each event. */
    public static class Analytics {
        public void logEvent(String name, Bundle params) {
            Logger.log("analytics", name + " " + params);
        }
    }
}
