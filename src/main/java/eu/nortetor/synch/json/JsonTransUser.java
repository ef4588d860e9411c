/*
 * Maps a TransUser, with its office, to and from a flat JSON object whose keys carry user and
 * office fields side by side. Reading requires most keys and builds a fresh Office from the office
 * keys. Writing emits the user fields and, only when an office is set, the office fields. The two
 * directions differ: reading takes the office number from idOffice and also reads officeBlocked
 * and officeAuthorized, while writing puts the user's office number under userNoOffice and writes
 * neither flag.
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
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonTransUser implements JsonDeserializer<TransUser>, JsonSerializer<TransUser> {

	/**
	 * Date-aware Gson from Constants, used only for userDtUpdate in both directions.
	 */
	private Gson serializer = Constants.gsonDateSerializer();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement,
	 * java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public TransUser deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {

		TransUser transUser = new TransUser();

		// A non-object input returns an empty TransUser, not null.
		if (json.isJsonObject()) {
			JsonObject object = json.getAsJsonObject();
			Office officeT = new Office();
			
			// These keys are read without a presence check, so each must exist in the input; a
			// missing key makes get return null and the getAs call throws.
			transUser.setIdTransUser(object.get("idUser").getAsInt());
			transUser.setNoLogin(object.get("userNoLogin").getAsInt());
			transUser.setName(object.get("userName").getAsString());
			transUser.setSurname(object.get("userSurName").getAsString());
			transUser.setPhone(object.get("userPhone").getAsString());
			transUser.setEmail(object.get("userEmail").getAsString());
			if (object.has("userDtUpdate") && !object.get("userDtUpdate").isJsonNull()) {
				transUser.setDateUpdate(serializer.fromJson(object.get("userDtUpdate"), Date.class));

			}
			transUser.setNoOffice(object.get("idOffice").getAsInt());
			// Only the presence of userPhoto is checked and its value is not read: a new Picture
			// is attached, dated now and named by the user's trans id.
			if (object.has("userPhoto") && !object.get("userPhoto").isJsonNull()) {
			   Picture p = new Picture();
				// Assigning the date and the name for that picture
			   Date d = new Date();
			   p.setDate(d);			   
			   p.setName(transUser.getTransId());
			   transUser.setPicture(p);			  
			}

			officeT.setIdOffice(object.get("idOffice").getAsInt());
			officeT.setName(object.get("officeName").getAsString());
			officeT.setCity(object.get("officeCity").getAsString());
			officeT.setStreet(object.get("officeStreet").getAsString());
			officeT.setPostcode(object.get("officePostcode").getAsString());
			officeT.setPhone(object.get("officePhone").getAsString());
			officeT.setEmail(object.get("officeEmail").getAsString());
			officeT.setNip(object.get("officeNip").getAsString());
			officeT.setIdCountry(object.get("officeCountry").getAsInt());
						
			officeT.setIdCountry(object.get("officeCountry").getAsInt());
			officeT.setAddress(officeT.concatenateAddress());
			officeT.setBlocked(object.get("officeBlocked").getAsInt());
			officeT.setAuthorized(object.get("officeAuthorized").getAsInt()); 	
			
			
			transUser.setOffice(officeT);
								

		}

		return transUser;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type,
	 * com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(TransUser transUser, Type type,
			JsonSerializationContext context) {
		
		JsonObject json = new JsonObject();

		// user data
		json.addProperty("idUser", transUser.getIdTransUser());
		json.addProperty("userNoLogin", transUser.getNoLogin());
		json.addProperty("userNoOffice", transUser.getNoOffice());
		json.addProperty("userName", transUser.getName());
		json.addProperty("userSurName", transUser.getSurname());
		// Spaces are stripped from the phone, e.g. "12 34 56" becomes "123456"; a null phone is
		// written as an empty string rather than omitted.
		json.addProperty("userPhone", (transUser.getPhone() != null) ? transUser.getPhone().replaceAll(" ", "") : "");
		json.addProperty("userEmail", transUser.getEmail());
		// The update date is converted to JSON text by the date Gson and stored as a string value.
		json.addProperty("userDtUpdate", serializer.toJson(transUser.getDateUpdate()));
		

		// Without an office no office keys, idOffice included, are written.
		if (transUser.getOffice() != null) {
			Office office = transUser.getOffice();

			json.addProperty("idOffice", transUser.getOffice().getIdOffice());
			json.addProperty("officeName", office.getName());
			json.addProperty("officeCity", office.getCity());
			json.addProperty("officeStreet", office.getStreet());
			json.addProperty("officePostcode", office.getPostcode());
			json.addProperty("officePhone", office.getPhone());
			json.addProperty("officeEmail", office.getEmail());
			json.addProperty("officeNip", office.getNip());
			json.addProperty("officeCountry", office.getIdCountry());

		}

		return json;

	}

}
