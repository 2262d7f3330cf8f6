package yo.radar.tile;

/**
 * A map tile (x, y at zoom z) at a time frame.
 */
public class TileInfo {
    private final int x;
    private final int y;
    private final int z;
    private final TimeFrame timeFrame;

    /**
     * All fields are final. A frame passed to several tiles is shared, not copied.
     */
    public TileInfo(int x, int y, int z, TimeFrame timeFrame) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timeFrame = timeFrame;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public TimeFrame getTimeFrame() {
        return timeFrame;
    }

    @Override
    public String toString() {
        // Needs a non-null time frame.
        return "z=" + z + ", x=" + x + ", y=" + y + ", time=" + timeFrame.getTimeKey();
    }

    /** A time of the radar images: its timestamp (ms) and the key the server names it by. */
    public static class TimeFrame {
        private final long timestamp;
        private final String timeKey;

        public TimeFrame(long timestamp, String timeKey) {
            this.timestamp = timestamp;
            this.timeKey = timeKey;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTimeKey() {
            return timeKey;
        }
    }
}
