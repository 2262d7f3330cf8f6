/*
 * The manifest is read eagerly in the constructor through LibContext's asset manager, and its
 * views are kept in file order. Every lookup, including the default view, is a scan of that list
 * by id.
 */
package yo.lib.gl.stage.landscape;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.LibContext;
import yo.skyeraser.util.StreamUtils;

/**
 * A landscape's manifest, read from the app's assets: {dir}/manifest.json is
 * {"defaultView": id, "views": [view manifest, ...]} (see LandscapeViewInfo).
 */
public class LandscapeInfo {
    private final String dir;
    private final List<LandscapeViewInfo> views = new ArrayList<>();
    private final String defaultViewId;

    /**
     * Throws IOException when the asset is missing, and JSONException when defaultView or views is
     * absent; LibContext must already be set up.
     */
    public LandscapeInfo(String dir) throws IOException, JSONException {
        this.dir = dir;
        JSONObject json;
        try (InputStream in = LibContext.getInstance().getContext().getAssets().open(dir + "/manifest.json")) {
            // Decoded explicitly as UTF-8, not in the platform charset.
            json = new JSONObject(new String(StreamUtils.readBytes(in), "UTF-8"));
        }
        defaultViewId = json.getString("defaultView");
        JSONArray array = json.getJSONArray("views");
        for (int i = 0; i < array.length(); i++) {
            views.add(new LandscapeViewInfo(array.getJSONObject(i)));
        }
    }

    public String getDir() {
        return dir;
    }

    /**
     * Null when defaultView names none of the listed views.
     */
    public LandscapeViewInfo getDefaultView() {
        return findViewById(defaultViewId);
    }

    /**
     * Linear scan: with duplicate ids the first one listed wins, and an unknown id gives null.
     */
    public LandscapeViewInfo findViewById(String id) {
        for (LandscapeViewInfo view : views) {
            if (view.getId().equals(id)) {
                return view;
            }
        }
        return null;
    }
}
