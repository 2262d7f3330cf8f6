/*
 * Wraps the Foreca HTTP API through Retrofit: it gets and renews a bearer token, fetches the
 * capabilities list, and downloads tile images for a given time. Token state is guarded by this
 * object's monitor, which authenticate holds too, so getCapabilities and getTile can be called
 * from several threads. Each public fetch first makes sure a token exists, then reads it under the
 * lock and makes the call with that copy. A 401 reply drops the token and authenticates again, so
 * the next call uses the new one. Both shared date formatters are locked around each use.
 */
package yo.radar.foreca.client;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import rs.lib.LibContext;
import rs.lib.net.HttpClients;
import rs.lib.util.Asserts;

import yo.lib.utils.IoUtils;
import yo.radar.foreca.model.CapabilitiesData;
import yo.radar.foreca.model.ForecaToken;
import yo.radar.tile.TileServerConfig;
import yo.radar.util.DebugLog;
import yo.skyeraser.util.StreamUtils;

public class ForecaWebClient {
    /**
     * Retrofit proxy built once in the constructor; all requests go through it.
     */
    private final ForecaApi api;
    /**
     * Null until authenticate succeeds, and reset to null on a 401 or when found expired.
     */
    private ForecaToken token;
    private Context context;
    private boolean offlineMode = false;
    /**
     * When set, getTile returns null for every second request to exercise error handling.
     */
    private boolean errorSimulation = false;
    private AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Shared formatter for request times in UTC ISO form, also used to parse TimesData;
     * SimpleDateFormat is not thread-safe, so each use locks it.
     */
    public static final SimpleDateFormat dateFormat;
    
    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("en"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * Used only in getTile to check the request time; locked around each use like dateFormat.
     */
    private static final SimpleDateFormat timeFormat;

    static {
        timeFormat = new SimpleDateFormat("HH:mm:ss", new Locale("en"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public ForecaWebClient() {
        // Base URL comes from TileServerConfig, JSON bodies are parsed by Gson, and the shared
        // OkHttp client from HttpClients carries the calls.
        api = new Retrofit.Builder()
                .baseUrl(TileServerConfig.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClients.getClient())
                .build()
                .create(ForecaApi.class);
        context = LibContext.getInstance().getContext();
    }

    public CapabilitiesData getCapabilities() {
        ForecaToken current;
        // Checked and read under the lock, so another thread can't drop the token in between.
        synchronized (this) {
            if(token == null) {
                if(!authenticate()) return null;
            }
            current = token;
        }
        // The token is obtained even in offline mode; only then does the bundled asset file stand
        // in for the network reply.
        if(offlineMode) return loadCapabilitiesFromAssets();
        
        // The call is made outside the lock with the token copied above, so a concurrent reset
        // does not affect this request.
        Call<CapabilitiesData> call = api.requestCapabilities(current.getAuthorization());
        DebugLog.debug("YoRadar::ForecaWebClient", "getCapabilities: %s", call.request().url());
        try {
            Response<CapabilitiesData> response = call.execute();
            logDownloadEvent("caps");
            if(response == null) {
                DebugLog.error("YoRadar::ForecaWebClient", "getCapabilities: resp null");
                return null;
            }
            DebugLog.debug("YoRadar::ForecaWebClient", "getCapabilities: resp code=%d", response.code());
            if(response.isSuccessful()) {
                return response.body();
            }

            // A 401 drops the rejected token and fetches a new one for the next call; this call
            // still returns null.
            if(response.code() == 401) {
                synchronized (this) {
                    token = null;
                    authenticate();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the bundled capabilities JSON from the app assets and parses it with Gson; any
     * IOException yields null, and the stream is closed in every case.
     */
    private CapabilitiesData loadCapabilitiesFromAssets() {
        InputStream is = null;
        byte[] data;
        String json;
        try {
            is = context.getAssets().open("radar/capabilities_response.json");
            data = StreamUtils.readBytes(is);
            json = new String(data);
            return new Gson().fromJson(json, CapabilitiesData.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(is);
        }
        return null;
    }

    /**
     * Returns the tile bytes on success, an empty array when the server answers 400, and null on
     * any other failure. The timestamp is in milliseconds and is sent as a UTC string in
     * dateFormat's form; imageId selects which image set the tile comes from.
     */
    public byte[] getTile(int x, int y, int z, int imageId, long timeStamp) {
        ForecaToken current;
        synchronized (this) {
            // A held token is used without checking its age here; the expiry check in isTokenValid
            // runs only inside authenticate.
            if(token == null) {
                if(!authenticate()) return null;
            }
            current = token;
        }

        Date date = new Date(timeStamp);
        String requestTimeString;
        synchronized (dateFormat) {
            requestTimeString = dateFormat.format(date);
        }
        Call<ResponseBody> call = api.requestTile(z, x, y, requestTimeString, imageId, current.getAuthorization());
        DebugLog.debug("YoRadar::ForecaWebClient", "getTile: %s", call.request().url());

        // lets generate errors each second request, for error handling debugging
        if (errorSimulation) {
            // The call has been built but is never executed for these simulated failures.
            if (requestCounter.incrementAndGet() % 2 == 0) {
                return null;
            }
        }

        // check the time format
        String timeString;
        synchronized (timeFormat) {
            timeString = timeFormat.format(date);
        }
        // A well-formed UTC time such as "14:05:00" has eight characters; any other length is
        // logged to Crashlytics along with the formatted string, and the tile is skipped.
        boolean patternCorrect = timeString.length() == 8;
        Asserts.assertTrue(patternCorrect, "Tile request time format incorrect");
        if (!patternCorrect) {
            Crashlytics.setString("requestTimeString", timeString);
            Crashlytics.logException(new IllegalArgumentException("Tile request time format incorrect"));
            return null;
        }

        try {
            Response<ResponseBody> response = call.execute();
            logDownloadEvent("tile");
            String message = String.format("x=%d, y=%d, z=%d, id=%d %s", x, y, z, imageId, requestTimeString);
            if(response == null) {
                DebugLog.error("YoRadar::ForecaWebClient", "requestTile: %s resp null", message);
                return null;
            }
            if(response.isSuccessful()) {
                return response.body().bytes();
            }
            DebugLog.debug("YoRadar::ForecaWebClient", "requestTile: resp code=%d for %s", response.code(), message);
            if(response.code() == 400) {
                // we just have no data, do empty tile
                return new byte[0];
            }
            // After the re-authentication the code falls through to log the error body and return
            // null.
            if(response.code() == 401) {
                synchronized (this) {
                    token = null;
                    authenticate();
                }
            }
            DebugLog.debug("YoRadar::ForecaWebClient", "requestTile: error=%s", response.errorBody().string());

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true at once if the held token is still valid; otherwise it drops the token and
     * requests a new one with the configured user and password. Being synchronized, it shares a
     * monitor with the token blocks in the fetch methods.
     */
    public synchronized boolean authenticate() {
        if(token != null) {
            if(isTokenValid()) return true;

            // token is obsolete now
            token = null;
        }

        Call<ForecaToken> call = api.requestToken(TileServerConfig.getInstance().getUser(), TileServerConfig.getInstance().getPassword());
        try {
            HttpUrl httpUrl = call.request().url();
            // Only scheme, host and path are logged, so the port and query string of the request
            // URL stay out of the log.
            StringBuilder buf = new StringBuilder();
            buf.append(httpUrl.scheme()).append("://").append(httpUrl.host());
            for(int i = 0; i < httpUrl.pathSize(); i++) {
                buf.append("/");
                buf.append(httpUrl.pathSegments().get(i));
            }
            DebugLog.debug("YoRadar::ForecaWebClient", "authenticate: %s", buf.toString());

            Response<ForecaToken> response = call.execute();
            logDownloadEvent("auth");
            if(response == null) {
                DebugLog.error("YoRadar::ForecaWebClient", "authenticate: resp null");
                return false;
            }
            DebugLog.debug("YoRadar::ForecaWebClient", "authenticate: resp code=%d", response.code());
            if(response.isSuccessful()) {
                ForecaToken newToken = response.body();
                // The receive time is stamped locally so isTokenValid can compare elapsed time
                // against expiresIn.
                newToken.receivedTime = System.currentTimeMillis();
                // Prebuilds the Authorization header value that getCapabilities and getTile send.
                newToken.setAuthorization("Bearer " + newToken.getAccessToken());
                token = newToken;
                return true;
            }
            DebugLog.error("YoRadar::ForecaWebClient", "authenticate: error");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires a non-null token. Elapsed milliseconds are turned into whole seconds and compared
     * with expiresIn; for example, a token received 3,000,000 ms ago (3000 s) with expiresIn 3600
     * is still valid.
     */
    private boolean isTokenValid() {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - token.receivedTime;
        boolean active = TimeUnit.MILLISECONDS.toSeconds(delta) < token.expiresIn;
        return active;
    }

    /**
     * Records one "radar_foreca" analytics event with action "download" for each auth,
     * capabilities and tile request.
     */
    private void logDownloadEvent(String what) {
        Bundle params = new Bundle();
        params.putString("action", "download");
        LibContext.getInstance().analytics.logEvent("radar_foreca", params);
    }

}
