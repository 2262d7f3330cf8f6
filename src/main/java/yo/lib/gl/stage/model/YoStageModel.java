package yo.lib.gl.stage.model;

import rs.lib.c.SunMoonState;
import rs.lib.f.ColorUtils;
import rs.lib.g.DataEvent;
import rs.lib.g.Signal;
import rs.lib.l.b.Event;
import rs.lib.p.SoundManager;
import yo.lib.model.weather.model.MomentWeather;

/**
 * What the landscape shows: the moment's weather, the sun and moon of a place at a time, thunder
 * flashes and the light they make. Changes gather in a delta that apply() sends to onChange.
 * The renderer's frame loop (not part of this build) drives ticker.tick().
 */
public class YoStageModel {
    private static final int HAZE_COLOR = 0xc8d2e0;
    private static final float HAZE_DISTANCE_M = 20000;
    public final MomentModel momentModel = new MomentModel();
    public final Ticker ticker = new Ticker();
    public final Thunder thunder = new Thunder();
    public final SoundManager soundManager = new SoundManager();
    public final Signal<DataEvent> onChange = new Signal<>();
    public final LightModel light;
    private final Astro astro = new Astro();
    private final double latitude;
    private final double longitude;
    /**
     * Null while no change is pending.
     */
    private YoStageModelDelta delta;

    public static class MomentModel {
        public final MomentWeather weather = new MomentWeather();
    }

    public static class Astro {
        public final SunMoonState sunMoonState = new SunMoonState();
    }

    public static class Ticker {
        public final Signal<Event> onTickSignal = new Signal<>();
        /** ms since the previous tick */
        public long elapsed;

        public void tick(long elapsedMs) {
            // elapsed is set before dispatch, so listeners read this tick's value.
            elapsed = elapsedMs;
            onTickSignal.dispatch(new Event("tick"));
        }
    }

    public static class Thunder {
        private float flashCoverAlpha;

        public boolean isFlash() {
            return flashCoverAlpha > 0;
        }

        public float findFlashCoverAlpha() {
            return flashCoverAlpha;
        }
    }

    public YoStageModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        light = new LightModel(this);
    }

    public Astro getAstro() {
        return astro;
    }

    public MomentWeather getWeather() {
        return momentModel.weather;
    }

    /** Moves the sun and moon to the time (GMT ms). */
    public void setTime(long gmt) {
        // Order matters: the sun moves, the light is recomputed from it, then apply() sends
        // whatever delta was requested. If none was, nothing is sent.
        astro.sunMoonState.update(latitude, longitude, gmt);
        light.onMomentModelChange();
        apply();
    }

    public void setWeather(MomentWeather weather) {
        momentModel.weather.setContent(weather);
        momentModel.weather.apply();
        // The overcast light is invalidated before the light is recomputed from the new weather.
        // all then makes every part update.
        light.invalidateOvercastSheetLight();
        light.onMomentModelChange();
        requestDelta().all = true;
        apply();
    }

    /** A lightning flash covering the sky at the alpha, 0 when it is over. */
    public void setThunderFlash(float coverAlpha) {
        // Any alpha above 0 counts as a flash in isFlash().
        thunder.flashCoverAlpha = coverAlpha;
        light.onThunderChange();
        apply();
    }

    /**
     * One delta gathers every change until the next apply(). Callers set its flags.
     */
    public YoStageModelDelta requestDelta() {
        if (delta == null) {
            delta = new YoStageModelDelta();
        }
        return delta;
    }

    public void apply() {
        if (delta == null) {
            return;
        }
        YoStageModelDelta d = delta;
        // The delta is cleared before dispatch, so a listener that requests a delta gets a new
        // one, sent by the next apply().
        delta = null;
        onChange.dispatch(new DataEvent(Event.Companion.getChange(), d));
    }

    /**
     * Fills the colour transform (r, g, b, a multipliers) for a material at a distance: the ambient
     * light (white for lights), going into the haze with the distance.
     */
    public void findColorTransform(float[] m, float meters, String group) {
        // The light group stays white. Other materials take the ambient light.
        int color = LightModel.MATERIAL_LIGHT.equals(group) ? 0xffffff : light.getAmbientLightColor();
        // The haze fraction is meters / 20000, capped at 1, times 0.5. At 10000 m it is 0.25, and
        // from 20000 m on it is 0.5.
        color = ColorUtils.mix(color, HAZE_COLOR, Math.min(1, meters / HAZE_DISTANCE_M) * 0.5f);
        // m needs at least three entries. Only r, g and b are written, and m[3] keeps its value.
        m[0] = ((color >> 16) & 0xff) / 255f;
        m[1] = ((color >> 8) & 0xff) / 255f;
        m[2] = (color & 0xff) / 255f;
    }
}
