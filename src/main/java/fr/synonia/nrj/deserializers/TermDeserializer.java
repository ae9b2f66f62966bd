/*
 * Builds a Term from a JSON object, copying label and url as strings only when each key is
 * present. An absent key leaves that Term field at its default, and a non-object element fails the
 * cast.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.Term;

import java.lang.reflect.Type;

/**
 * Deserialize Json to Term object
 */
public class TermDeserializer implements JsonDeserializer<Term> {
    @Override
    public Term deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Term term = new Term();

        JsonObject data = (JsonObject) json;

        if (data.has("label")) term.setLabel(data.get("label").getAsString());
        if (data.has("url")) term.setUrl(data.get("url").getAsString());

        return term;
    }
}
