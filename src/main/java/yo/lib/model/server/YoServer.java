package yo.lib.model.server;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.net.HttpClients;
import yo.app.R;
import yo.host.settings.Settings;
import yo.lib.model.weather.WeatherRequest;

/**
 * The weather server. Its URL is the setting "weather_server_url"; weather of a request is
 * GET {url}weather/{location}/{request}?provider={provider}, answered with weather JSON.
 */
public class YoServer {
    private static YoServer ourInstance;
    private final Context myContext;

    public YoServer(Context context) {
        myContext = context;
        // The last server constructed is the one geti returns.
        ourInstance = this;
    }

    /** The server, null before the app has created it. */
    public static YoServer geti() {
        return ourInstance;
    }

    public String getUrl() {
        return Settings.getString(myContext, R.string.weather_server_url);
    }

    /** Downloads the weather JSON of the request; blocks, so call it off the main thread. */
    public JSONObject requestWeather(WeatherRequest request) throws IOException, JSONException {
        // HttpUrl.get throws IllegalArgumentException when the setting is not an http or https
        // URL; addPathSegment encodes each id, so a slash inside an id stays in its segment.
        HttpUrl.Builder url = HttpUrl.get(getUrl()).newBuilder()
                .addPathSegment("weather")
                .addPathSegment(request.getLocationId())
                .addPathSegment(request.getRequestId())
                .addQueryParameter("provider", request.resolveServerProviderId());
        if (request.ignoreServerCache) {
            url.addQueryParameter("nocache", "1");
        }
        // try-with-resources closes the response, also when the status check below throws.
        try (Response response = HttpClients.getClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url.build());
            }
            // A body that is not JSON throws JSONException to the caller.
            return new JSONObject(response.body().string());
        }
    }
}
