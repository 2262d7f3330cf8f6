/*
 * Deprecated worker that does no work and completes with success as soon as it starts.
 */
package yo.host.worker;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

@Deprecated
public class RainCheckWorker extends ListenableWorker {
    public RainCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        // The resolver runs synchronously inside getFuture, so the returned future is already
        // done; the worker itself serves as the debug tag.
        return CallbackToFutureAdapter.getFuture(completer -> {
            completer.set(Result.success());
            return this;
        });
    }
}
