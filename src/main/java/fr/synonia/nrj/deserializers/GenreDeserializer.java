/*
 * Turns one genre JSON object into a Genre. The id, label, picture and color keys are copied as
 * strings only when present, and each entry of webradios_list becomes a GenreRadio. Absent keys
 * leave the Genre's defaults untouched.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.GenreRadio;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GenreDeserializer implements JsonDeserializer<Genre> {
    @Override
    public Genre deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Genre genre = new Genre();

        // The element must be a JSON object; an array or primitive fails this cast with
        // ClassCastException.
        JsonObject data = (JsonObject) json;

        if (data.has("id")) genre.setId(data.get("id").getAsString());
        if (data.has("label")) genre.setName(data.get("label").getAsString());
        if (data.has("picture")) genre.setImage(data.get("picture").getAsString());
        if (data.has("color")) genre.setColor(data.get("color").getAsString());

        if (data.has("webradios_list")) {
            JsonArray jsonArray = data.get("webradios_list").getAsJsonArray();
            ArrayList<GenreRadio> radios = new ArrayList<>();

            // Each entry must be an object holding both webradio, read as an int, and logo; e.g.
            // {webradio: 12, logo: "a.png"} yields GenreRadio(12, "a.png"). A missing key makes
            // get return null, and the read then throws.
            for (JsonElement jsonElement : jsonArray) {
                radios.add(new GenreRadio(jsonElement.getAsJsonObject().get("webradio").getAsInt(),
                        jsonElement.getAsJsonObject().get("logo").getAsString()));
            }

            genre.setHighlightWebRadios(radios);
        }

        return genre;
    }
}
