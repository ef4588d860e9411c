/*
 * Converts a TaskEventPicture to and from JSON for synchronisation. Writing emits the ids at top
 * level plus a nested "picture" object and a nested "taskevent" object with the task and order
 * ids. Reading does not build a new record: it loads the existing one from the database by
 * idTaskEventPicture and then attaches a picture, taken from the nested object if present or else
 * loaded by idPicture.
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
import eu.nortetor.db.model.TaskEventPicture;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.sql.SQLException;

public class JsonTaskEventPicture implements
		JsonDeserializer<TaskEventPicture>, JsonSerializer<TaskEventPicture> {

	/** The name of the object within the json for Task data */
	private static final String TASK_OBJECT_NAME = "taskevent";
	/** The name of the object within the json for Picture data */
	private static final String PICTURE_OBJECT_NAME = "picture";


	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object,
	 * java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(TaskEventPicture taskEventPicture, Type type,
			JsonSerializationContext context) {

		JsonObject object = new JsonObject();
		
		// Without a picture the result is the empty object {}, so no ids at all are written.
		if (taskEventPicture.getPicture() != null){
			
			JsonObject picIO = new JsonObject();
			JsonObject taskEventO = new JsonObject();
			Picture picture = taskEventPicture.getPicture();
			
			object.addProperty("idTaskEventPicture",taskEventPicture.getIdTaskEventPicture());
			// Requires the task event to carry a task whose order is set, since the task and order
			// ids are read through them here.
			object.addProperty("idTask", taskEventPicture.getTaskEvent().getTask().getIdTask());
			
			taskEventO.addProperty("idTask", taskEventPicture.getTaskEvent().getTask().getIdTask());
			taskEventO.addProperty("idOrder", taskEventPicture.getTaskEvent().getTask().getOrder().getIdOrder());
			
			object.addProperty("idPicture",picture.getIdPicture());

			// Now the object
			picIO.addProperty("idPicture", picture.getIdPicture());
			picIO.addProperty("name", picture.getName());
			picIO.addProperty("path", picture.getPath());
            picIO.addProperty("mongoId", picture.getMongoId());

			object.add(PICTURE_OBJECT_NAME, picIO);
			object.add(TASK_OBJECT_NAME, taskEventO);
			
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
	public TaskEventPicture deserialize(JsonElement json, Type taskEvent,
	                                    JsonDeserializationContext context) throws JsonParseException {
		// Stays null unless the input is an object with a non-null idTaskEventPicture, so callers
		// get null for any other input.
		TaskEventPicture taskEventPicture = null;

		if (json.isJsonObject()) {
			JsonObject pO = json.getAsJsonObject();

			if (pO.has("idTaskEventPicture")) {
				if (! pO.get("idTaskEventPicture").isJsonNull()) {
					int idTaskEventPicture =  pO.get("idTaskEventPicture").getAsInt();
					taskEventPicture = DatabaseManager.getInstance().getDBTaskEventPictures().getByIdTaskEventPicture(idTaskEventPicture);
					
					// Set the associated picture
					if (pO.has("picture")){							
						JsonElement pic = pO.get("picture");									
						if ((!pic.isJsonNull()) && (pic.isJsonObject())) {
							// The nested picture is built by the general Gson from Constants and
							// replaces whatever picture the loaded record held.
							Picture picture = Constants.gsonSerializer().fromJson(pic,
									Picture.class);
							taskEventPicture.setPicture(picture);							
						}
					}
					
					// Fall back to loading the picture by its id from the database
					if (taskEventPicture.getPicture() == null) {
						if (pO.has("idPicture")) {
							JsonElement picIO = pO.get("idPicture");
							if (!picIO.isJsonNull()) {
								Picture picture;
								try {
									picture = DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().queryForId(picIO.getAsInt());
									taskEventPicture.setPicture(picture);
								} catch (SQLException e) {
									Crashlytics.logException(e);
									e.printStackTrace();
								}
							}
						}
					}
					
				}

			}

		}

		return taskEventPicture;
	}

}
