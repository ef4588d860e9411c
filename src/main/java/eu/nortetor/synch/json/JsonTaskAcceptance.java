/*
 * Serializes a TaskAcceptance as a JSON object with the single member idConfirmationTask. Nothing
 * else from the acceptance is written, and no reading direction is provided.
 */
package eu.nortetor.synch.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.nortetor.library.model.TaskAcceptance;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;

public class JsonTaskAcceptance implements JsonSerializer<TaskAcceptance> {

    private Gson serializer = Constants.gsonDateSerializer();

    @Override
    public JsonElement serialize(TaskAcceptance task, Type type,
            JsonSerializationContext context) {

        JsonObject json = new JsonObject();
        json.addProperty("idConfirmationTask", task.getIdConfirmationTask());
        return json;

    }

}
