/*
 * Drives RadarActivity against a local RadarTileServer. The server's URL and an NWS tile template
 * go into the "settings" preferences, and a fresh test WorkManager is installed.
 * openAndCountTiles() opens the screen and pumps the main looper until nine tile views hold a
 * drawable or time runs out. The tests cover the default source, the nws source, a wrong password,
 * and one tile request plus token revocation on ForecaWebClient.
 */
package yo.radar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.RadarTileServer;
import yo.app.R;
import yo.radar.foreca.ForecaTileRequest;
import yo.radar.foreca.client.ForecaWebClient;
import yo.radar.tile.TileInfo;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private Context context;
    private RadarTileServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears any WorkManager left from an earlier test, so the next line can install a fresh
        // test instance.
        WorkManagerImpl.setDelegate(null);
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().build());
        // The server accepts user "radar" with password "radar-secret"; the wrong-password test
        // overrides radar_password to break this.
        server = new RadarTileServer("radar", "radar-secret", 0);
        // The server's /nws/ route expects exactly six path parts ("", nws, z, x, y, time.png),
        // which this template yields after substitution.
        context.getSharedPreferences("settings", 0).edit().putString("radar_server_url", "http://127.0.0.1:" + server.getPort() + "/")
                .putString("nws_tile_url", "http://127.0.0.1:" + server.getPort() + "/nws/{z}/{x}/{y}/{time}.png").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // Closes the WorkManager database, so the next test's setUp does not start with it still
        // open.
        WorkManagerImpl.getInstance(context).getWorkDatabase().close();
    }

    /** Opens the radar screen and gives the number of tiles shown once loading is over. */
    private int openAndCountTiles() throws InterruptedException {
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
        // The first child of fragment_container is read as a grid of rows, each a ViewGroup of
        // ImageViews; any other layout fails with ClassCastException.
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        int shown = 0;
        // At most 300 rounds of 10 ms, stopping early once nine tiles show. Without tiles the full
        // time runs out and the count stays 0.
        for (int i = 0; i < 300 && shown < 9; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // Recounted from zero each round, since drawables appear between rounds.
            shown = 0;
            for (int row = 0; row < grid.getChildCount(); row++) {
                ViewGroup line = (ViewGroup) grid.getChildAt(row);
                for (int col = 0; col < line.getChildCount(); col++) {
                    shown += ((ImageView) line.getChildAt(col)).getDrawable() != null ? 1 : 0;
                }
            }
        }
        return shown;
    }

    @Test
    public void radarScreenShowsTilesFromTheServer() throws Exception {
        assertEquals(9, openAndCountTiles());
    }

    @Test
    public void nwsTilesComeFromTheBuiltUrl() throws Exception {
        context.getSharedPreferences("settings", 0).edit().putString("radar_source", "nws").commit();
        // The nws source uses the template URL, whose server route needs no token.
        assertEquals(9, openAndCountTiles());
    }

    @Test
    public void wrongPasswordLeavesTheCheckerWithoutCrash() throws Exception {
        context.getSharedPreferences("settings", 0).edit().putString("radar_password", "wrong").commit();
        // The server answers 401 to these credentials, so authentication fails and no tile is
        // expected on the screen.
        assertFalse(new ForecaWebClient().authenticate());
        assertEquals(0, openAndCountTiles());
    }

    @Test
    public void tileWithoutDataFailsAndRejectedTokenIsFetchedAgain() throws Exception {
        openAndCountTiles();
        ForecaWebClient client = new ForecaWebClient();
        List<String> times = RadarTileServer.times();
        // The newest time the server offers.
        long time = yo.radar.foreca.model.TimesData.parseDate(times.get(times.size() - 1)).getTime();
        // The time frame is 24 hours before the newest time, outside the six quarter hours
        // offered, so the server answers 400.
        ForecaTileRequest request = new ForecaTileRequest(new TileInfo(34, 21, 6, new TileInfo.TimeFrame(time - 24 * 3600000L, "old")));
        request.setClient(client);
        request.setZoom(RadarTileServer.IMAGE_ID);
        request.listener = finished -> { };
        request.execute();
        for (int i = 0; i < 300 && !request.isFinished(); i++) {
            Thread.sleep(10);
        }
        assertFalse(request.isSuccess());
        // A failed request is expected to leave empty data, not null.
        assertArrayEquals(new byte[0], request.getData());

        // With a valid token the newest time gives a tile.
        assertNotNull(client.getTile(34, 21, 6, RadarTileServer.IMAGE_ID, time));
        // Clears the server's token map, so the token the client holds now gets 401.
        server.revokeTokens();
        // The first call after revocation gives null. The next call is expected to fetch a new
        // token and get the tile.
        assertNull(client.getTile(34, 21, 6, RadarTileServer.IMAGE_ID, time));
        byte[] tile = client.getTile(34, 21, 6, RadarTileServer.IMAGE_ID, time);
        assertTrue(tile != null && tile.length > 0);
    }
}
