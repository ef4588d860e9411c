/*
 * Converts Task objects to and from JSON for synchronisation. Serializing sends back only the
 * confirmation state of a task: its id, both confirmation times, the notes and the order id.
 * Deserializing fills a fresh Task from the full record, including its order, address fields with
 * diacritic-free search copies, coordinates, and task events parsed by the nested JsonTaskEvent.
 * Dates go through the shared Gson from Constants in both directions. A parsed object is flagged
 * as synchronised.
 */
package eu.nortetor.synch.json;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.library.TransUtility;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class JsonTask implements JsonDeserializer<Task>, JsonSerializer<Task> {

    private static final String PARAM_DATE = "date";
    private Gson serializer = Constants.gsonDateSerializer();
    private JsonTaskEvent taskEventSerializer;
    
    public JsonTask() {
        this.taskEventSerializer = new JsonTaskEvent();
    }
    
    @Override
    public JsonElement serialize(Task task, Type type,
            JsonSerializationContext context) {

        JsonObject json = new JsonObject();
        json.addProperty("idTask", task.getIdTask());
        // Each time is stored as the JSON text produced by the shared Gson and placed inside a
        // string property, not as a nested value.
        json.addProperty("userConfirmationTime", serializer.toJson(task.getUserConfirmationTime(), Date.class));
        json.addProperty("confirmationTime", serializer.toJson(task.getConfirmationTime(), Date.class));
        json.addProperty("confirmationNotes", task.getConfirmationNotes());
        // task.getOrder() must not be null here, or serialize throws NullPointerException.
        json.addProperty("idOrder", task.getOrder().getIdOrder());
        
        return json;
    }

    @Override
    public Task deserialize(JsonElement json, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        Task task = new Task();
        // Input that is not a JSON object returns a bare Task that is not flagged as synchronised.
        if(json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // idTask is required. object.get returns null for a missing key, so an object without
            // idTask throws NullPointerException, and a JSON null value throws as well.
            task.setIdTask(object.get("idTask").getAsInt());
            
            if(object.has("idOrder")) {
                JsonElement jsonOrder = object.get("idOrder");
                if(!jsonOrder.isJsonNull()) {
                    // idOrder may be either an embedded order object, which is parsed with the
                    // shared Gson, or a plain id, which is fetched through the order DAO.
                    if(jsonOrder.isJsonObject()) {
                        task.setOrder(serializer.fromJson(jsonOrder, Order.class));
                    }
                    else if (jsonOrder.isJsonPrimitive()){
                        try {
                            task.setOrder(
                                    DatabaseManager.getInstance().getDBNorteTorHelper()
                                                          .getOrderDao().queryForId(jsonOrder.getAsInt()));
                        } catch (SQLException e) {
                            Crashlytics.logException(e);
                            TransLogger.getLogger().e(e);
                        }
                    }
                }
            }
            
            if(object.has("taskType") && !object.get("taskType").isJsonNull()) {
                task.setTaskType(object.get("taskType").getAsString());
            }
            
            if(object.has("status") && !object.get("status").isJsonNull()) {
                task.setStatus(object.get("status").getAsString());
            }
            
            if(object.has("comment") && !object.get("comment").isJsonNull()) {
                task.setComment(object.get("comment").getAsString());
            }
            
            if(object.has("status") && !object.get("status").isJsonNull()) {
                task.setStatus(object.get("status").getAsString());
            }
            
            if(object.has("date") && !object.get("date").isJsonNull()) {
                // date, startTime and endTime are read directly as java.util.Date values. The
                // confirmation times are different: they sit inside a nested "date" member.
                task.setDate(serializer.fromJson(object.get("date"), Date.class));
            }

            if(object.has("startTime") && !object.get("startTime").isJsonNull()) {
                task.setStartTime(serializer.fromJson(object.get("startTime"), Date.class));
            }

            if(object.has("endTime") && !object.get("endTime").isJsonNull()) {
                task.setEndTime(serializer.fromJson(object.get("endTime"), Date.class));
            }

            // confirmationTime takes precedence over userConfirmationTime. Either one must be an
            // object whose "date" member holds the time, and both Task fields receive that same
            // value.
            if(object.has("confirmationTime") && !object.get("confirmationTime").isJsonNull()) {
                task.setConfirmationTime(
                    serializer.fromJson(object.get("confirmationTime").getAsJsonObject()
                    .get("date"), Date.class));
                task.setUserConfirmationTime(
                        serializer.fromJson(object.get("confirmationTime").getAsJsonObject()
                                .get("date"), Date.class));
            }
            else if(object.has("userConfirmationTime") && !object.get("userConfirmationTime").isJsonNull()) {
                task.setConfirmationTime(
                    serializer.fromJson(object.get("userConfirmationTime").getAsJsonObject()
                        .get("date"), Date.class));
                task.setUserConfirmationTime(
                        serializer.fromJson(object.get("userConfirmationTime").getAsJsonObject()
                                .get("date"), Date.class));
            }
            
            if(object.has("city") && !object.get("city").isJsonNull()) {
                task.setCity(object.get("city").getAsString());
                // The search copy comes from TransUtility.removeDiacritic applied to the same
                // string, so city, street and company name each keep the original text alongside a
                // searchable form.
                task.setCitySearch(TransUtility.removeDiacritic(
                        object.get("city").getAsString()));
            }
            
            if(object.has("country") && !object.get("country").isJsonNull()) {
                task.setCountry(object.get("country").getAsString());
            }
            
            if(object.has("street") && !object.get("street").isJsonNull()) {
                task.setStreet(object.get("street").getAsString());
                task.setStreetSearch(TransUtility.removeDiacritic(
                        object.get("street").getAsString()));
            }
            
            if(object.has("postCode") && !object.get("postCode").isJsonNull()) {
                task.setPostCode(object.get("postCode").getAsString());
            }
            
            if(object.has("number") && !object.get("number").isJsonNull()) {
                task.setNumber(object.get("number").getAsString());
            }
            
            if(object.has("lat") && !object.get("lat").isJsonNull()) {
                float lat = object.get("lat").getAsFloat();
                // Values beyond 100000 either way are taken as scaled by 100000. For example,
                // 5212345 becomes about 52.12345 and -512340 about -5.1234.
                if(Math.abs(lat) > 100000){
                    lat = (lat/100000);
                }
                task.setLat(lat);
            }
            
            if(object.has("lon") && !object.get("lon").isJsonNull()) {
                float lon = object.get("lon").getAsFloat();
                // This uses the same scaling as lat: 1912345 becomes about 19.12345, and a value
                // of exactly 100000 is left as it is.
                if(Math.abs(lon) > 100000){
                    lon = (lon/100000);
                }
                task.setLon(lon);
            }
            
            if(object.has("companyName") && !object.get("companyName").isJsonNull()) {
                task.setCompanyName(object.get("companyName").getAsString());
                task.setCompanyNameSearch(TransUtility.removeDiacritic(
                        object.get("companyName").getAsString()));
            }

            if(object.has("idConfirmationTask") && !object.get("idConfirmationTask").isJsonNull()) {
                task.setIdConfirmationTask(object.get("idConfirmationTask").getAsInt());
            }

            if(object.has("cmrPicturesCount") && !object.get("cmrPicturesCount").isJsonNull()) {
                task.setCMRPicturesCount(object.get("cmrPicturesCount").getAsInt());
            }

            if(object.has("addressNote") && !object.get("addressNote").isJsonNull()) {
                task.setAddressNote(object.get("addressNote").getAsString());
            }

            if(object.has("TaskEvents") && !object.get("TaskEvents").isJsonNull()) {
                // Keys are matched case-sensitively, so only "TaskEvents" written with capital T
                // and E is read.
                JsonArray objectArray = object.get("TaskEvents").getAsJsonArray();
                ArrayList<TaskEvent> taskEventsCollection = new ArrayList<TaskEvent>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull()){
                        // Null array items and null results from JsonTaskEvent are both skipped,
                        // and every event that is kept is linked back to this task.
                        TaskEvent te = taskEventSerializer.deserialize(o, TaskEvent.class, context);
                        if(te != null){
                            te.setTask(task);
                            taskEventsCollection.add(te);
                        }
                    }
                }
                task.setTaskEvents(taskEventsCollection);
            }

            // This is reached only for object input, so every Task parsed from a JSON object is
            // marked as synchronised, whichever fields it carried.
            task.setIsSynch(true);
        }
        return task;
    }

}
