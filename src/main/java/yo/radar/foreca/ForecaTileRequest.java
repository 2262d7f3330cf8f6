/*
 * Loads one radar tile from the Foreca web client on the request's executor, then records the data
 * and success flag, marks the request finished and notifies the listener. A client must be set
 * with setClient before execute, and setZoom picks the image id passed to the client.
 */
package yo.radar.foreca;

import yo.radar.foreca.client.ForecaWebClient;
import yo.radar.tile.TileInfo;
import yo.radar.tile.request.TileRequest;
import yo.skyeraser.util.ThreadUtils;

public class ForecaTileRequest extends TileRequest {
    private static volatile int requestCount = 0;
    private ForecaWebClient client;
    private int zoom = 1;
    private boolean throttled = false;
    private boolean slowLoad = false;

    public ForecaTileRequest(TileInfo info) {
        super(info);
    }

    @Override
    public void execute() {
        // When throttled, calls alternate by the static counter: even counts (2nd, 4th, ...) fail
        // after a one-second sleep, odd counts fetch normally.
        if(throttled) {
            requestCount++;
            if(requestCount%2 == 0)
            getExecutor().execute(() -> failAfterDelay());
            else getExecutor().execute(() -> fetchTile());
        }
        else getExecutor().execute(() -> fetchTile());

    }

    private void failAfterDelay() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setSuccess(false);
        setFinished(true);
        listener.onFinish(null);
    }

    private void fetchTile() {
        if(slowLoad) ThreadUtils.sleep(10000);
        byte[] data = client.getTile(tile.getX(), tile.getY(), tile.getZ(), zoom, tile.getTimeFrame().getTimestamp());
        setData(data);
        // An empty array, which the client returns for HTTP 400, counts as a failure here just
        // like null.
        setSuccess(data != null && data.length > 0);
        if(isSuccess()) {
            loadedCount.incrementAndGet();
        }
        setFinished(true);
        listener.onFinish(null);
    }

    public void setClient(ForecaWebClient client) {
        this.client = client;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
