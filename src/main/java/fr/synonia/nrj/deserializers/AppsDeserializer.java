/*
 * Maps one entry of the other-apps list to an App: label to name, id to id, picture to icon, and
 * the nested android object's scheme and url_store. Top-level keys are read only when present, but
 * inside android both scheme and url_store are required. The id is read as a string, so a numeric
 * 42 becomes "42".
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.App;

import java.lang.reflect.Type;

public class AppsDeserializer implements JsonDeserializer<App> {

    @Override
    public App deserialize(JsonElement json, Type typeOFT, JsonDeserializationContext context) throws JsonParseException {
        App model = new App();
        JsonObject object = (JsonObject) json;

        if (object.has("label")) {
            model.setName(object.get("label").getAsString());
        }
        if (object.has("id")) {
            model.setId(object.get("id").getAsString());
        }
        if (object.has("picture")) {
            model.setIcon(object.get("picture").getAsString());
        }
        if (object.has("android")) {
            JsonObject androidObject = object.get("android").getAsJsonObject();
            model.setScheme(androidObject.get("scheme").getAsString());
            model.setUrl(androidObject.get("url_store").getAsString());
        }
        return model;
    }
}
