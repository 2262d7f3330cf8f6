package yo.radar.foreca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Access token of the radar tile server; expiresIn is in seconds from receivedTime.
 */
public class ForecaToken {
    @SerializedName("access_token")
    private String accessToken;
    /**
     * An expires_in of 3600 means the token runs out an hour after receivedTime.
     */
    @SerializedName("expires_in")
    public long expiresIn;
    /**
     * Transient, so Gson neither reads nor writes these; they are filled in after parsing, not
     * from the JSON.
     */
    public transient long receivedTime;
    private transient String authorization;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
