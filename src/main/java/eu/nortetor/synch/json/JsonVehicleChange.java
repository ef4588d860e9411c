/*
 * Gson adapter that maps a VehicleChangeObject to and from a two-field JSON object: the vehicle id
 * as an int and the change date as a long.
 */
package eu.nortetor.synch.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.nortetor.profile.vehicles.VehicleChangeObject;

import java.lang.reflect.Type;

public class JsonVehicleChange implements JsonDeserializer<VehicleChangeObject>, JsonSerializer<VehicleChangeObject> {
  @Override
  public VehicleChangeObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException {
    VehicleChangeObject object = null;
    // Input that is not an object yields null. Inside an object both fields must be present,
    // because get returns null for a missing key and the getAs call then throws.
    if (json.isJsonObject()) {
      JsonObject jsonObject = json.getAsJsonObject();
      int id = jsonObject.get("idVehicle").getAsInt();
      long date = jsonObject.get("date").getAsLong();
      object = new VehicleChangeObject(id, date);
    }
    return object;
  }

  @Override
  public JsonElement serialize(VehicleChangeObject src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject json = new JsonObject();
    json.addProperty("idVehicle", src.getIdVehicle());
    json.addProperty("date", src.getDate());
    return json;
  }
}
