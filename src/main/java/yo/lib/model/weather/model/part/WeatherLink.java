package yo.lib.model.weather.model.part;

/**
 * Link to the provider's page for the weather.
 */
public class WeatherLink {
    private final String myUrl;

    /**
     * Without an argument the URL is null, so getUrl callers must be ready for null.
     */
    public WeatherLink() {
        this(null);
    }

    public WeatherLink(String url) {
        myUrl = url;
    }

    public String getUrl() {
        return myUrl;
    }
}
