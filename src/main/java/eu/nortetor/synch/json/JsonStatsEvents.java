/*
 * Writes a StatsEvents as a flat JSON object with six members. The event date is first converted
 * by a separate Gson that uses the JsonDate adapter. The JSON text that Gson returns is stored as
 * a string property, so the date travels as a string holding serialized JSON rather than as a
 * nested value.
 */
package eu.nortetor.synch.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.nortetor.db.model.StatsEvents;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonStatsEvents implements JsonSerializer<StatsEvents> {

    private Gson mDateSerializer = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(java.util.Date.class, new JsonDate()).create();

    @Override
    public JsonElement serialize(StatsEvents statsEvents, Type type, JsonSerializationContext context) {

        JsonObject json = new JsonObject();
        json.addProperty("idEvent", statsEvents.getIdEvent());
        json.addProperty("applicationName", statsEvents.getApplicationName());
        json.addProperty("userTransId", statsEvents.getUserTransId());
        json.addProperty("eventDate", mDateSerializer.toJson(statsEvents.getEventDate(), Date.class));
        json.addProperty("eventName", statsEvents.getEventName());
        json.addProperty("eventGroup", statsEvents.getEventGroup());
        return json;
    }
}
