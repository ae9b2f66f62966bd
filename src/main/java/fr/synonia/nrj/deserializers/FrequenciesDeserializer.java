/*
 * Reads the root object's frequencies array into a new list of Frequency and stores it on a fresh
 * Frequencies model. Without that key the model keeps its default, and an empty array gives an
 * empty list. Each element is turned into text and mapped by a new Gson with no registered
 * adapters, so its fields are filled reflectively from the element itself.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.Frequency;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FrequenciesDeserializer implements JsonDeserializer<Frequencies> {

    @Override
    public Frequencies deserialize(JsonElement json, Type typeOFT, JsonDeserializationContext context) throws JsonParseException {
        Frequencies model = new Frequencies();
        JsonObject object = (JsonObject) json;

        if (object.has("frequencies")) {
            JsonArray frequenciesArray = object.get("frequencies").getAsJsonArray();
            ArrayList<Frequency> frequencies = new ArrayList<>();
            for (JsonElement element : frequenciesArray) {
                Frequency frequency = new Gson().fromJson(element.toString(), Frequency.class);
                frequencies.add(frequency);
            }
            model.setFrequencies(frequencies);
        }
        return model;
    }
}
