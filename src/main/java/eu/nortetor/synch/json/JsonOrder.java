/*
 * Builds an Order and its child collections from a JSON object received during synchronisation.
 * Scalar fields are copied when present and not null, and dates go through the shared Gson from
 * Constants. Each child array (cargo, bodies, adrs, requirements, load_types, tasks) becomes a new
 * list whose elements point back at this same Order instance. Cargo and task entries are parsed by
 * the nested JsonCargo and JsonTask readers; the other arrays carry only dictionary ids, which are
 * resolved through DatabaseManager. Reading an order also has side effects: the executing user and
 * contact person are looked up, and the contact person is written to the user store.
 */
package eu.nortetor.synch.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Cargo;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.OrderAdrs;
import eu.nortetor.db.model.OrderBodies;
import eu.nortetor.db.model.OrderLoadType;
import eu.nortetor.db.model.OrderRequirements;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.server.Constants;

import java.lang.reflect.Type;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

public class JsonOrder implements JsonDeserializer<Order> {

    private Gson dateSerializer = Constants.gsonDateSerializer();
    /**
     * Both nested readers are built once per JsonOrder and reused for every cargo and task entry.
     * The JsonDeserializationContext given to deserialize is simply forwarded to them.
     */
    private JsonTask taskSerializer;
    private JsonCargo cargoSerializer;
    
    public JsonOrder() {
        this.taskSerializer = new JsonTask();
        this.cargoSerializer = new JsonCargo();
    }
    
