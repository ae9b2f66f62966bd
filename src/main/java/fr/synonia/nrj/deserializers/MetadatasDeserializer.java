/*
 * Builds a Playlist from a JSON object by copying the optional header fields and appending one
 * Metadata per non-null entry of the items array, in array order.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;

import java.lang.reflect.Type;

/**
 * Deserialize Json to Playlist object
 */
public class MetadatasDeserializer implements JsonDeserializer<Playlist> {
    /**
     * Header fields are copied only when present. The payload spells the keys "id_playlst",
     * "update_tm", "react_url" and "itms".
     */
    @Override
    public Playlist deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Playlist playlist = new Playlist();

        // Expects a JSON object; any other element kind fails the cast.
        JsonObject data = (JsonObject) json;

        if (data.has("id_playlst")) playlist.setId(data.get("id_playlst").getAsInt());
        if (data.has("update_tm")) playlist.setUpdateTM(data.get("update_tm").getAsLong());
        if (data.has("media_mask")) playlist.setMediaMask(data.get("media_mask").getAsInt());
        if (data.has("react_url")) playlist.setReactUrl(data.get("react_url").getAsString());

        if (data.has("itms")) {
            // Null entries are skipped, so an array [item, null, item] adds two Metadata. Each
            // item is read by a new default Gson rather than the context, so adapters registered
            // on the calling Gson are not applied to Metadata.
            for (JsonElement metadataElement : data.get("itms").getAsJsonArray()) {
                if (!metadataElement.isJsonNull()) {
                    Metadata metadata = new Gson().fromJson(metadataElement, Metadata.class);
                    playlist.getMetadatas().add(metadata);
                }
            }
        }

        return playlist;
    }
}
