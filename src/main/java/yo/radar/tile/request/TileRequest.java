/*
 * Base for tile loads. Subclasses implement execute, and the shared pool from getExecutor, the
 * data, success and finished fields, and the listener carry the result back to whoever set the
 * listener.
 */
package yo.radar.tile.request;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import yo.radar.tile.TileInfo;

/**
 * Loads one tile's image bytes on the shared executor, then tells its listener.
 */
public abstract class TileRequest extends TileStats {
    /**
     * One pool of four threads for every request of every subclass, so at most four tasks run on
     * it at once and the rest wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public final TileInfo tile;
    public Listener listener;
    /**
     * These fields are volatile so that a value written on one thread, such as a pool thread, is
     * seen by a reader on another.
     */
    private volatile byte[] data;
    private volatile boolean success;
    private volatile boolean finished;

    public interface Listener {
        void onFinish(TileRequest request);
    }

    public TileRequest(TileInfo tile) {
        this.tile = tile;
    }

    public abstract void execute();

    public Executor getExecutor() {
        return executor;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String describe() {
        return getClass().getSimpleName() + "(" + tile + ", finished=" + finished + ", success=" + success + ")";
    }
}
