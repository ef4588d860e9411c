/*
 * Maps an EntitledPerson to and from one flat JSON object with the keys id, transId, telephone,
 * given_name, family_name and mobile_telephone, so output from serialize can be fed back into
 * deserialize. The two directions differ in one way: reading trims both phone numbers and strips
 * their parentheses, while writing sends them as stored. Deserialize sets a field only when its
 * key is present and not JSON null.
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

import eu.nortetor.firstlogin.EntitledPerson;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;

public class JsonEntitledPerson implements JsonDeserializer<EntitledPerson>,
        JsonSerializer<EntitledPerson>{

    private Gson serializer = Constants.gsonDateSerializer();

    @Override
    public JsonElement serialize(EntitledPerson data, Type type,
            JsonSerializationContext context) {

        JsonObject json = new JsonObject();
        json.addProperty("id", data.getIdEntitledPerson());
        // Gson's addProperty turns a null string getter value into a JSON null member, which
        // deserialize then skips.
        json.addProperty("transId", data.getTransId());
        json.addProperty("telephone", data.getTelephone());
        json.addProperty("given_name", data.getGivenName());
        json.addProperty("family_name", data.getFamilyName());
        json.addProperty("mobile_telephone", data.getMobileTelephone());

        return json;
    }

    @Override
    public EntitledPerson deserialize(JsonElement json, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        EntitledPerson entitledPerson = new EntitledPerson();
        
        // Input that is not a JSON object returns an EntitledPerson with no fields set.
        if(json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if(object.has("id") && !object.get("id").isJsonNull()) {
                entitledPerson.setIdEntitledPerson(object.get("id").getAsInt());
            }
            if(object.has("transId") && !object.get("transId").isJsonNull()) {
                entitledPerson.setTransId(object.get("transId").getAsString());
            }
            if(object.has("telephone") && !object.get("telephone").isJsonNull()) {
                String telephone = object.get("telephone").getAsString();
                // Trimming runs before the parentheses are removed, so " (+48) 123 456 " becomes
                // "+48 123 456". Spaces inside the number are kept.
                telephone = telephone.trim().replace("(", "").replace(")", "");
                entitledPerson.setTelephone(telephone);
            }
            if(object.has("given_name") && !object.get("given_name").isJsonNull()) {
                entitledPerson.setGivenName(object.get("given_name").getAsString());
            }
            if(object.has("family_name") && !object.get("family_name").isJsonNull()) {
                entitledPerson.setFamilyName(object.get("family_name").getAsString());
            }
            if(object.has("mobile_telephone") && !object.get("mobile_telephone").isJsonNull()) {
                String mobilePhone = object.get("mobile_telephone").getAsString();
                mobilePhone = mobilePhone.trim().replace("(", "").replace(")", "");
                entitledPerson.setMobileTelephone(mobilePhone);
            }
        }

        return entitledPerson;
    }
}
