/*
 * Converts a TaskPicture to and from JSON for synchronisation. Writing emits idTaskPicture, idTask
 * and idPicture at top level, with nested "picture" and "task" objects, and skips the task and
 * order parts when they are absent. Reading always builds a new TaskPicture and resolves its task
 * and its picture each in two steps: first from the JSON itself or a database lookup, then a
 * database fallback by id. Lookup failures are sent to Crashlytics and printed, leaving that link
 * unset.
 */
package eu.nortetor.synch.json;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.sql.SQLException;

public class JsonTaskPicture implements
		JsonDeserializer<TaskPicture>, JsonSerializer<TaskPicture> {

	/** The name of the object within the json for Task data */
	private static final String TASK_OBJECT_NAME = "task";
	/** The name of the object within the json for Picture data */
	private static final String PICTURE_OBJECT_NAME = "picture";


	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object,
	 * java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(TaskPicture taskPicture, Type type,
			JsonSerializationContext context) {

		JsonObject object = new JsonObject();

		// With no picture nothing is written and the result is the empty object {}.
		if (taskPicture.getPicture() != null){

			JsonObject picIO = new JsonObject();
			JsonObject taskO = new JsonObject();
			Picture picture = taskPicture.getPicture();

			object.addProperty("idTaskPicture",taskPicture.getIdTaskPicture());
			if (taskPicture.getTask() != null) {
				object.addProperty("idTask", taskPicture.getTask().getIdTask());
				taskO.addProperty("idTask", taskPicture.getTask().getIdTask());
				if (taskPicture.getTask().getOrder() != null){
					taskO.addProperty("idOrder", taskPicture.getTask().getOrder().getIdOrder());
				}
			}

			object.addProperty("idPicture",picture.getIdPicture());

			// Now the object
			picIO.addProperty("idPicture", picture.getIdPicture());
			picIO.addProperty("name", picture.getName());
			picIO.addProperty("path", picture.getPath());
            picIO.addProperty("mongoId", picture.getMongoId());

			object.add(PICTURE_OBJECT_NAME, picIO);
			// The "task" object is added even when the task is null, then as {}; with a task but
			// no order it holds only idTask.
			object.add(TASK_OBJECT_NAME, taskO);
		}

		return object;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement,
	 * java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public TaskPicture deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		// Created before the type check, so a non-object input returns an empty TaskPicture rather
		// than null.
		TaskPicture taskPicture = new TaskPicture();

		if (json.isJsonObject()) {
			JsonObject pO = json.getAsJsonObject();

			if (pO.has("idTaskPicture")) {
				// A JSON null here is not skipped: getAsInt throws and the exception leaves
				// deserialize.
				taskPicture.setIdTaskPicture(pO.get("idTaskPicture").getAsInt());
			}

			// When idTask is present and no task is set yet, the task is loaded by id from the
			// database; the nested "task" object is read only in the other case.
			if (taskPicture.getTask() == null && pO.has("idTask")) {
				JsonElement task = pO.get("idTask");
				if (!task.isJsonNull()) {
					try {
						taskPicture.setTask(DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().queryForId(task.getAsInt()));
					} catch (SQLException e) {
						Crashlytics.logException(e);
						e.printStackTrace();
					}
				}
			} else if (pO.has(TASK_OBJECT_NAME)){
				JsonElement task = pO.get(TASK_OBJECT_NAME);
				if ((!task.isJsonNull()) && (task.isJsonObject())) {
					taskPicture.setTask(Constants.gsonSerializer().fromJson(task, Task.class));
				}
			}
			
			// If the task is still unset after the steps above, for example when the first lookup
			// by idTask failed or found nothing, the lookup by idTask is tried again.
			if (taskPicture.getTask() == null){
				if (pO.has("idTask")) {
					JsonElement task = pO.get("idTask");
					if (!task.isJsonNull()) {
						try {
							taskPicture.setTask(DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().queryForId(task.getAsInt()));
						} catch (SQLException e) {
							Crashlytics.logException(e);
							e.printStackTrace();
						}
					}
				}				
			}
			
			// Picture resolution mirrors the task: a nested "picture" object is mapped with the
			// general Gson from Constants, and only when that gives no picture is it loaded by
			// idPicture from the database.
			if (pO.has(PICTURE_OBJECT_NAME)){							
				JsonElement pic = pO.get(PICTURE_OBJECT_NAME);									
				if ((!pic.isJsonNull()) && (pic.isJsonObject())) {
					Picture picture = Constants.gsonSerializer().fromJson(pic,
							Picture.class);
					taskPicture.setPicture(picture);
				}
			}

			// Fall back to loading the picture by its id from the database
			if (taskPicture.getPicture() == null) {
				if (pO.has("idPicture")) {
					JsonElement picIO = pO.get("idPicture");
					if (!picIO.isJsonNull()) {
						Picture picture;
						try {
							picture = DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().queryForId(picIO.getAsInt());
							taskPicture.setPicture(picture);
						} catch (SQLException e) {
							Crashlytics.logException(e);
							e.printStackTrace();
						}
					}
				}
			}	

		}
		
		return taskPicture;
	}

}
