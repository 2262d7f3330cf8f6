/*
 * Holds the geographic bounds (latitude and longitude limits) and the zoom range of one image set,
 * mapped by Gson from the capabilities JSON.
 */
package yo.radar.foreca.model;

import com.google.gson.annotations.SerializedName;

public class Extent {
    @SerializedName("minLat")
    public double minLat;
    @SerializedName("maxLat")
    public double maxLat;
    @SerializedName("minLon")
    public double minLon;
    @SerializedName("maxLon")
    public double maxLon;
    @SerializedName("minZoom")
    public int minZoom;
    @SerializedName("maxZoom")
    public int maxZoom;
}
