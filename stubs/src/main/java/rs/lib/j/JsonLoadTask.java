package rs.lib.j;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import rs.lib.RsError;
import rs.lib.l.e.Task;

/**
 * Stand-in for the maker's library rs.lib: a task that reads a JSON file on a given thread; getJson()
 * is the JSON. setSilent(true) makes a missing or unreadable file finish with no JSON instead of an
 * error.
 */
public class JsonLoadTask extends Task {
    private final File myFile;
    private boolean myIsSilent;
    private rs.lib.l.f.c_2 myLoadThread;
    private JSONObject myJson;

    public JsonLoadTask(File file) {
        myFile = file;
    }

    public void setSilent(boolean silent) {
        myIsSilent = silent;
    }

    public void setLoadThread(rs.lib.l.f.c_2 loadThread) {
        myLoadThread = loadThread;
    }

    public JSONObject getJson() {
        return myJson;
    }

    @Override
    protected void doStart() {
        Handler origin = new Handler(Looper.myLooper());
        Runnable load = () -> {
            RsError error = null;
            try {
                myJson = new JSONObject(new String(Files.readAllBytes(myFile.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (!myIsSilent) {
                    error = new RsError("loadError", e.toString());
                }
            }
            RsError finalError = error;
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
