/*
 * Converts Vehicle records to and from the JSON used by sync, through Gson's adapter interfaces in
 * both directions. Serialization flattens related objects to ids: the body type becomes
 * idBodyType, with 0 when there is none, and the office becomes idOffice or an explicit JSON null.
 * Deserialization reverses this by loading the body type and office from the local database by id.
 * It also reads an optional idPicture that serialization never writes. Dates go through a separate
 * date-aware Gson from Constants in both directions.
 */
package eu.nortetor.synch.json;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DictionaryVehicleBody;
import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;

public class JsonVehicle implements JsonDeserializer<Vehicle>, JsonSerializer<Vehicle> {
    /**
     * Date-aware Gson used only for the two date fields; every other field is written and read by
     * hand.
     */
    private Gson serializer = Constants.gsonDateSerializer();

    /**
     * 0 means "no body type". It is written when the vehicle has none, and on reading any id of 0
     * or below skips the dictionary lookup.
     */
    private static final Integer defaultBodyTypeValue=0;
    @Override
    public JsonElement serialize(Vehicle data, Type type, JsonSerializationContext context) {

        JsonObject json = new JsonObject();
        json.addProperty("idVehicle", data.getIdVehicle());
        json.addProperty("capacity", data.getCapacity());

        // The date serializer turns the date into JSON text, and that text is stored as a string
        // property rather than added as a nested JSON element.
        json.addProperty("dateCreate", serializer.toJson(data.getDateCreate()));
        json.addProperty("dateUpdate", serializer.toJson(data.getDateUpdate()));
        json.addProperty("name", data.getName());
        json.addProperty("registrationPlate", data.getRegistrationPlate());
        json.addProperty("type", data.getType());
        json.addProperty("model", data.getModel());
        if(data.getBodyType()==null){
            json.addProperty("idBodyType", defaultBodyTypeValue);
        }else {
            json.addProperty("idBodyType", data.getBodyType().getId());
        }
        if(data.getOffice()==null){
            // JsonObject.add with a null value stores JsonNull, so the key is always present;
            // deserialize needs idOffice to exist and reads this null back as no office.
            json.add("idOffice", null);
        }else {
            json.addProperty("idOffice", data.getOffice().getIdOffice());
        }
        return json;
    }

    @Override
    public Vehicle deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {

        Vehicle vehicle = new Vehicle();
        // Input that is not a JSON object returns the new, empty Vehicle rather than null.
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // idVehicle, registrationPlate and idOffice are read without a presence check, so
            // input missing any of them fails; the other fields are skipped when absent or null.
            vehicle.setIdVehicle(object.get("idVehicle").getAsInt());
            if(object.has("capacity") && !object.get("capacity").isJsonNull()){
                vehicle.setCapacity(object.get("capacity").getAsFloat());
            }
            vehicle.setDateCreate(serializer.fromJson(object.get("dateCreate"), Date.class));
            vehicle.setDateUpdate(serializer.fromJson(object.get("dateUpdate"), Date.class));
            if(object.has("name") && !object.get("name").isJsonNull()){
                vehicle.setName(object.get("name").getAsString());
            }
            vehicle.setRegistrationPlate(object.get("registrationPlate").getAsString());
            if(object.has("type") && !object.get("type").isJsonNull()){
                vehicle.setType(object.get("type").getAsString());
            }
            if(object.has("model") && !object.get("model").isJsonNull()){
                vehicle.setModel(object.get("model").getAsString());
            }
            int idBodyType=defaultBodyTypeValue;
            if(object.has("idBodyType") && !object.get("idBodyType").isJsonNull()){
                idBodyType=object.get("idBodyType").getAsInt();
            }
            // A picture is attached only for a non-empty id string, and it carries just that
            // server id, not a stored picture row.
            if (object.has("idPicture") && !object.get("idPicture").isJsonNull() &&
                    object.get("idPicture").getAsString().length()>0){
                Picture vehiclePic = new Picture();
                vehiclePic.setMongoId(object.get("idPicture").getAsString());
                vehicle.setPicture(vehiclePic);
            }
            Integer idOffice = object.get("idOffice").isJsonNull() ? null : object.get("idOffice").getAsInt();
            // The lookups run after every plain field is set. If a query throws, the error is
            // logged and the vehicle is returned without its office, and also without its body
            // type if that lookup was the one that failed.
            try {
                if(idBodyType>0) {
                    DictionaryVehicleBody bodyType = DatabaseManager.getInstance().getDBDictionaryVehicleBodies().getById(idBodyType);
                    vehicle.setBodyType(bodyType);
                }
                if(idOffice!=null) {
                    Office office=DatabaseManager.getInstance().getDBNorteTorHelper().getOfficeDao().queryForId(idOffice);
                    vehicle.setOffice(office);
                }
            } catch (SQLException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return vehicle;
    }
}
