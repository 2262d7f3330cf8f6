/*
 * One view entry of the manifest, parsed leniently with opt calls, so missing fields take defaults
 * instead of throwing.
 */
package yo.lib.gl.stage.landscape;

import org.json.JSONObject;

/**
 * A view of the landscape manifest: {"id", "photo" (asset in the landscape's folder),
 * "entranceMode" (0: the view enters after a delay), "pixelsPerMeter", "vectorScale"}.
 */
public class LandscapeViewInfo {
    public static final String ID_NIGHT = "night";
    private final String id;
    private final String photo;
    private final Manifest manifest;

    public LandscapeViewInfo(JSONObject json) {
        // optString gives the empty string when id or photo is absent.
        id = json.optString("id");
        photo = json.optString("photo");
        manifest = new Manifest(json);
    }

    public String getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public static class Manifest {
        private final int entranceMode;
        public final float pixelsPerMeter;
        public final float vectorScale;

        Manifest(JSONObject json) {
            // Defaults to 1 when absent, so the delayed entrance (0) applies only when the
            // manifest sets it.
            entranceMode = json.optInt("entranceMode", 1);
            // A missing pixelsPerMeter becomes NaN, the same value LandscapeView uses for a view
            // without depth; a missing vectorScale becomes 1.
            pixelsPerMeter = (float) json.optDouble("pixelsPerMeter");
            vectorScale = (float) json.optDouble("vectorScale", 1);
        }

        public int getEntranceMode() {
            return entranceMode;
        }
    }
}