    @Override
    public Order deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {

        Order order = new Order();
        // Input that is not a JSON object returns an empty Order.
        if(json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if(object.has("idOrder") && !object.get("idOrder").isJsonNull()) {
                order.setIdOrder(object.get("idOrder").getAsInt());
            }
            if(object.has("idUser") && !object.get("idUser").isJsonNull()) {
                TransUser transUser = null;
                // The executing user is resolved in one of two ways. With a current user signed
                // in, only that user can match: its trans-user id must equal idUser, otherwise
                // executePerson is set to null (current id 7 and idUser 9 give null). With nobody
                // signed in, the user is found by trans id in the user store.
                int idTransUserFromOrder = object.get("idUser").getAsInt();
                if(Constants.getInstance().getCurrnetUser() != null){
                    if(Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser() ==
                            idTransUserFromOrder) {
                        transUser = Constants.getInstance().getCurrnetUser().getTransUser();
                    }
                }
                else {
                    transUser = DatabaseManager.getInstance().
                            getDBUsers().findUserByTransIdUser(idTransUserFromOrder);
                }
                order.setExecutePerson(transUser);
            }
            if(object.has("status") && !object.get("status").isJsonNull()) {
                order.setStatus(object.get("status").getAsString());
            }
            if(object.has("number") && !object.get("number").isJsonNull()) {
                order.setNumber(object.get("number").getAsString());
            }
            if(object.has("createdDate") && !object.get("createdDate").isJsonNull()) {
                // The three date fields are parsed by the Gson from Constants.gsonDateSerializer,
                // so the format they accept is whatever that instance is configured with.
                order.setCreatedDate(dateSerializer.fromJson(object.get("createdDate"), java.sql.Date.class));
            }
            if(object.has("updateDate") && !object.get("updateDate").isJsonNull()) {
                order.setUpdateDate(dateSerializer.fromJson(object.get("updateDate"), java.sql.Date.class));
            }
            if(object.has("received_on_mobile") && !object.get("received_on_mobile").isJsonNull()) {
                order.setReceivedOnMobile(dateSerializer.fromJson(object.get("received_on_mobile"), java.sql.Date.class));
            }
            if(object.has("note") && !object.get("note").isJsonNull()) {
                order.setNote(object.get("note").getAsString());
            }

            // A null array entry is skipped; every other entry has to be a JSON object.
            if(object.has("cargo") && !object.get("cargo").isJsonNull()) {
                JsonArray objectArray = object.get("cargo").getAsJsonArray();
                ArrayList<Cargo> cargoCollection = new ArrayList<Cargo>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull() && cargoCollection != null){
                        Cargo c = cargoSerializer.deserialize(o, Cargo.class, context);
                        // Each cargo is linked to the Order being built rather than to an order
                        // looked up by id, so the back reference exists even when idOrder is
                        // absent.
                        c.setOrder(order);
                        cargoCollection.add(c);
                    }
                }
                order.setCargoes(cargoCollection);
            }
            if(object.has("bodies") && !object.get("bodies").isJsonNull()) {
                JsonArray objectArray = object.get("bodies").getAsJsonArray();
                ArrayList<OrderBodies> bodyCollection = new ArrayList<OrderBodies>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull() && bodyCollection != null){
                        // Only the "id" of each body entry is read. A new OrderBodies row joins
                        // the vehicle-body dictionary record found by that id to this order. A
                        // non-object entry, or one without "id", throws.
                        int dictionaryId =  o.getAsJsonObject().get("id").getAsInt();
                        OrderBodies b = new OrderBodies();
                        b.setDictionaryVehicleBody(DatabaseManager.getInstance().
                                getDBDictionaryVehicleBodies().getById(dictionaryId));
                        b.setOrder(order);
                        bodyCollection.add(b);
                    }
                }
                order.setBodies(bodyCollection);
            }
            if(object.has("adrs") && !object.get("adrs").isJsonNull()) {
                JsonArray objectArray = object.get("adrs").getAsJsonArray();
                ArrayList<OrderAdrs> adrCollection = new ArrayList<OrderAdrs>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull() && adrCollection != null){
                        int dictionaryAdrs =  o.getAsJsonObject().get("id").getAsInt();
                        OrderAdrs a = new OrderAdrs();
                        a.setDictionaryAdrs(DatabaseManager.getInstance().
                                getDBDictionaryAdrs().getById(dictionaryAdrs));
                        a.setOrder(order);
                        adrCollection.add(a);
                    }
                }
                order.setAdrs(adrCollection);
            }
            if(object.has("requirements") && !object.get("requirements").isJsonNull()) {
                JsonArray objectArray = object.get("requirements").getAsJsonArray();
                // Each non-null requirement entry must be an object with "id", and it becomes a
                // new OrderRequirements linked to this order.
                ArrayList<OrderRequirements> requirementCollection = new ArrayList<OrderRequirements>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull() && requirementCollection != null){
                        int dictionaryReq =  o.getAsJsonObject().get("id").getAsInt();
                        OrderRequirements r = new OrderRequirements();
                        r.setOrder(DatabaseManager.getInstance().
                                getDBDictionaryRequirements().getById(dictionaryReq));
                        r.setOrder(order);
                        requirementCollection.add(r);
                    }
                }
                order.setRequirements(requirementCollection);
            }
            if(object.has("contactPerson") && !object.get("contactPerson").isJsonNull()) {
                JsonTransUser des = new JsonTransUser();
                // The contact is first parsed as a transient TransUser. Its trans-user id is then
                // matched against the stored users to decide between inserting and merging.
                TransUser tmpContact = des.deserialize(object.get("contactPerson"), TransUser.class, context);
                TransUser contactPerson = DatabaseManager.getInstance().
                        getDBUsers().findUserByTransIdUser(tmpContact.getIdTransUser());

                if(contactPerson == null) {
                    try{
                        // For a new contact, the picture is inserted before the user is saved. An
                        // SQLException here is only printed, so the user is still created and
                        // attached to the order.
                        DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(tmpContact.getPicture());
                    }
                    catch(SQLException e){
                        e.printStackTrace();
                    }
                    DatabaseManager.getInstance().getDBUsers().createOrUpdateTransUser(tmpContact);
                    order.setContactPerson(tmpContact);
                }
                else {
                    // For a known contact, the stored record is kept except where the incoming
                    // value is non-null. Stored email E1 and phone P1, with incoming email null
                    // and phone P2, give E1 and P2. Only email, phone, name and surname are
                    // merged; any other incoming value is ignored.
                    if(tmpContact.getEmail() != null) {
                        contactPerson.setEmail(tmpContact.getEmail());
                    }
                    if(tmpContact.getPhone() != null) {
                        contactPerson.setPhone(tmpContact.getPhone());
                    }
                    if(tmpContact.getName() != null) {
                        contactPerson.setName(tmpContact.getName());
                    }
                    if(tmpContact.getSurname() != null) {
                        contactPerson.setSurname(tmpContact.getSurname());
                    }
                    DatabaseManager.getInstance().getDBUsers().createOrUpdateTransUser(contactPerson);
                    order.setContactPerson(contactPerson);
                }


            }
            if(object.has("load_types") && !object.get("load_types").isJsonNull()) {
                JsonArray objectArray = object.get("load_types").getAsJsonArray();
                ArrayList<OrderLoadType> loadTypeCollection = new ArrayList<OrderLoadType>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull() && loadTypeCollection != null){
                        // As with bodies and adrs, a load-type entry contributes only its "id",
                        // which is resolved in the load-type dictionary.
                        int dictionaryLoad =  o.getAsJsonObject().get("id").getAsInt();
                        OrderLoadType l = new OrderLoadType();
                        l.setDictionaryLoadType(DatabaseManager.getInstance().
                                getDBDictionaryLoadType().getById(dictionaryLoad));
                        l.setOrder(order);
                        loadTypeCollection.add(l);
                    }
                }
                order.setLoadTypes(loadTypeCollection);
            }

            if(object.has("tasks") && !object.get("tasks").isJsonNull()) {
                JsonArray objectArray = object.get("tasks").getAsJsonArray();
                ArrayList<Task> taskCollection = new ArrayList<Task>();
                for(JsonElement o : objectArray) {
                    if(!o.isJsonNull() && taskCollection != null){
                        // JsonTask may set its own order from the entry's idOrder, possibly by
                        // querying the database. The setOrder call right after replaces it with
                        // the enclosing Order.
                        Task t = taskSerializer.deserialize(o, Task.class, context);
                        t.setOrder(order);
                        taskCollection.add(t);
                    }
                }
                order.setTasks(taskCollection);
            }
        }
        return order;
    }


}
