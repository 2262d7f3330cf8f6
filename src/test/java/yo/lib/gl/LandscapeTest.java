/*
 * Robolectric tests of the landscape stage at a fixed latitude, longitude and NOON, so the sun and
 * moon positions behind each assertion repeat. Landscapes are built on a YoStageModel and loaded.
 * They are then given time through idle() for main-looper work and model.ticker.tick for
 * animation. The tests check how LandscapeParts bind to display objects and apply parallax, when
 * the photo landscape switches between its default and night views, and how the model's light
 * answers to weather and the moon.
 */
package yo.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.c.SunMoonState;
import rs.lib.f.ColorUtils;
import rs.lib.n.DisplayObject;
import rs.lib.l.d.DisplayContainer;
import rs.lib.LibContext;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape;
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.model.light.MoonLightInterpolator;
import yo.lib.model.weather.model.MomentWeather;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandscapeTest {
    private static final double LAT = 52.52, LON = 13.40;
    private static final long NOON = 1782043200000L; // 2026-06-21 12:00 UTC
    private static final long HOUR = 3600000L;
    /**
     * Rebuilt in setUp, so no test sees another test's LandscapeInfo.
     */
    private LandscapeInfo info;

    @Before
    public void setUp() throws Exception {
        // The LibContext over the Robolectric application is made before any model or landscape
        // exists.
        new LibContext(RuntimeEnvironment.getApplication());
        info = new LandscapeInfo("landscape");
    }

    /**
     * Fifty rounds of running queued main-looper tasks with 5 ms pauses, about a quarter of a
     * second, so loading that posts back can finish.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Builds a MomentWeather from a JSON literal through readJson, so each test names only the
     * weather keys it needs.
     */
    private static MomentWeather weather(String json) throws Exception {
        MomentWeather weather = new MomentWeather();
        weather.readJson(new JSONObject(json));
        return weather;
    }

    @Test
    public void partAttachedAtPathFindsOrCreatesItsDobAndTakesParallax() throws Exception {
        YoStageModel model = new YoStageModel(LAT, LON);
        model.setTime(NOON);
        Landscape landscape = new Landscape(model, info);
        PhotoLandscapeView view = new PhotoLandscapeView(landscape, info.getDefaultView());
        landscape.setView(view);
        DisplayContainer hills = new DisplayContainer();
        hills.name = "hills";
        DisplayContainer tree = new DisplayContainer();
        tree.name = "tree";
        tree.setX(40);
        hills.addChild(tree);
        DisplayObject leaf = new DisplayObject();
        leaf.name = "leaf";
        tree.addChild(leaf);
        // hills holds tree at x 40, which holds leaf at x 0; the parts below find them by path.
        landscape.getRootPart().getContentContainer().addChild(hills);
        // The path walks down from the content container: first hills, then its child tree.
        LandscapePart treePart = new LandscapePart("hills/tree");
        treePart.setParallaxDistance(100);
        // Nothing named birds exists, so with ANCHOR_FIRST the part gets a new container placed
        // first in the content container, as asserted below.
        LandscapePart birds = new LandscapePart("birds", LandscapePart.ANCHOR_FIRST);
        // the leaf inherits the tree's distance through a part with neither distance nor DOB
        LandscapePart group = new LandscapePart();
        LandscapePart leafPart = new LandscapePart("leaf");
        group.add(leafPart);
        treePart.add(group);
        landscape.getRootPart().add(treePart);
        landscape.getRootPart().add(birds);
        landscape.load();
        idle();

        assertSame(tree, treePart.getDob());
        assertSame(birds.getDob(), landscape.getRootPart().getContentContainer().getChildren().get(0));
        assertTrue(birds.isEmpty());
        // With an eye shift of 50, the tree at distance 100 moves by 50 × 10 / 100 = 5, from 40 to
        // 35.
        view.getLand().setEyeShift(50, 0);
        treePart.reflectParallax();
        assertEquals(40 - 50 * 10 / 100f, tree.getX(), 1e-4);
        // The leaf starts at 0 and moves by the same 5 to -5, since it takes distance 100 from the
        // tree.
        leafPart.reflectParallax();
        assertEquals(-50 * 10 / 100f, leaf.getX(), 1e-4);
        // Doubling the tree's distance halves the leaf's shift, to -2.5.
        treePart.setParallaxDistance(200);
        leafPart.reflectParallax();
        assertEquals(-50 * 10 / 200f, leaf.getX(), 1e-4);

        AtomicInteger detached = new AtomicInteger();
        treePart.onDetach.add(event -> detached.incrementAndGet());
        // Removing treePart fires its onDetach once and puts the tree back at 40; removing birds
        // takes its created container, named birds, out again.
        landscape.getRootPart().remove(treePart);
        landscape.getRootPart().remove(birds);
        assertEquals(1, detached.get());
        assertEquals(40, tree.getX(), 0);
        assertNull(landscape.getRootPart().getContentContainer().getChildByName("birds"));
    }

    @Test
    public void nightViewFadesInAfterSunsetAndOutAfterSunrise() throws Exception {
        YoStageModel model = new YoStageModel(LAT, LON);
        // At NOON + 3 h it is daylight, so the default view shows.
        model.setTime(NOON + 3 * HOUR);
        PhotoLandscape landscape = new PhotoLandscape(model, info);
        landscape.load();
        idle();
        assertEquals("view.default", landscape.getView().name);

        // NOON + 10 h is after sunset here; 30 ticks of 100 ms give 3 s for the fade to finish.
        model.setTime(NOON + 10 * HOUR);
        idle();
        for (int i = 0; i < 30; i++) {
            model.ticker.tick(100);
        }
        assertEquals("view.night", landscape.getView().name);

        // NOON + 18 h is after sunrise, and the view fades back to default.
        model.setTime(NOON + 18 * HOUR);
        idle();
        for (int i = 0; i < 30; i++) {
            model.ticker.tick(100);
        }
        assertEquals("view.default", landscape.getView().name);

        // loaded at night, the night view fades out after sunrise from full alpha
        model = new YoStageModel(LAT, LON);
        // A new model and landscape loaded at NOON + 10 h start directly on the night view, with
        // no fade in.
        model.setTime(NOON + 10 * HOUR);
        landscape = new PhotoLandscape(model, info);
        landscape.load();
        idle();
        assertEquals("view.night", landscape.getView().name);
        model.setTime(NOON + 15 * HOUR + HOUR / 2); // sun near 5 degrees: a fade of about 200 ms
        idle();
        // Only 10 ms into a fade of about 200 ms, the night view still shows; the following 3 s
        // finish the fade.
        model.ticker.tick(10);
        assertEquals("view.night", landscape.getView().name);
        for (int i = 0; i < 30; i++) {
            model.ticker.tick(100);
        }
        assertEquals("view.default", landscape.getView().name);
    }

    @Test
    public void ambientLightFollowsTheSunAndDarkensWithOvercastAndThunder() throws Exception {
        YoStageModel model = new YoStageModel(LAT, LON);
        model.setTime(NOON);
        model.setWeather(weather("{\"clouds\":\"clear\"}"));
        // All four readings are taken at NOON; only the weather changes between them.
        float day = model.light.findAmbientLightLuminance();
        model.setWeather(weather("{\"clouds\":\"overcast\",\"precipitation\":\"snow\"}"));
        float snow = model.light.findAmbientLightLuminance();
        model.setWeather(weather("{\"clouds\":\"overcast\",\"precipitation\":\"rain\"}"));
        float rain = model.light.findAmbientLightLuminance();
        model.setWeather(weather("{\"clouds\":\"overcast\",\"precipitation\":\"rain\",\"thunderstorm\":true}"));
        float thunder = model.light.findAmbientLightLuminance();
        // Clear beats overcast with snow, which beats rain, which beats rain with a thunderstorm.
        assertTrue(day > snow && snow > rain && rain > thunder);
        // The thunderstorm weather stays set, and at NOON + 10 h the light counts as dark for a
        // human.
        model.setTime(NOON + 10 * HOUR);
        assertTrue(model.light.isDarkForHuman());
    }

    @Test
    public void clearNightTakesTheStrongerMoonlight() throws Exception {
        SunMoonState state = new SunMoonState();
        long time = NOON;
        // Steps hourly from NOON to the first hour with the sun at or below -12 degrees and the
        // moon at or above 25 degrees.
        do {
            time += HOUR;
            state.update(LAT, LON, time);
        } while (state.sunPosition.altitude > -12 || state.moonPosition.altitude < 25);
        YoStageModel model = new YoStageModel(LAT, LON);
        model.setWeather(weather("{\"clouds\":\"clear\"}"));
        // The model gets the found time after its clear-sky weather, the same order as the test
        // above.
        model.setTime(time);
        // With a clear sky at that hour, the ambient color must be exactly the
        // MoonLightInterpolator color for the moon's altitude, and it must not be black.
        assertEquals(new MoonLightInterpolator().get((float) state.moonPosition.altitude), model.light.getAmbientLightColor());
        assertTrue(ColorUtils.luminance(model.light.getAmbientLightColor()) > 0);
    }
}
