package yo.radar.tile.request;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The counter is atomic because tile loads finish on several executor threads.
 */
public class TileStats {
    /** Tiles loaded with data since the start. */
    public static final AtomicInteger loadedCount = new AtomicInteger();
}
