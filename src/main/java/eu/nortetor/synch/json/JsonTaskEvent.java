/*
 * Converts task events to and from the JSON used for synchronisation, as a Gson adapter for
 * TaskEvent. Writing flattens the event, adding ids taken from its linked task, order and user.
 * Reading rebuilds the event key by key and loads the task and user from the database by id. Dates
 * in both directions go through one date-aware Gson held per instance, so a date is written and
 * read with the same format. Reading returns null for a non-object input, an empty event type or
 * an exception while reading a value, while a failed database lookup only leaves that link unset.
 */
package eu.nortetor.synch.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;

public class JsonTaskEvent implements JsonDeserializer<TaskEvent>, JsonSerializer<TaskEvent> {

	/**
	 * Date-aware Gson from Constants, used only for Date values: each date is turned into JSON
	 * text and stored as a string property, and is parsed back from the element on read.
	 */
	private Gson serializer = Constants.gsonDateSerializer();

	public JsonTaskEvent() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object,
	 * java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(TaskEvent taskEvent, Type type,
			JsonSerializationContext context) {

		JsonObject json = new JsonObject();

		json.addProperty("idTaskEvent", taskEvent.getIdTaskEvent());
		json.addProperty("idTask", taskEvent.getIdTask());
		// idOrder, idOffice and currentStatus are not fields of the event itself: they are read
		// through the linked task, its order and the event's user.
		json.addProperty("idOrder", taskEvent.getTask().getOrder().getIdOrder());
		json.addProperty("idOffice", taskEvent.getTransUser().getNoOffice());
		json.addProperty("currentStatus", taskEvent.getTask().getStatus());
		json.addProperty("eventTime", serializer.toJson(taskEvent.getEventTime(), Date.class));
		json.addProperty("userButtonPressTime", serializer.toJson(taskEvent.getUserButtonPressTime(), Date.class));
		json.addProperty("serverSaveTime", serializer.toJson(taskEvent.getServerSaveTime(), Date.class));
		json.addProperty("delay", taskEvent.getDelay());
		json.addProperty("description", taskEvent.getDescription());
		json.addProperty("idTransUser", taskEvent.getTransUser().getIdTransUser());
		json.addProperty("callRequest", taskEvent.getCallRequest());
		json.addProperty("eventType", taskEvent.getEventType());
		json.addProperty("idVehicle", taskEvent.getVehicleId());
		json.addProperty("latitude", taskEvent.getLatitude());
		json.addProperty("longitude", taskEvent.getLongitude());
		// The confirmation task id is added only when the event has a task; without one the key is
		// left out rather than written as null.
		if (taskEvent.getTask() != null ) {
			json.addProperty("idConfirmationTask", taskEvent.getTask().getIdConfirmationTask());
		}
		return json;
	}

	/* (non-Javadoc)
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public TaskEvent deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {

		TaskEvent taskEventResult = new TaskEvent();

		// A non-object element (array, primitive or JSON null) yields null, not an empty event.
		if (!json.isJsonObject()) {
			taskEventResult  = null;
		} else {
			try {
				JsonObject object = json.getAsJsonObject();

				// Unlike the later keys, a JSON null here is not skipped: getAsInt then throws,
				// the catch below prints it and the whole event comes back as null.
				if (object.has("idTaskEvent")) {
					taskEventResult.setIdTaskEvent(object.get("idTaskEvent").getAsInt());
				}

				if (object.has("idTask") && !object.get("idTask").isJsonNull()) {
					Task task;
					// The task is fetched through the task DAO by id; a SQLException is only
					// printed, the task stays unset and reading goes on with the other keys.
					try {
						task = DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao()
								.queryForId(object.get("idTask").getAsInt());
						taskEventResult.setTask(task);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (object.has("serverSaveTime") && !object.get("serverSaveTime").isJsonNull()) {
					taskEventResult.setServerSaveTime(serializer.fromJson(object.get("serverSaveTime"), Date.class));

				}
				if (object.has("eventTime") && !object.get("eventTime").isJsonNull()) {
					taskEventResult.setEventTime(serializer.fromJson(object.get("eventTime"), Date.class));
				}
				if (object.has("eventType") && !object.get("eventType").isJsonNull()) {
					// An empty event type makes the whole event invalid
					if (object.get("eventType").getAsString().equals("")) {
						return null;
					}
					taskEventResult.setEventType(object.get("eventType").getAsString());
				}
				if (object.has("userButtonPressTime") && !object.get("userButtonPressTime").isJsonNull()) {
					taskEventResult.setUserButtonPressTime(serializer.fromJson(object.get("userButtonPressTime"), Date.class));
				}
				if (object.has("delay") && !object.get("delay").isJsonNull()) {
					taskEventResult.setDelay(object.get("delay").getAsInt());
				}
				if (object.has("description") && !object.get("description").isJsonNull()) {
					taskEventResult.setDescription(object.get("description").getAsString());
				}
				// The user follows the same pattern as the task: it comes from the database, and a
				// failed query leaves it unset without stopping the read.
				if (object.has("idTransUser") && !object.get("idTransUser").isJsonNull()) {
					TransUser transUser;
					try {
						transUser = DatabaseManager.getInstance().getDBNorteTorHelper().getTransUserDao()
								.queryForId(object.get("idTransUser").getAsInt());
						taskEventResult.setTransUser(transUser);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
                if (object.has("callRequest") && !object.get("callRequest").isJsonNull()) {
                    taskEventResult.setCallRequest(object.get("callRequest").getAsInt());
                }
                if (object.has("latitude") && !object.get("latitude").isJsonNull()) {
                    taskEventResult.setLatitude(object.get("latitude").getAsDouble());
                }
                if (object.has("longitude") && !object.get("longitude").isJsonNull()) {
                    taskEventResult.setLongitude(object.get("longitude").getAsDouble());
                }
				// This must run after idTask is handled: with a loaded task the confirmation id is
				// written into that task object, otherwise a new Task holding only the
				// confirmation id is attached, e.g. {"idConfirmationTask": 7} with no idTask gives
				// an event whose task has only idConfirmationTask 7.
				if (object.has("idConfirmationTask") && !object.get("idConfirmationTask").isJsonNull()) {
					int idConfirmationTask = object.get("idConfirmationTask").getAsInt();
					if (taskEventResult.getTask() != null) {
						taskEventResult.getTask().setIdConfirmationTask(idConfirmationTask);
					} else {
						Task task = new Task();
						task.setIdConfirmationTask(idConfirmationTask);
						taskEventResult.setTask(task);
					}

				}

			} catch (Exception e) {
				// Any other read error, such as a wrong value type, is printed, and null is
				// returned rather than a partly filled event.
				e.printStackTrace();
				taskEventResult = null;
			}
		}

		return taskEventResult;
	}

}
