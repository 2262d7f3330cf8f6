/*
 * Retrofit declarations for the tile server. A token request sends user and password as query
 * parameters, while the capabilities and tile requests each take the Authorization header; a tile
 * comes back as the raw response body.
 */
package yo.radar.foreca.client;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import yo.radar.foreca.model.CapabilitiesData;
import yo.radar.foreca.model.ForecaToken;

/**
 * The radar tile server's API.
 */
public interface ForecaApi {
    @GET("authorize/token")
    Call<ForecaToken> requestToken(@Query("user") String user, @Query("password") String password);

    @GET("api/v1/capabilities")
    Call<CapabilitiesData> requestCapabilities(@Header("Authorization") String authorization);

    @GET("api/v1/image/tile/{z}/{x}/{y}/{time}/{id}")
    Call<ResponseBody> requestTile(@Path("z") int z, @Path("x") int x, @Path("y") int y, @Path("time") String time,
                                   @Path("id") int imageId, @Header("Authorization") String authorization);
}
