/*
 * Extends the TransUser mapping to UserDataResponse by delegating to a JsonTransUser instance and
 * adding the response-specific keys. Writing starts from the TransUser JSON and adds or overwrites
 * idUser, authorized, blocked and createTime. Reading first builds the TransUser and then wraps it
 * in a new UserDataResponse.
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

import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.model.UserDataResponse;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonUserDataResponse implements JsonDeserializer<UserDataResponse>,
    JsonSerializer<UserDataResponse> {
	
	private JsonTransUser transUserSerializer;
	
	private Gson gson;
	
	public JsonUserDataResponse(){
		transUserSerializer = new JsonTransUser();
		gson = Constants.gsonDateSerializer();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object,
	 * java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(UserDataResponse data, Type type, JsonSerializationContext context) {

		// The response is passed on as a TransUser, so the user and office keys come from
		// JsonTransUser unchanged.
		JsonElement json = transUserSerializer.serialize((TransUser)data, type, context);
		JsonObject jsonO = json.getAsJsonObject();
		
		// addProperty replaces an existing member, so this overwrites the idUser written by the
		// TransUser mapping with the response's own value.
		jsonO.addProperty("idUser", data.getIdUser());
		jsonO.addProperty("authorized", data.getOfficeAuthorized());
		jsonO.addProperty("blocked", data.getOfficeBlocked());
		jsonO.addProperty("createTime", gson.toJson(data.getDtUserRegisterDate()));
		
		return jsonO;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement,
	 * java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public UserDataResponse deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {

		// Throws IllegalStateException for a non-object input, before the TransUser mapping is
		// tried.
		JsonObject jsonO 		= json.getAsJsonObject();
		TransUser transUser = transUserSerializer.deserialize(json, type, context);
		UserDataResponse userDataResponse;
		
		if (transUser.getOffice() != null){
			Office office = transUser.getOffice();
			office.setBlocked(jsonO.get("officeBlocked").getAsInt());
			office.setAuthorized(jsonO.get("officeAuthorized").getAsInt());
		}
		
		userDataResponse = new UserDataResponse(transUser);
		userDataResponse.setIdUser(jsonO.get("idUser").getAsInt());
		// createTime is parsed with the same date Gson that serialize uses to write it.
		userDataResponse.setDtUserRegisterDate(gson.fromJson(jsonO.get("createTime"), Date.class));
		
		return userDataResponse;
	}


}
