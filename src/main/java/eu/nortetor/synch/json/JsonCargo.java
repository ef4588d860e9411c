/*
 * Turns a JSON object into a Cargo for Gson. Each field is copied only when its key is present and
 * not JSON null, so absent or null keys leave whatever the new Cargo starts with. Sizes, capacity,
 * weight and amount are read as floats and the ids as ints. The nested "package" object is not
 * parsed itself; its "id" is resolved against the dictionary-package store reached through
 * DatabaseManager. JsonOrder calls this once for each cargo entry and then links the result to its
 * order.
 */
package eu.nortetor.synch.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Cargo;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;

public class JsonCargo implements JsonDeserializer<Cargo> {

    private Gson serializer = Constants.gsonDateSerializer();

    @Override
    public Cargo deserialize(JsonElement json, Type type,
            JsonDeserializationContext context) throws JsonParseException {


        Cargo cargo = new Cargo();

        // A JSON array, primitive or null yields an empty Cargo instead of an exception.
        if(json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();

            if(object.has("id") && !object.get("id").isJsonNull()) {
                // getAsInt also accepts a numeric string such as "12", but a non-numeric value
                // throws NumberFormatException out of deserialize.
                cargo.setIdCargo(object.get("id").getAsInt());
            }
            if(object.has("idService") && !object.get("idService").isJsonNull()) {
                cargo.setIdService(object.get("idService").getAsInt());
            }
            if(object.has("name") && !object.get("name").isJsonNull()) {
                cargo.setName(object.get("name").getAsString());
            }
            if(object.has("height") && !object.get("height").isJsonNull()) {
                cargo.setHeight(object.get("height").getAsFloat());
            }
            if(object.has("width") && !object.get("width").isJsonNull()) {
                cargo.setWidth(object.get("width").getAsFloat());
            }
            if(object.has("length") && !object.get("length").isJsonNull()) {
                cargo.setLength(object.get("length").getAsFloat());
            }
            if(object.has("capacity") && !object.get("capacity").isJsonNull()) {
                cargo.setCapacity(object.get("capacity").getAsFloat());
            }
            if(object.has("weight") && !object.get("weight").isJsonNull()) {
                cargo.setWeight(object.get("weight").getAsFloat());
            }
            if(object.has("amount") && !object.get("amount").isJsonNull()) {
                cargo.setAmount(object.get("amount").getAsFloat());
            }
            if(object.has("description") && !object.get("description").isJsonNull()) {
                cargo.setDescription(object.get("description").getAsString());
            }
            if(object.has("package") && !object.get("package").isJsonNull()) {
                // "package" must be an object that carries "id". A primitive makes getAsJsonObject
                // throw IllegalStateException, and a missing "id" gives a null element and a
                // NullPointerException.
                int dictionaryPackage = object.get("package").getAsJsonObject().get("id").getAsInt();
                cargo.setDictionaryPackage(DatabaseManager.getInstance().
                        getDBDictionaryPackages().getById(dictionaryPackage));
            }
        }
        return cargo;
    }

}
