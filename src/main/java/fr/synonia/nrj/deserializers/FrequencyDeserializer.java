/*
 * Unwraps a Frequency from the object's data member, mapping it reflectively with a fresh Gson
 * that has no registered adapters. An object without data yields null, and a root that is not an
 * object fails the cast.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.Frequency;

import java.lang.reflect.Type;

public class FrequencyDeserializer implements JsonDeserializer<Frequency> {

    @Override
    public Frequency deserialize(JsonElement json, Type typeOFT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject object = (JsonObject) json;

        return (object.has("data")) ? new Gson().fromJson(object.get("data").toString(), Frequency.class) : null;
    }
}
