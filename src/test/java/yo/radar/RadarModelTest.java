/*
 * Checks two radar model pieces without a server: the pattern CheckerDrawable paints into a real
 * bitmap, and Gson parsing of capabilities JSON into CapabilitiesData and TimesData.
 */
package yo.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yo.radar.foreca.model.CapabilitiesData;
import yo.radar.foreca.model.TimesData;
import yo.radar.util.CheckerDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarModelTest {
    @Test
    public void checkerDrawsTwoCellColoursInAChecker() {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        CheckerDrawable drawable = new CheckerDrawable(8);
        drawable.setBounds(0, 0, 32, 32);
        drawable.draw(new Canvas(bitmap));
        // Points at 2, 10 and 18 lie in successive 8-pixel cells. Cells (0,0), (1,1) and (0,2)
        // must share one colour, and (0,1) and (1,0) the other.
        int square = bitmap.getPixel(2, 2);
        int background = bitmap.getPixel(2, 10);
        assertNotEquals(square, background);
        assertEquals(background, bitmap.getPixel(10, 2));
        assertEquals(square, bitmap.getPixel(10, 10));
        assertEquals(square, bitmap.getPixel(2, 18));
    }

    @Test
    public void timesGiveTheCurrentTimeAndNullOutOfRange() {
        // One image, id 2, with two available times and current index 1.
        CapabilitiesData data = new Gson().fromJson("{\"images\":[{\"id\":2,\"times\":{\"available\":"
                + "[\"2026-12-12T08:00:00Z\",\"2026-12-12T08:15:00Z\"],\"current\":1}}]}", CapabilitiesData.class);
        TimesData times = data.findImageById(2).times;
        assertEquals("2026-12-12T08:15:00Z", times.getCurrent());
        assertEquals(1797063300000L, times.getDate(1).getTime());
        assertNull(data.findImageById(3));
        times.current = 2;
        // An index past the end of available gives null, not an exception.
        assertNull(times.getCurrent());
    }
}
