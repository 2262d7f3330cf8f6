/*
 * Loads one NWS radar tile as a bitmap through the Android Networking library, using a URL built
 * from the tile's coordinates and time frame. On success the bitmap is encoded to PNG bytes,
 * stored as the request's data and counted in TileStats; on error the request is marked failed
 * with no data. In both cases the request is marked finished before the listener is called with
 * null, so the listener sees the final state.
 */
package yo.radar.nws;

import android.graphics.Bitmap;

import com.androidnetworking.interfaces.BitmapRequestListener;

import java.io.ByteArrayOutputStream;

import yo.radar.tile.TileInfo;
import yo.radar.tile.request.TileRequest;
import yo.radar.tile.request.TileStats;
import yo.radar.tile.url.TileUrlBuilder;
import yo.radar.util.DebugLog;

public class NwsTileRequest extends TileRequest {
    public NwsTileRequest(TileInfo info) {
        super(info);
    }

    @Override
    public void execute() {
        DebugLog.debug("YoRadar::NWSTileRequest", "execute: %s", tile);
        com.androidnetworking.AndroidNetworking
                .get(buildUrl())
                .setExecutor(getExecutor())
                .build()
                .getAsBitmap(new BitmapRequestListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 70 has no effect on the bytes
                        // produced.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
                        byte[] data = outputStream.toByteArray();
                        setData(data);
                        setSuccess(true);
                        setFinished(true);

                        TileStats.loadedCount.incrementAndGet();

                        listener.onFinish(null);
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError response) {
                        DebugLog.debug("YoRadar::NWSTileRequest", "onError: response code=%d, request=%s", response.getErrorCode(), describe());

                        setSuccess(false);
                        setFinished(true);

                        listener.onFinish(null);
                    }
                });
    }

    /**
     * Feeds the tile's x, y and z along with the time frame's timestamp and time key to
     * TileUrlBuilder.
     */
    public String buildUrl() {
        return TileUrlBuilder.build(tile.getX(), tile.getY(), tile.getZ(),
                tile.getTimeFrame().getTimestamp(), tile.getTimeFrame().getTimeKey());
    }

}
