/*
 * Gson adapter that reads JSON declared as T into the concrete class passed to the constructor, so
 * interface-typed fields can be deserialized, and writes every such value as an empty JSON object.
 */
package io.didomi.sdk.remote;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GSONInterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    private Class type;

    public GSONInterfaceAdapter(Class type) {
        this.type = type;
    }

    @Override
    public JsonElement serialize(T object, Type interfaceType, JsonSerializationContext context) {
        // The object's contents are ignored, so any value serializes to an empty JSON object.
        return new JsonObject();
    }

    @Override
    public T deserialize(JsonElement elem, Type interfaceType, JsonDeserializationContext context) throws JsonParseException {
        // The element must be a JSON object, since getAsJsonObject throws otherwise.
        return context.deserialize(elem.getAsJsonObject(), type);
    }
}
