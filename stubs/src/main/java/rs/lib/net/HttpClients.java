package rs.lib.net;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the maker's library rs.lib: the shared OkHttp client.
 */
public class HttpClients {
    private static OkHttpClient ourClient;

    public static synchronized OkHttpClient getClient() {
        if (ourClient == null) {
            ourClient = new OkHttpClient();
        }
        return ourClient;
    }
}
