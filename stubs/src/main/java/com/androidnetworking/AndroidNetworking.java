package com.androidnetworking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import rs.lib.net.HttpClients;

/**
 * Stand-in for Fast Android Networking (not served): get(url) starts a GET request, setExecutor
 * sets where it runs, build() builds it, getAsBitmap(listener) loads the body as a bitmap through
 * OkHttp and BitmapFactory and calls the listener there.
 */
public class AndroidNetworking {
    private final String url;
    /**
     * Runs the request on the calling thread before getAsBitmap returns, unlike Fast Android
     * Networking, which loads in the background.
     */
    private Executor executor = Runnable::run;

    private AndroidNetworking(String url) {
        this.url = url;
    }

    public static AndroidNetworking get(String url) {
        return new AndroidNetworking(url);
    }

    public AndroidNetworking setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public AndroidNetworking build() {
        return this;
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        executor.execute(() -> {
            int code = 0;
            Bitmap bitmap = null;
            try (Response response = HttpClients.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                code = response.code();
                if (response.isSuccessful()) {
                    byte[] bytes = response.body().bytes();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                android.util.Log.w("AndroidNetworking", url + ": " + e);
            }
            if (bitmap != null) {
                listener.onResponse(bitmap);
            } else {
                listener.onError(new ANError(code));
            }
        });
    }
}
