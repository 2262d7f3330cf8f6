package rs.lib.j;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import rs.lib.r_2;

/**
 * Stand-in for the maker's library rs.lib: a task that reads a JSON file on a given thread; b() is
 * the JSON. a(true) makes a missing or unreadable file finish with no JSON instead of an error.
 */
public class a_2 extends rs.lib.l.e.c_2 {
    private final File myFile;
    private boolean myIsSilent;
    private rs.lib.l.f.c_2 myLoadThread;
    private JSONObject myJson;

    public a_2(File file) {
        myFile = file;
    }

    public void a(boolean silent) {
        myIsSilent = silent;
    }

    public void a(rs.lib.l.f.c_2 loadThread) {
        myLoadThread = loadThread;
    }

    public JSONObject b() {
        return myJson;
    }

    @Override
    protected void doStart() {
        Handler origin = new Handler(Looper.myLooper());
        Runnable load = () -> {
            r_2 error = null;
            try {
                myJson = new JSONObject(new String(Files.readAllBytes(myFile.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (!myIsSilent) {
                    error = new r_2("loadError", e.toString());
                }
            }
            r_2 finalError = error;
            origin.post(() -> {
                if (finalError != null) {
                    errorFinish(finalError);
                } else {
                    done();
                }
            });
        };
        if (myLoadThread != null) {
            myLoadThread.a(load);
        } else {
            load.run();
        }
    }
}
