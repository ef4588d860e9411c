/*
 * Part of the stand-in server (see StandInServer): the company's "drive" API, as the app's request
 * classes and JSON adapters call and read it, with its data in memory. Users log in with passwords
 * and get tokens that expire and are refreshed; orders are given by user, status and update time;
 * events, confirmations, acceptances, pictures, vehicles, profile changes, locations and SMS
 * requests are stored and show in later answers. New rows get ids of their own.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

final class Drive {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long REFRESH_SECONDS = 30L * 24 * 3600;
    private static final String[] USER_FIELDS = {"userName", "userSurName", "userPhone", "userEmail"};
    private static final String[] OFFICE_FIELDS = {"officeName", "officeCity", "officeStreet", "officePostcode",
            "officePhone", "officeEmail", "officeNip", "officeCountry"};
    private static final String[] VEHICLE_FIELDS = {"registrationPlate", "name", "type", "model", "capacity", "idBodyType"};

    private interface Handler {
        Reply handle(Req req, Matcher m, JsonObject user) throws Exception;
    }

    private static final class Route {
        final List<String> methods;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String methods, String path, boolean auth, Handler handler) {
            this.methods = Arrays.asList(methods.split("\\|"));
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Map<Integer, JsonObject> offices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> vehicles = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final JsonObject dictionaries;
    /** Token to {idUser, expiry in epoch seconds}. */
    private final Map<String, long[]> accessTokens = new HashMap<>();
    private final Map<String, long[]> refreshTokens = new HashMap<>();
    /** Uploaded (and seeded vehicle) pictures by their mongoId. */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** The task of each uploaded task and task event picture, by its mongoId. */
    private final Map<String, Integer> pictureTasks = new HashMap<>();
    /** What a real server would send on: SMS, recovery e-mails, push messages. */
    private final JsonArray outbox = new JsonArray();
    final JsonArray locations = new JsonArray();
    final JsonArray statistics = new JsonArray();
    private final List<Route> routes = new ArrayList<>();
    private int lastId = 100000;

    Drive(JsonObject seed) {
        resolveDates(seed);
        for (JsonElement e : seed.getAsJsonArray("offices")) {
            offices.put(e.getAsJsonObject().get("idOffice").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("_updated", now());
            users.put(id(u), u);
        }
        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            vehicles.put(v.get("idVehicle").getAsInt(), v);
            if (v.has("idPicture")) {
                pictures.put(v.get("idPicture").getAsString(), StandInServer.image("jpg", new Color(0x3C6E9F), 320));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            o.add("_created", o.get("_updated"));
            orders.put(o.get("idOrder").getAsInt(), o);
        }
        dictionaries = seed.getAsJsonObject("dictionaries");

        route("POST", "/drive/login", false, this::login);
        route("PUT", "/drive/login", false, this::refresh);
        route("POST", "/drive/recovery", false, this::recovery);
        route("POST", "/drive/register", false, this::register);
        route("GET", "/drive/dictionary/dict_type/(\\w+)/lang/([^/]*)", false, this::dictionary);
        route("GET", "/drive/vehicles/bodies/lang/()([^/]*)", false, this::dictionary);
        route("PUT", "/drive/profile/vehicle", true, this::changeVehicle);
        route("GET", "/drive/profile/transid/([^/]+)(?:/dtUpdate/(\\d+))?", true, this::profileGet);
        route("PUT|POST", "/drive/profile(?:/transid/([^/]+))?", true, this::profileUpdate);
        route("PUT", "/drive/userstatistics|/drive/mobileevents", true, this::storeStatistics);
        route("PUT|POST", "/drive/gcm", true, this::gcm);
        route("GET", "/drive/orders/idUser/(\\d+)/orderStatus/([\\d,]+)(?:/idOrder/(\\d+))?(?:/date_from/(\\d+))?", true, this::orders);
        route("PUT", "/drive/orders/reciveConfirmation", true, this::receiveConfirmation);
        route("GET", "/drive/vehicles/idOffice/(\\d+)(?:/dtUpdate/(\\d+))?", true, this::officeVehicles);
        route("POST|PUT|DELETE", "/drive/vehicles", true, this::saveVehicle);
        route("POST", "/drive/tasks/events", true, this::taskEvent);
        route("PUT", "/drive/tasks", true, this::taskConfirmation);
        route("PUT", "/drive/taskacceptance", true, this::taskAcceptance);
        route("POST", "/drive/pictures/(task|taskevent|vehicle)", true, this::upload);
        route("DELETE", "/drive/pictures/(task|taskevent)/id/([^/]+)", true, this::deletePicture);
        route("GET", "/drive/pictures/vehicle/id/([^/]+)", true, this::picture);
        route("GET", "/drive/firstlogin", true, this::entitledPersons);
        route("POST", "/drive/firstlogin/sms", true, this::sms);
        route("POST", "/drive/tracking", true, this::tracking);
    }

    private void route(String methods, String path, boolean auth, Handler handler) {
        routes.add(new Route(methods, path, auth, handler));
    }

    synchronized Reply handle(Req req) throws Exception {
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(req.path);
            if (!m.matches()) {
                continue;
            }
            known = true;
            if (route.methods.contains(req.method)) {
                JsonObject user = null;
                if (route.auth) {
                    Object who = authenticate(req);
                    if (who instanceof Reply) {
                        return (Reply) who;
                    }
                    user = (JsonObject) who;
                }
                return route.handler.handle(req, m, user);
            }
        }
        return known ? Reply.envelope(405, 405, "Method not allowed", JsonNull.INSTANCE) : null;
    }

    /** The user of a live access token (Authorization header, or the access_token header), or the error. */
    Object authenticate(Req req) {
        String authorization = req.header("Authorization");
        String error = "invalid_request";
        for (String token : new String[]{authorization == null ? null : authorization.substring(authorization.lastIndexOf(' ') + 1),
                req.header("access_token")}) {
            if (token == null || token.isEmpty()) {
                continue;
            }
            long[] t = accessTokens.get(token);
            if (t != null && t[1] >= now()) {
                return users.get((int) t[0]);
            }
            if (error.equals("invalid_request")) {
                error = t == null ? "invalid_token" : "token_expired";
            }
        }
        // The Volley client of the PHP hosts refreshes its token on a 403 and takes any 401 as a
        // lost login; the OkHttp clients of the other hosts refresh only on a 401.
        int status = error.equals("invalid_request") || !req.host.startsWith("php") ? 401 : 403;
        JsonObject data = new JsonObject();
        data.addProperty("error", error);
        return Reply.envelope(status, status, error, data);
    }

    // ---- login, tokens, recovery, register

    private Reply login(Req req, Matcher m, JsonObject none) {
        JsonObject body = req.json();
        List<JsonObject> found = find(str(body, "emailOrTransId"));
        JsonObject data = new JsonObject();
        if (found.isEmpty()) {
            return Reply.code(101, "User not found", data);
        }
        if (found.size() > 1) {
            data.addProperty("transIdsAssignedToEmail", String.join(",", transIds(found)));
            return Reply.code(100, "Several trans ids are assigned to this e-mail", data);
        }
        JsonObject user = found.get(0);
        if (str(user, "_password") == null || !str(user, "_password").equals(str(body, "password"))) {
            return Reply.code(403, "Wrong trans id or password", data);
        }
        // An office that waits for authorisation still logs in (the app shows it so); a user it has not let in does not.
        if (integer(user, "userStatus", 1) != 1) {
            return Reply.code(104, "User not authorized", data);
        }
        user.addProperty("_lastLogin", now());
        data = tokens(user);
        data.addProperty("transId", transId(user));
        data.addProperty("transIdsAssignedToEmail", "");
        return ok(data);
    }

    /** PUT /drive/login: a form field (auth service) or a JSON body (REST library) with refresh_token. */
    private Reply refresh(Req req, Matcher m, JsonObject none) {
        String token = req.text().trim().startsWith("{") ? str(req.json(), "refresh_token") : req.form().get("refresh_token");
        long[] t = token == null ? null : refreshTokens.remove(token);
        if (t == null || t[1] < now()) {
            JsonObject data = new JsonObject();
            data.addProperty("error", "invalid_refresh_token");
            return Reply.envelope(401, 401, "invalid_refresh_token", data);
        }
        return ok(tokens(users.get((int) t[0])));
    }

    private JsonObject tokens(JsonObject user) {
        long seconds = Long.getLong("standin.tokenSeconds", 3600);
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new long[]{id(user), now() + seconds});
        refreshTokens.put(refresh, new long[]{id(user), now() + REFRESH_SECONDS});
        JsonObject data = new JsonObject();
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", refresh);
        data.addProperty("token_type", "Bearer");
        data.addProperty("expired_in", seconds);
        return data;
    }

    private Reply recovery(Req req, Matcher m, JsonObject none) {
        List<JsonObject> found = find(str(req.json(), "emailOrTransId"));
        JsonArray ids = new JsonArray();
        transIds(found).forEach(ids::add);
        if (found.size() != 1) {
            return found.isEmpty() ? Reply.code(101, "User not found", ids)
                    : Reply.code(100, "Several trans ids are assigned to this e-mail", ids);
        }
        send("recovery", found.get(0).get("userEmail").getAsString(), "Password reset link for " + transId(found.get(0)));
        return ok(ids);
    }

    private Reply register(Req req, Matcher m, JsonObject none) {
        JsonObject body = req.json();
        JsonObject office;
        if (body.has("idOffice")) {
            office = offices.get(integer(body, "idOffice", 0));
            if (office == null) {
                return Reply.code(101, "Office not found", new JsonArray());
            }
        } else {
            office = new JsonObject();
            office.addProperty("idOffice", nextId());
            office.addProperty("officeName", str(body, "officeName"));
            office.addProperty("officeCity", str(body, "officeCity"));
            office.addProperty("officeStreet", str(body, "officeAddress"));
            office.addProperty("officePostcode", str(body, "officePostcode"));
            office.addProperty("officePhone", "");
            office.addProperty("officeEmail", str(body, "userEmail"));
            office.addProperty("officeNip", str(body, "officeNip"));
            office.addProperty("officeCountry", 0);
            office.addProperty("officeBlocked", 0);
            office.addProperty("officeAuthorized", 1);
            office.addProperty("officePaidBasicAccess", 1);
            offices.put(office.get("idOffice").getAsInt(), office);
        }
        int login = 0;
        for (JsonObject u : users.values()) {
            if (sameOffice(u, office)) {
                login = Math.max(login, u.get("userNoLogin").getAsInt());
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("idUser", nextId());
        user.add("idOffice", office.get("idOffice"));
        user.addProperty("userNoLogin", login + 1);
        for (String field : USER_FIELDS) {
            user.addProperty(field, str(body, field) == null ? "" : str(body, field));
        }
        user.addProperty("userStatus", 1);
        user.addProperty("_password", str(body, "userPassword"));
        user.addProperty("_created", now());
        user.addProperty("_updated", now());
        users.put(id(user), user);
        JsonObject registered = new JsonObject();
        registered.addProperty("transId", transId(user));
        JsonArray data = new JsonArray();
        data.add(registered);
        return ok(data);
    }

    // ---- dictionaries, profile, statistics, push

    /** Entries with the label in the asked language, else in English. */
    private Reply dictionary(Req req, Matcher m, JsonObject none) {
        JsonArray entries = dictionaries.getAsJsonArray(m.group(1).isEmpty() ? "bodies" : m.group(1));
        if (entries == null) {
            return null;
        }
        String lang = m.group(2).length() >= 2 ? m.group(2).substring(0, 2).toLowerCase(Locale.ROOT) : "en";
        JsonArray data = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject labels = e.getAsJsonObject().getAsJsonObject("label");
            JsonObject entry = new JsonObject();
            entry.add("id", e.getAsJsonObject().get("id"));
            entry.add("label", labels.has(lang) ? labels.get(lang) : labels.get("en"));
            data.add(entry);
        }
        return ok(data);
    }

    /** The profile, or an empty list when it has not changed since dtUpdate. */
    private Reply profileGet(Req req, Matcher m, JsonObject user) {
        if (!m.group(1).equals(transId(user))) {
            return Reply.code(104, "No access to this profile", JsonNull.INSTANCE);
        }
        if (m.group(2) != null && user.get("_updated").getAsLong() < Long.parseLong(m.group(2))) {
            return ok(new JsonArray());
        }
        return ok(profile(user));
    }

    private Reply profileUpdate(Req req, Matcher m, JsonObject user) {
        if (m.group(1) != null && !m.group(1).equals(transId(user))) {
            return Reply.code(104, "No access to this profile", JsonNull.INSTANCE);
        }
        JsonObject body = req.json();
        JsonObject office = office(user);
        for (String field : USER_FIELDS) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                user.add(field, body.get(field));
            }
        }
        for (String field : OFFICE_FIELDS) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                office.add(field, body.get(field));
            }
        }
        for (JsonObject u : users.values()) {
            if (sameOffice(u, office)) {
                u.addProperty("_updated", now());
            }
        }
        return ok(profile(user));
    }

    /** The vehicle the user drives now; the keys depend on the app's serializer, so both spellings are read. */
    private Reply changeVehicle(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        int idVehicle = integer(body, body.has("idVehicle") ? "idVehicle" : "mIdVehicle", 0);
        JsonObject vehicle = vehicles.get(idVehicle);
        if (vehicle == null || !sameOffice(vehicle, user)) {
            return Reply.code(101, "Vehicle not found in the office", new JsonArray());
        }
        user.addProperty("idVehicle", idVehicle);
        user.addProperty("_updated", now());
        JsonObject change = new JsonObject();
        change.addProperty("idVehicle", idVehicle);
        JsonElement date = body.has("date") ? body.get("date") : body.get("mDate");
        change.add("date", date == null || date.isJsonNull() ? new JsonPrimitive(System.currentTimeMillis()) : date);
        JsonArray data = new JsonArray();
        data.add(change);
        return ok(data);
    }

    private Reply storeStatistics(Req req, Matcher m, JsonObject user) {
        JsonObject record = req.json();
        record.addProperty("_kind", req.path);
        record.addProperty("_user", id(user));
        statistics.add(record);
        return ok(new JsonPrimitive(statistics.size()));
    }

    /** PUT registers the device for push messages, POST asks for one to be sent. */
    private Reply gcm(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        if (req.method.equals("PUT")) {
            user.add("_regId", body.get("regId"));
            return ok(new JsonPrimitive("Registered"));
        }
        send("push", String.valueOf(user.get("_regId")), body.toString());
        return ok(new JsonPrimitive("Queued"));
    }

    // ---- orders and tasks

    private Reply orders(Req req, Matcher m, JsonObject user) {
        int idUser = Integer.parseInt(m.group(1));
        if (idUser != id(user)) {
            return Reply.code(104, "No access to these orders", new JsonArray());
        }
        List<String> statuses = Arrays.asList(m.group(2).split(","));
        JsonArray data = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (order.get("idUser").getAsInt() == idUser && statuses.contains(order.get("status").getAsString())
                    && (m.group(3) == null || order.get("idOrder").getAsString().equals(m.group(3)))
                    && (m.group(4) == null || order.get("_updated").getAsLong() >= Long.parseLong(m.group(4)))) {
                JsonObject out = strip(order).getAsJsonObject();
                out.add("contactPerson", profile(users.get(order.get("contactPerson").getAsInt())));
                out.addProperty("createdDate", date(order.get("_created").getAsLong()));
                out.addProperty("updateDate", date(order.get("_updated").getAsLong()));
                if (order.has("_received")) {
                    out.addProperty("received_on_mobile", date(order.get("_received").getAsLong()));
                }
                data.add(out);
            }
        }
        return ok(data);
    }

    /**
     * The app has stored these orders: they count as received, and their tasks get confirmation
     * ids, which the next order list brings.
     */
    private Reply receiveConfirmation(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        if (integer(body, "idUser", 0) != id(user)) {
            return Reply.code(104, "No access to these orders", JsonNull.INSTANCE);
        }
        int confirmed = 0;
        for (JsonElement id : JsonParser.parseString(str(body, "OrdersIds")).getAsJsonArray()) {
            JsonObject order = orders.get(id.getAsInt());
            if (order == null || order.get("idUser").getAsInt() != id(user)) {
                continue;
            }
            confirmed++;
            if (!order.has("_received")) {
                order.addProperty("_received", now());
            }
            for (JsonElement task : order.getAsJsonArray("tasks")) {
                if (task.getAsJsonObject().get("idConfirmationTask").getAsInt() == 0) {
                    task.getAsJsonObject().addProperty("idConfirmationTask", nextId());
                    order.addProperty("_updated", now());
                }
            }
        }
        return ok(new JsonPrimitive(confirmed + " orders received"));
    }

    /** A copy of the order, under new ids, given to the user as new: not received, no confirmation ids yet. */
    synchronized int dispatch(int idOrder, int idUser) {
        JsonObject order = orders.get(idOrder).deepCopy();
        order.addProperty("idOrder", nextId());
        order.addProperty("idUser", idUser);
        order.addProperty("_created", now());
        order.addProperty("_updated", now());
        order.remove("_received");
        for (JsonElement task : order.getAsJsonArray("tasks")) {
            task.getAsJsonObject().addProperty("idTask", nextId());
            task.getAsJsonObject().addProperty("idConfirmationTask", 0);
            task.getAsJsonObject().add("TaskEvents", new JsonArray());
        }
        orders.put(order.get("idOrder").getAsInt(), order);
        return order.get("idOrder").getAsInt();
    }

    private Reply taskEvent(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        JsonObject[] found = task(user, integer(body, "idTask", 0));
        if (found == null) {
            return Reply.code(101, "Task not found", new JsonArray());
        }
        JsonObject task = found[1];
        JsonObject event = new JsonObject();
        event.addProperty("idTaskEvent", nextId());
        event.add("idTask", task.get("idTask"));
        event.addProperty("eventType", str(body, "eventType"));
        event.addProperty("eventTime", unwrap(body.get("eventTime")));
        event.addProperty("userButtonPressTime", unwrap(body.get("userButtonPressTime")));
        event.addProperty("serverSaveTime", date(now()));
        event.addProperty("delay", integer(body, "delay", 0));
        event.addProperty("description", str(body, "description"));
        event.addProperty("idTransUser", id(user));
        event.addProperty("callRequest", integer(body, "callRequest", 0));
        event.add("latitude", body.has("latitude") ? body.get("latitude") : new JsonPrimitive(0));
        event.add("longitude", body.has("longitude") ? body.get("longitude") : new JsonPrimitive(0));
        event.add("idVehicle", body.has("idVehicle") ? body.get("idVehicle") : JsonNull.INSTANCE);
        event.add("idConfirmationTask", task.get("idConfirmationTask"));
        task.getAsJsonArray("TaskEvents").add(event);
        found[0].addProperty("_updated", now());
        // The answer carries the app's own event id: the app updates its row by it.
        JsonObject answer = event.deepCopy();
        if (body.has("idTaskEvent")) {
            answer.add("idTaskEvent", body.get("idTaskEvent"));
        }
        return ok(answer);
    }

    private Reply taskConfirmation(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        JsonObject[] found = task(user, integer(body, "idTask", 0));
        if (found == null) {
            return Reply.code(101, "Task not found", new JsonArray());
        }
        JsonObject task = found[1];
        String userTime = unwrap(body.get("userConfirmationTime"));
        task.add("userConfirmationTime", dateObject(userTime == null ? date(now()) : userTime));
        task.add("confirmationTime", dateObject(date(now())));
        task.addProperty("confirmationNotes", str(body, "confirmationNotes"));
        found[0].addProperty("_updated", now());
        JsonObject answer = strip(task).getAsJsonObject();
        answer.add("idOrder", found[0].get("idOrder"));
        return ok(answer);
    }

    private Reply taskAcceptance(Req req, Matcher m, JsonObject user) {
        int idConfirmation = integer(req.json(), "idConfirmationTask", 0);
        for (JsonObject order : orders.values()) {
            for (JsonElement e : order.getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (idConfirmation != 0 && order.get("idUser").getAsInt() == id(user)
                        && task.get("idConfirmationTask").getAsInt() == idConfirmation) {
                    task.add("acceptanceTime", dateObject(date(now())));
                    order.addProperty("_updated", now());
                    JsonObject answer = new JsonObject();
                    answer.add("idTask", task.get("idTask"));
                    answer.addProperty("idConfirmationTask", idConfirmation);
                    return ok(answer);
                }
            }
        }
        return Reply.code(101, "Confirmation request not found", new JsonArray());
    }

    /** The task with its order, if the task belongs to one of the user's orders. */
    private JsonObject[] task(JsonObject user, int idTask) {
        for (JsonObject order : orders.values()) {
            for (JsonElement task : order.getAsJsonArray("tasks")) {
                if (order.get("idUser").getAsInt() == id(user) && task.getAsJsonObject().get("idTask").getAsInt() == idTask) {
                    return new JsonObject[]{order, task.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    // ---- vehicles and pictures

    private Reply officeVehicles(Req req, Matcher m, JsonObject user) {
        if (Integer.parseInt(m.group(1)) != user.get("idOffice").getAsInt()) {
            return Reply.code(104, "No access to this office", new JsonArray());
        }
        JsonArray data = new JsonArray();
        for (JsonObject vehicle : vehicles.values()) {
            if (sameOffice(vehicle, user) && (m.group(2) == null || vehicle.get("_updated").getAsLong() >= Long.parseLong(m.group(2)))) {
                data.add(vehicle(vehicle));
            }
        }
        return ok(data);
    }

    /** POST adds a vehicle, PUT changes one; code 105 when the office has the plate already. */
    private Reply saveVehicle(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        JsonObject vehicle = vehicles.get(integer(body, "idVehicle", 0));
        if (vehicle != null && !sameOffice(vehicle, user)) {
            return Reply.code(104, "No access to this vehicle", new JsonArray());
        }
        if (req.method.equals("DELETE")) {
            // The app's DELETE carries no body; a vehicle is removed only when one is named.
            if (vehicle != null) {
                vehicles.remove(vehicle.get("idVehicle").getAsInt());
            }
            return ok(JsonNull.INSTANCE);
        }
        String plate = str(body, "registrationPlate");
        if (plate == null || plate.trim().isEmpty() || integer(body, "idOffice", user.get("idOffice").getAsInt()) != user.get("idOffice").getAsInt()) {
            return Reply.code(101, "A registration plate in the user's office is needed", new JsonArray());
        }
        JsonArray data = new JsonArray();
        for (JsonObject other : vehicles.values()) {
            if (other != vehicle && sameOffice(other, user) && plateKey(other.get("registrationPlate").getAsString()).equals(plateKey(plate))) {
                data.add(vehicle(other));
                return Reply.code(105, "Vehicle already exists", data);
            }
        }
        if (vehicle == null) {
            if (req.method.equals("PUT")) {
                return Reply.code(101, "Vehicle not found", new JsonArray());
            }
            vehicle = new JsonObject();
            vehicle.addProperty("idVehicle", nextId());
            vehicle.add("idOffice", user.get("idOffice"));
            vehicle.addProperty("_created", now());
            vehicles.put(vehicle.get("idVehicle").getAsInt(), vehicle);
        }
        for (String field : VEHICLE_FIELDS) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                vehicle.add(field, body.get(field));
            }
        }
        vehicle.addProperty("_updated", now());
        data.add(vehicle(vehicle));
        return ok(data);
    }

    private Reply upload(Req req, Matcher m, JsonObject user) {
        Map<String, Object> parts = req.multipart();
        byte[] file = (byte[]) parts.get("");
        if (file == null || file.length == 0) {
            return Reply.code(101, "No file uploaded", new JsonArray());
        }
        String mongoId = String.format("%08x%016x", now(), nextId());
        JsonObject picture = new JsonObject();
        picture.add("idPicture", number(parts.get("idPicture")));
        picture.addProperty("mongoId", mongoId);
        picture.addProperty("idDocument", nextId());
        picture.addProperty("name", (String) parts.get("name"));
        JsonObject answer = new JsonObject();
        answer.add("idPicture", picture.get("idPicture"));
        if (m.group(1).equals("vehicle")) {
            JsonObject vehicle = vehicles.get(toInt(parts.get("idVehicle")));
            if (vehicle == null || !sameOffice(vehicle, user)) {
                return Reply.code(101, "Vehicle not found", new JsonArray());
            }
            vehicle.addProperty("idPicture", mongoId);
            vehicle.addProperty("_updated", now());
            answer.add("idVehicle", vehicle.get("idVehicle"));
            answer.addProperty("mongoId", mongoId);
        } else {
            JsonObject[] found = task(user, toInt(parts.get("idTask")));
            if (found == null) {
                return Reply.code(101, "Task not found", new JsonArray());
            }
            String key = m.group(1).equals("task") ? "idTaskPicture" : "idTaskEventPicture";
            if (key.equals("idTaskPicture")) {
                found[1].addProperty("cmrPicturesCount", found[1].get("cmrPicturesCount").getAsInt() + 1);
                found[0].addProperty("_updated", now());
            }
            answer.add(key, number(parts.get(key)));
            answer.add("idTask", found[1].get("idTask"));
            answer.add("picture", picture);
            pictureTasks.put(mongoId, found[1].get("idTask").getAsInt());
        }
        pictures.put(mongoId, file);
        return ok(answer);
    }

    /** Deletes the named picture of one of the user's tasks; a CMR picture lowers its task's count. */
    private Reply deletePicture(Req req, Matcher m, JsonObject user) {
        Integer idTask = pictureTasks.get(m.group(2));
        JsonObject[] found = idTask == null ? null : task(user, idTask);
        if (found == null) {
            return Reply.code(101, "Picture not found", new JsonArray());
        }
        pictures.remove(m.group(2));
        pictureTasks.remove(m.group(2));
        if (m.group(1).equals("task")) {
            found[1].addProperty("cmrPicturesCount", found[1].get("cmrPicturesCount").getAsInt() - 1);
            found[0].addProperty("_updated", now());
        }
        return ok(JsonNull.INSTANCE);
    }

    private Reply picture(Req req, Matcher m, JsonObject user) {
        byte[] bytes = pictures.get(m.group(1));
        return bytes == null ? null : new Reply(200, bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
    }

    /** The picture host: the photo of a user who has one. */
    synchronized Reply photo(String transId) {
        for (JsonObject user : users.values()) {
            if (transId(user).equals(transId) && user.has("_photo")) {
                return new Reply(200, "image/jpeg", StandInServer.image("jpg", new Color(0x8FB8DE), 200));
            }
        }
        return null;
    }

    // ---- first login, SMS, tracking

    /** The persons of the user's office who may vouch for the user's first login. */
    private Reply entitledPersons(Req req, Matcher m, JsonObject user) {
        JsonArray data = new JsonArray();
        for (JsonObject u : users.values()) {
            if (u != user && sameOffice(u, user) && u.has("_entitled")) {
                JsonObject person = new JsonObject();
                person.add("id", u.get("idUser"));
                person.addProperty("transId", transId(u));
                person.add("telephone", u.get("userPhone"));
                person.add("given_name", u.get("userName"));
                person.add("family_name", u.get("userSurName"));
                person.add("mobile_telephone", u.has("_mobile") ? u.get("_mobile") : JsonNull.INSTANCE);
                data.add(person);
            }
        }
        return ok(data);
    }

    private Reply sms(Req req, Matcher m, JsonObject user) {
        JsonObject body = req.json();
        if (str(body, "telephone") == null) {
            return Reply.code(101, "No telephone number", JsonNull.INSTANCE);
        }
        send("sms", str(body, "telephone"), str(body, "content"));
        return ok(new JsonPrimitive("SMS sent to " + str(body, "telephone")));
    }

    /** Stores the locations, sent as a JSON array inside a string; answers how many the user has stored. */
    private Reply tracking(Req req, Matcher m, JsonObject user) {
        JsonElement sent = req.json().get("locations");
        JsonElement list = sent == null || sent.isJsonNull() ? null
                : sent.isJsonArray() ? sent : JsonParser.parseString(sent.getAsString());
        if (list == null || !list.isJsonArray()) {
            return Reply.code(101, "No locations", JsonNull.INSTANCE);
        }
        for (JsonElement location : list.getAsJsonArray()) {
            JsonObject stored = location.getAsJsonObject().deepCopy();
            stored.addProperty("_user", id(user));
            locations.add(stored);
        }
        int stored = 0;
        for (JsonElement location : locations) {
            stored += location.getAsJsonObject().get("_user").getAsInt() == id(user) ? 1 : 0;
        }
        return ok(new JsonPrimitive(String.valueOf(stored)));
    }

    // ---- shapes and helpers

    /** The user with the office, in the keys both the REST library and the drive service read. */
    private JsonObject profile(JsonObject user) {
        JsonObject office = office(user);
        JsonObject p = strip(user).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : office.entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
        p.add("userNoOffice", user.get("idOffice"));
        p.addProperty("officeAddress", office.get("officeStreet").getAsString() + ", "
                + office.get("officePostcode").getAsString() + " " + office.get("officeCity").getAsString());
        p.addProperty("userDtUpdate", date(user.get("_updated").getAsLong()));
        p.addProperty("createTime", date(user.get("_created").getAsLong()));
        if (user.has("_lastLogin")) {
            p.addProperty("lastLoginTime", date(user.get("_lastLogin").getAsLong()));
        }
        if (user.has("_photo")) {
            p.addProperty("userPhoto", transId(user).replace('-', '_') + ".jpg");
        }
        return p;
    }

    private JsonObject vehicle(JsonObject vehicle) {
        JsonObject v = strip(vehicle).getAsJsonObject();
        v.addProperty("dateCreate", date(vehicle.get("_created").getAsLong()));
        v.addProperty("dateUpdate", date(vehicle.get("_updated").getAsLong()));
        return v;
    }

    private List<JsonObject> find(String emailOrTransId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : users.values()) {
            if (emailOrTransId != null && (transId(user).equals(emailOrTransId.trim())
                    || user.get("userEmail").getAsString().equalsIgnoreCase(emailOrTransId.trim()))) {
                found.add(user);
            }
        }
        return found;
    }

    private static List<String> transIds(List<JsonObject> users) {
        List<String> ids = new ArrayList<>();
        users.forEach(u -> ids.add(transId(u)));
        return ids;
    }

    private void send(String kind, String to, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("kind", kind);
        message.addProperty("to", to);
        message.addProperty("content", content);
        message.addProperty("time", date(now()));
        outbox.add(message);
    }

    private JsonObject office(JsonObject user) {
        return offices.get(user.get("idOffice").getAsInt());
    }

    private static boolean sameOffice(JsonObject a, JsonObject b) {
        return a.get("idOffice").getAsInt() == b.get("idOffice").getAsInt();
    }

    private static int id(JsonObject user) {
        return user.get("idUser").getAsInt();
    }

    private static String transId(JsonObject user) {
        return user.get("idOffice").getAsInt() + "-" + user.get("userNoLogin").getAsInt();
    }

    private static String plateKey(String plate) {
        return plate.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    private int nextId() {
        return ++lastId;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long epochSeconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()).format(FORMAT);
    }

    private static JsonObject dateObject(String date) {
        JsonObject o = new JsonObject();
        o.addProperty("date", date);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String key, int otherwise) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A multipart text value as a JSON number when it is one. */
    private static JsonPrimitive number(Object value) {
        String s = String.valueOf(value).trim();
        return s.matches("-?\\d{1,9}") ? new JsonPrimitive(Integer.parseInt(s)) : new JsonPrimitive(s);
    }

    /** The app sends dates as a JSON string inside a string ("\"2024-05-01 10:00:00\"") or "null". */
    private static String unwrap(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString();
        if (s.startsWith("\"")) {
            s = JsonParser.parseString(s).getAsString();
        }
        return s.isEmpty() || s.equals("null") ? null : s;
    }

    /** A copy without the server's own keys (those starting with _). */
    private static JsonElement strip(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(c -> a.add(strip(c)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    o.add(entry.getKey(), strip(entry.getValue()));
                }
            }
            return o;
        }
        return e;
    }

    private static Reply ok(JsonElement data) {
        return Reply.code(1, "OK", data);
    }

    /**
     * Turns the seed's relative dates into real ones: _updated/_created (days from now) into epoch
     * seconds; _day (days from today) with _from/_to into a task's date, startTime and endTime, with
     * _at into an event's times or a {"date":..} object.
     */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(Drive::resolveDates);
        }
        if (!e.isJsonObject()) {
            return;
        }
        JsonObject o = e.getAsJsonObject();
        o.entrySet().forEach(entry -> resolveDates(entry.getValue()));
        for (String key : new String[]{"_updated", "_created"}) {
            if (o.has(key)) {
                o.addProperty(key, now() + o.get(key).getAsLong() * 24 * 3600);
            }
        }
        if (o.has("_day")) {
            LocalDate day = LocalDate.now().plusDays(o.remove("_day").getAsInt());
            if (o.has("_from")) {
                String from = day.atTime(LocalTime.parse(o.remove("_from").getAsString())).format(FORMAT);
                o.addProperty("date", from);
                o.addProperty("startTime", from);
                o.addProperty("endTime", day.atTime(LocalTime.parse(o.remove("_to").getAsString())).format(FORMAT));
            }
            if (o.has("_at")) {
                String at = day.atTime(LocalTime.parse(o.remove("_at").getAsString())).format(FORMAT);
                for (String key : o.has("eventType") ? new String[]{"eventTime", "userButtonPressTime", "serverSaveTime"} : new String[]{"date"}) {
                    o.addProperty(key, at);
                }
            }
        }
    }
}
