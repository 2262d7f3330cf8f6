/*
 * Builds a grid of image views and loads radar tiles into it on a background thread. onViewCreated
 * reads the coordinates and the source from Settings. loadTiles turns them into a center tile and
 * picks one time frame: a rounded clock time for nws, otherwise the current time from the server's
 * capabilities. It then starts one TileRequest per view, all sharing that frame. Each request's
 * listener posts showTile to its view, which sets a bitmap only on success with data.
 */
package yo.radar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import yo.app.R;
import yo.host.settings.Settings;
import yo.radar.foreca.ForecaTileRequest;
import yo.radar.foreca.client.ForecaWebClient;
import yo.radar.foreca.model.CapabilitiesData;
import yo.radar.foreca.model.ImageData;
import yo.radar.foreca.model.TimesData;
import yo.radar.nws.NwsTileRequest;
import yo.radar.tile.TileInfo;
import yo.radar.tile.request.TileRequest;
import yo.radar.util.CheckerDrawable;

/**
 * The radar map: SIZE x SIZE tiles at ZOOM around the home location, for the latest time of the
 * tile source (setting "radar_source": foreca or nws). A tile shows over a checker, which stays
 * where a tile fails or is empty.
 */
public class RadarFragment extends Fragment {
    public static final int ZOOM = 6;
    public static final int SIZE = 3;
    public static final int RADAR_IMAGE_ID = 2;
    /**
     * Row-major order, index row * SIZE + col, matching the i that loadTiles uses.
     */
    private final ImageView[] tileViews = new ImageView[SIZE * SIZE];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < SIZE; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < SIZE; col++) {
                ImageView view = new ImageView(getContext());
                view.setBackground(new CheckerDrawable(16));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                tileViews[row * SIZE + col] = view;
                // Width 0 with weight 1 splits each row into equal columns; rows split the height
                // the same way.
                line.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            grid.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = requireContext();
        double lat = Double.parseDouble(Settings.getString(context, R.string.home_location_latitude));
        double lon = Double.parseDouble(Settings.getString(context, R.string.home_location_longitude));
        String source = Settings.getString(context, R.string.radar_source);
        // loadTiles, with its capabilities call, runs off the main thread; only showTile goes back
        // to it.
        new Thread(() -> loadTiles(source, lat, lon), "radar").start();
    }

    private void loadTiles(String source, double lat, double lon) {
        int n = 1 << ZOOM;
        // Web Mercator tile column: lon 0 gives 180 / 360 × 64 = 32, and lon 13.40 gives 34.38, so
        // 34.
        int x = (int) Math.floor((lon + 180) / 360 * n);
        double latRad = Math.toRadians(lat);
        // Tile row: at lat 0 the log term is ln(1) = 0, so y = 1/2 × 64 = 32; northern latitudes
        // give smaller y.
        int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n);
        ForecaWebClient client = null;
        TileInfo.TimeFrame frame;
        if ("nws".equals(source)) {
            // Floors to a multiple of 300,000 ms, so 12:07:30 becomes 12:05:00 and the key names a
            // whole 5-minute slot.
            long time = System.currentTimeMillis() / 300000 * 300000;
            SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            // UTC and Locale.US make the key the same on every device; 12:05 UTC ends in 1205.
            keyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            frame = new TileInfo.TimeFrame(time, keyFormat.format(new Date(time)));
        } else {
            client = new ForecaWebClient();
            CapabilitiesData capabilities = client.getCapabilities();
            ImageData image = capabilities == null ? null : capabilities.findImageById(RADAR_IMAGE_ID);
            String time = image == null || image.times == null ? null : image.times.getCurrent();
            Date date = time == null ? null : TimesData.parseDate(time);
            // Any missing link (no capabilities, image, times or parseable time) ends the load and
            // leaves every view on its checker.
            if (date == null) {
                return;
            }
            frame = new TileInfo.TimeFrame(date.getTime(), time);
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            // Offsets run from -1 to 1 around the center: i = 0 is (x-1, y-1), i = 4 is (x, y), i
            // = 8 is (x+1, y+1). Neighbours are not wrapped at the map's edge.
            TileInfo tile = new TileInfo(x + i % SIZE - 1, y + i / SIZE - 1, ZOOM, frame);
            TileRequest request;
            if (client == null) {
                request = new NwsTileRequest(tile);
            } else {
                ForecaTileRequest forecaRequest = new ForecaTileRequest(tile);
                forecaRequest.setClient(client);
                forecaRequest.setZoom(RADAR_IMAGE_ID);
                request = forecaRequest;
            }
            ImageView view = tileViews[i];
            // The listener is set before execute so the finish is caught; post moves showTile onto
            // the view's UI thread, whichever thread reports.
            request.listener = finished -> view.post(() -> showTile(view, request));
            request.execute();
        }
    }

    private void showTile(ImageView view, TileRequest request) {
        byte[] data = request.getData();
        // On failure or null data the checker stays. decodeByteArray returns null for bytes it
        // can't decode, which clears the image.
        if (request.isSuccess() && data != null) {
            view.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
    }
}
