package com.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;
import rs.lib.net.HttpClients;

/**
 * Stand-in for Fast Android Networking (not served): a(url) starts a GET request, a(executor) sets
 * where it runs, a() builds it, a(listener) loads the body as a bitmap through OkHttp and
 * BitmapFactory and calls the listener there.
 */
public class a_2 {
    private final String url;
    private Executor executor = Runnable::run;

    private a_2(String url) {
        this.url = url;
    }

    public static a_2 a(String url) {
        return new a_2(url);
    }

    public a_2 a(Executor executor) {
        this.executor = executor;
        return this;
    }

    public a_2 a() {
        return this;
    }

    public void a(com.a.g.b_2 listener) {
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
                listener.a(bitmap);
            } else {
                listener.a(new com.a.d.a_2(code));
            }
        });
    }
}
