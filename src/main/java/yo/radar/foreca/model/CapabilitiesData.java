/*
 * Holds the parsed capabilities reply, and findImageById looks up an image by id, giving null when
 * the list is missing or no id matches.
 */
package yo.radar.foreca.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CapabilitiesData {
    @SerializedName("images")
    public List<ImageData> images;

    public ImageData findImageById(int id) {
        if(images == null) return null;
        for(ImageData imageData: images) {
            if(imageData.id == id) return imageData;
        }
        return null;
    }
}
