/*
 * Part of the stand-in server (see StandInServer): the company's web services beside the drive API,
 * as the eu.sytanor clients call them: loads and offers (filter, distance sort, paging, geo
 * clusters, all offers, public loads), companies and employees, certificates, ratings and trans
 * risk, the debt exchange, GIS search, OSRM routing over a few roads, CBL leads, and the drive calls
 * beyond login (trans user, messages, messenger, contacts, person search, company finder). Data
 * from stubs/standin/listings.json and the drive seed's users; answers are computed from it, and
 * contacts and leads are stored.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

final class Listings {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String API = "/api/rest/v1/";
    /** Average truck speed on the roads, km/h. */
    private static final double SPEED = 70;

    private final Drive drive;
    private final JsonArray users;
    private final JsonObject data;
    private final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    private final List<JsonObject> loads = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Integer> nodes = new HashMap<>();
    private final Map<Integer, JsonArray> contacts = new HashMap<>();
    private final Map<String, String> cblTokens = new HashMap<>();
    private final JsonArray leads = new JsonArray();
    private int lastId = 200000;

    /** The drive seed as Drive keeps it (its users are the objects Drive changes). */
    Listings(JsonObject seed, Drive drive) throws IOException {
        this.drive = drive;
        users = seed.getAsJsonArray("users");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(StandInServer.DIR, "listings.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            c.add("registration_date", stamp(day(c.get("_since").getAsInt(), 0)));
            companies.put(c.get("id").getAsInt(), c);
        }
        for (JsonElement e : data.getAsJsonArray("loads")) {
            JsonObject l = e.getAsJsonObject();
            l.add("loading_place", place(l.remove("from").getAsJsonArray(), l, "loading_date", 8));
            l.add("unloading_place", place(l.remove("to").getAsJsonArray(), l, "unloading_date", 16));
            l.addProperty("creation_date", day(l.remove("created").getAsInt(), 7));
            l.add("required_truck_body", obj("id", l.remove("bodies")));
            loads.add(l);
        }
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonArray m = e.getAsJsonArray();
            long time = LocalDate.now(ZoneOffset.UTC).plusDays(m.get(3).getAsInt()).atTime(LocalTime.parse(m.get(4).getAsString()))
                    .toInstant(ZoneOffset.UTC).toEpochMilli();
            messages.add(obj("id", messages.size() + 1, "sender", m.get(0), "receiver", m.get(1), "offer", m.get(2), "time", time, "content", m.get(5)));
        }
        JsonArray places = data.getAsJsonArray("places");
        for (int i = 0; i < places.size(); i++) {
            nodes.put(places.get(i).getAsJsonArray().get(0).getAsString(), i);
        }
    }

    /** The answer for a path of these services, or null when it is none of theirs. */
    Reply handle(Req req, String rawQuery) throws Exception {
        synchronized (drive) {
            Map<String, List<String>> q = query(rawQuery);
            Matcher m;
            if (at(req, "GET", API + "loads") != null) {
                return hal(loadsPage(q, req.path, rawQuery, false));
            } else if ((m = at(req, "GET", API + "loads/(\\d+)")) != null) {
                JsonObject load = find(loads, Integer.parseInt(m.group(1)));
                return load == null || isVehicle(load) ? notFound() : hal(load(load, false));
            } else if (at(req, "GET", API + "geo-clusters/loads") != null) {
                return hal(clusters(q, req.path, rawQuery));
            } else if (at(req, "GET", API + "all-offers") != null) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject l : select(loads, json(q, "filter"))) {
                    found.add(obj("_embedded", obj(isVehicle(l) ? "vehicle" : "load", load(l, true))));
                }
                return hal(page(found, "all_offers", q, req.path, rawQuery, "perPage", 10));
            } else if (at(req, "GET", "/drive/loadspublic") != null) {
                return Reply.code(1, "OK", loadsPage(q, req.path, rawQuery, true));
            } else if ((m = at(req, "GET", API + "companies/(\\d+)(/trans-risk|/certifications|/rates-summaries/year)?")) != null) {
                return company(Integer.parseInt(m.group(1)), m.group(2));
            } else if (at(req, "GET", API + "companies") != null) {
                return hal(page(out(select(new ArrayList<>(companies.values()), json(q, "filter"))), "companies", q, req.path, rawQuery, "page_size", 25));
            } else if ((m = at(req, "GET", API + "employees/(\\d+)")) != null) {
                JsonObject e = find(employees(), Integer.parseInt(m.group(1)));
                return e == null ? notFound() : hal(employee(e));
            } else if (at(req, "GET", API + "employees") != null) {
                List<JsonObject> found = new ArrayList<>();
                select(employees(), json(q, "filter")).forEach(e -> found.add(employee(e)));
                return hal(page(found, "employees", q, req.path, rawQuery, "page_size", 25));
            } else if ((m = at(req, "GET", API + "debtors-exchange/(\\d+)")) != null) {
                JsonObject debtor = debtor(Integer.parseInt(m.group(1)), -1);
                return debtor == null ? notFound() : hal(debtor);
            } else if (at(req, "GET", "/search") != null) {
                return places(q);
            } else if (at(req, "GET", "/viaroute") != null) {
                return route(q);
            } else if (at(req, "POST", "/authenticate") != null) {
                return cblLogin(req.form().get("login"), req.form().get("password"));
            } else if (at(req, "POST", "/v1/leads") != null) {
                return lead(req);
            } else if (at(req, "GET", "/") != null && "script_finder_findCompanies".equals(first(q, "Act"))) {
                return findCompanies(q);
            } else if (req.path.matches("/drive/(transuser|messages|messenger|contacts|personsearch)(/.*)?")) {
                Object who = drive.authenticate(req);
                return who instanceof Reply ? (Reply) who : driveCall(req, q, (JsonObject) who);
            }
            return null;
        }
    }

    // ---- loads and offers

    private JsonObject loadsPage(Map<String, List<String>> q, String path, String rawQuery, boolean onlyPublic) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : select(loads, json(q, "filter"))) {
            if (!isVehicle(l) && (!onlyPublic || l.has("public"))) {
                found.add(l);
            }
        }
        JsonObject sort = json(q, "sort");
        JsonObject distance = sort == null ? null : sort.getAsJsonObject("loading_place_distance");
        if (distance != null && distance.has("coords")) {
            JsonObject c = distance.getAsJsonObject("coords");
            int order = distance.has("order") && distance.get("order").getAsInt() < 0 ? -1 : 1;
            found.sort(Comparator.comparingDouble(l -> order * km(c, l.getAsJsonObject("loading_place"))));
        }
        List<JsonObject> out = new ArrayList<>();
        found.forEach(l -> out.add(load(l, false)));
        return page(out, "loads", q, path, rawQuery, "perPage", 10);
    }

    /** Greedy clusters of the loading places: a load joins the first cluster whose centre is within cluster_radius km. */
    private JsonObject clusters(Map<String, List<String>> q, String path, String rawQuery) {
        JsonObject filter = json(q, "filter");
        double radius = filter != null && filter.has("cluster_radius") ? filter.get("cluster_radius").getAsDouble() : 50;
        List<List<JsonObject>> groups = new ArrayList<>();
        List<JsonObject> centres = new ArrayList<>();
        for (JsonObject l : select(loads, filter)) {
            if (isVehicle(l)) {
                continue;
            }
            JsonObject p = l.getAsJsonObject("loading_place");
            int i = 0;
            while (i < centres.size() && km(centres.get(i), p) > radius) {
                i++;
            }
            if (i == centres.size()) {
                groups.add(new ArrayList<>());
                centres.add(null);
            }
            groups.get(i).add(l);
            double lat = 0, lon = 0;
            for (JsonObject member : groups.get(i)) {
                lat += member.getAsJsonObject("loading_place").get("latitude").getAsDouble() / groups.get(i).size();
                lon += member.getAsJsonObject("loading_place").get("longitude").getAsDouble() / groups.get(i).size();
            }
            centres.set(i, obj("latitude", lat, "longitude", lon));
        }
        List<JsonObject> features = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            JsonObject centre = centres.get(i);
            double reach = 0;
            JsonArray ids = new JsonArray();
            for (JsonObject l : groups.get(i)) {
                reach = Math.max(reach, km(centre, l.getAsJsonObject("loading_place")));
                ids.add(l.get("id"));
            }
            JsonArray point = new JsonArray();
            point.add(centre.get("longitude"));
            point.add(centre.get("latitude"));
            long first = ids.get(0).getAsLong();
            features.add(obj("type", "Feature", "geometry", obj("type", "Point", "coordinates", point),
                    "properties", obj("total_items", ids.size(), "radius", obj("value", Math.round(reach * 10) / 10.0, "unit", "km")),
                    "_links", obj("first_item", obj("id", first, "href", API + "loads/" + first),
                            "loads", obj("href", API + "loads?filter=" + encode(obj("id", obj("$in", ids)).toString())))));
        }
        return page(features, "loads_geo_clusters", q, path, rawQuery, "perPage", 10);
    }

    /** A load as the listings answer it; dateObjects gives its dates as {date, time} objects (all offers). */
    private JsonObject load(JsonObject l, boolean dateObjects) {
        JsonObject out = obj("id", l.get("id"), "type", l.get("type"), "description", l.get("description"),
                "price", l.get("price"), "price_currency", l.get("price_currency"),
                "price_in_euro", Math.round(l.get("price").getAsDouble() * eur(l.get("price_currency").getAsString()) * 100) / 100.0,
                "load_weight", obj("value", l.get("load_weight"), "unit", "t"), "load_length", obj("value", l.get("load_length"), "unit", "m"),
                "is_ltl", "ltl".equals(l.get("type").getAsString()));
        if (l.has("pallets")) {
            out.add("pallets", obj("count", l.get("pallets"), "type", "EUR"));
        }
        for (String[] d : new String[][]{{"creation_date", "creation_date"}, {"publication_date", "creation_date"},
                {"loading_date", "loading_date"}, {"unloading_date", "unloading_date"}, {"finish_date", "loading_date"}}) {
            long ms = l.get(d[1]).getAsLong();
            out.add(d[0], dateObjects ? stamp(ms) : new JsonPrimitive(LocalDateTime.ofEpochSecond(ms / 1000, 0, ZoneOffset.UTC).format(ISO)));
        }
        for (String key : new String[]{"loading_place", "unloading_place"}) {
            JsonObject p = l.getAsJsonObject(key);
            out.add(key, obj("address", obj("country", p.get("country"), "postal_code", p.get("postal_code"), "locality", p.get("locality")),
                    "geo", obj("latitude", p.get("latitude"), "longitude", p.get("longitude"))));
        }
        JsonArray persons = new JsonArray();
        l.getAsJsonArray("contacts").forEach(id -> persons.add(link("employees", id.getAsInt())));
        JsonObject bodies = l.getAsJsonObject("required_truck_body");
        out.add("_links", obj("self", obj("href", API + "loads/" + l.get("id")), "offerer", link("employees", l.get("offerer").getAsInt()),
                "company", link("companies", l.get("company").getAsInt()), "contact_persons", persons,
                "required_truck_bodies", obj("id", bodies.get("id"), "href", API + "truck-bodies"),
                "type_of_load", obj("id", l.get("type"), "href", API + "types-of-load/" + l.get("type").getAsString())));
        return out;
    }

    private static boolean isVehicle(JsonObject load) {
        return "vehicle".equals(load.get("type").getAsString());
    }

    // ---- companies, employees, certificates, ratings, risk, debts

    private Reply company(int id, String part) {
        JsonObject c = companies.get(id);
        if (c == null) {
            return notFound();
        }
        JsonObject self = obj("self", obj("href", API + "companies/" + id + (part == null ? "" : part)));
        if (part == null) {
            JsonObject out = out(c);
            out.add("_links", self);
            return hal(out);
        }
        if (part.equals("/certifications")) {
            JsonElement certificates = data.getAsJsonObject("certifications").get(String.valueOf(id));
            return hal(obj("_links", self, "_embedded", obj("certifications", certificates == null ? new JsonArray() : certificates)));
        }
        JsonObject payer = rates(id, "payer");
        if (part.equals("/trans-risk")) {
            // A debt on the exchange makes the risk high; a payer rated under 3.5 (or not at all) in the last year, medium.
            String level = debtor(-1, id) != null ? "high" : payer.get("count").getAsInt() == 0
                    || payer.get("average").getAsDouble() < 3.5 ? "medium" : "low";
            return hal(obj("risk_level", level, "_links", self));
        }
        return hal(obj("payer_rate", payer, "carrier_rate", rates(id, "carrier"), "period", "year", "_links", self));
    }

    /** Average and count of a company's rates in a role over the last 365 days. */
    private JsonObject rates(int company, String role) {
        double sum = 0;
        int count = 0;
        for (JsonElement e : data.getAsJsonArray("ratings")) {
            JsonArray r = e.getAsJsonArray();
            if (r.get(0).getAsInt() == company && r.get(1).getAsString().equals(role) && r.get(3).getAsInt() >= -365) {
                sum += r.get(2).getAsDouble();
                count++;
            }
        }
        return obj("average", count == 0 ? 0 : Math.round(sum / count * 100) / 100.0, "count", count);
    }

    /** The debtor with this id, or the one of this company: its claims summed in euro. */
    private JsonObject debtor(int id, int company) {
        for (JsonElement e : data.getAsJsonArray("debtors")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("id").getAsInt() == id || d.get("company").getAsInt() == company) {
                double amount = 0;
                for (JsonElement claim : d.getAsJsonArray("claims")) {
                    amount += claim.getAsJsonArray().get(0).getAsDouble() * eur(claim.getAsJsonArray().get(1).getAsString());
                }
                return obj("id", d.get("id"), "name", companies.get(d.get("company").getAsInt()).get("legal_name"),
                        "amount", Math.round(amount * 100) / 100.0, "currency", "EUR",
                        "_links", obj("company", link("companies", d.get("company").getAsInt())));
            }
        }
        return null;
    }

    private double eur(String currency) {
        return data.getAsJsonObject("eur").get(currency).getAsDouble();
    }

    /** The drive's users and the listings' own employees, each with its company under _company. */
    private List<JsonObject> employees() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            JsonObject p = obj("id", u.get("idUser"), "_company", u.get("idOffice"),
                    "trans_id", u.get("idOffice").getAsInt() + "-" + u.get("userNoLogin").getAsInt(),
                    "given_name", u.get("userName"), "family_name", u.get("userSurName"), "email", u.get("userEmail"),
                    "telephone", u.get("userPhone"), "is_driver", !u.has("_entitled"), "entitled", u.has("_entitled"),
                    "registration_date", stamp(u.get("_created").getAsLong() * 1000));
            if (u.has("_mobile")) {
                p.add("mobile_telephone", u.get("_mobile"));
            }
            if (u.has("_lastLogin")) {
                p.add("last_login_date", stamp(u.get("_lastLogin").getAsLong() * 1000));
            }
            all.add(p);
        }
        data.getAsJsonArray("employees").forEach(e -> all.add(e.getAsJsonObject()));
        return all;
    }

    private JsonObject employee(JsonObject e) {
        JsonObject out = out(e);
        out.add("_links", obj("self", obj("href", API + "employees/" + e.get("id")), "company", link("companies", e.get("_company").getAsInt())));
        return out;
    }

    // ---- GIS, routing, leads, company finder

    private Reply places(Map<String, List<String>> q) {
        String text = String.valueOf(first(q, "q")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonArray p = e.getAsJsonArray();
            if (p.get(0).getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(obj("name", p.get(0), "latitude", p.get(1), "longitude", p.get(2)));
            }
        }
        int size = Math.max(1, integer(q, "per_page", 10));
        int from = Math.min(found.size(), (Math.max(1, integer(q, "page", 1)) - 1) * size);
        JsonArray locations = new JsonArray();
        found.subList(from, Math.min(found.size(), from + size)).forEach(locations::add);
        return json(obj("locations", locations, "total_items", found.size()));
    }

    /** Each point is joined to its nearest place; between places the shortest way over the roads. */
    private Reply route(Map<String, List<String>> q) {
        JsonArray places = data.getAsJsonArray("places");
        JsonArray via = new JsonArray();
        JsonArray geometry = new JsonArray();
        double total = 0;
        JsonObject last = null;
        int lastNode = -1;
        for (String loc : q.getOrDefault("loc", Collections.emptyList())) {
            String[] ll = loc.split(",");
            JsonObject point = obj("latitude", Double.parseDouble(ll[0]), "longitude", Double.parseDouble(ll[1]));
            int node = 0;
            for (int i = 1; i < places.size(); i++) {
                if (km(point, node(i)) < km(point, node(node))) {
                    node = i;
                }
            }
            if (last != null) {
                List<Integer> way = way(lastNode, node);
                if (way == null) {
                    return json(obj("status", 207, "status_message", "Impossible route between points"));
                }
                for (int i : way) {
                    total += km(last, node(i));
                    last = node(i);
                    geometry.add(pair(last));
                }
                total += km(last, point);
            }
            geometry.add(pair(point));
            via.add(pair(point));
            last = point;
            lastNode = node;
        }
        JsonObject answer = obj("status", 0, "status_message", "Found route between points",
                "route_summary", obj("total_distance", Math.round(total * 1000), "total_time", Math.round(total / SPEED * 3600)), "via_points", via);
        if ("true".equals(first(q, "geometry"))) {
            answer.add("route_geometry", geometry);
        }
        return json(answer);
    }

    /** Dijkstra over the roads: the places from one node to another, or null when none joins them. */
    private List<Integer> way(int from, int to) {
        int n = nodes.size();
        double[] dist = new double[n];
        int[] prev = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        dist[from] = 0;
        for (int round = 0; round < n; round++) {
            int u = -1;
            for (int i = 0; i < n; i++) {
                if (!done[i] && (u < 0 || dist[i] < dist[u])) {
                    u = i;
                }
            }
            if (dist[u] == Double.MAX_VALUE) {
                break;
            }
            done[u] = true;
            for (JsonElement r : data.getAsJsonArray("roads")) {
                int a = nodes.get(r.getAsJsonArray().get(0).getAsString());
                int b = nodes.get(r.getAsJsonArray().get(1).getAsString());
                int v = a == u ? b : b == u ? a : -1;
                if (v >= 0 && dist[u] + km(node(u), node(v)) < dist[v]) {
                    dist[v] = dist[u] + km(node(u), node(v));
                    prev[v] = u;
                }
            }
        }
        if (dist[to] == Double.MAX_VALUE) {
            return null;
        }
        LinkedList<Integer> way = new LinkedList<>();
        for (int v = to; v >= 0; v = prev[v]) {
            way.addFirst(v);
        }
        return way;
    }

    private JsonObject node(int i) {
        JsonArray p = data.getAsJsonArray("places").get(i).getAsJsonArray();
        return obj("latitude", p.get(1), "longitude", p.get(2));
    }

    private Reply cblLogin(String login, String password) {
        for (JsonElement e : data.getAsJsonArray("cbl")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("login").getAsString().equals(login) && account.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                cblTokens.put(token, login);
                return json(obj("error", false, "request_id", ++lastId, "token", token));
            }
        }
        return json(obj("error", true, "request_id", ++lastId, "messages", "Invalid login or password"));
    }

    private Reply lead(Req req) {
        String authorization = String.valueOf(req.header("Authorization"));
        if (!cblTokens.containsKey(authorization.substring(authorization.lastIndexOf(' ') + 1))) {
            return new Reply(401, "application/json", obj("error", true, "request_id", ++lastId, "messages", "Invalid token")
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject lead = req.json();
        for (String key : new String[]{"company_name", "company_phone"}) {
            if (!lead.has(key) || lead.get(key).isJsonNull() || lead.get(key).getAsString().trim().isEmpty()) {
                return json(obj("error", true, "request_id", ++lastId, "messages", key + " is required"));
            }
        }
        lead.addProperty("request_id", ++lastId);
        leads.add(lead);
        return json(obj("error", false, "request_id", lastId, "messages", "Lead accepted"));
    }

    /** The finder script's raw answer: companies whose name holds companyName, by city and postcode, at most limit. */
    private Reply findCompanies(Map<String, List<String>> q) {
        String name = String.valueOf(first(q, "companyName")).toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject c : companies.values()) {
            JsonObject address = c.getAsJsonObject("address");
            String city = first(q, "city");
            String postcode = first(q, "postcode");
            if (c.get("legal_name").getAsString().toLowerCase(Locale.ROOT).contains(name)
                    && (city == null || city.isEmpty() || address.get("locality").getAsString().equalsIgnoreCase(city))
                    && (postcode == null || address.get("postal_code").getAsString().startsWith(postcode))
                    && found.size() < integer(q, "limit", 10)) {
                found.add(obj("companyName", c.get("legal_name"), "postcode", address.get("postal_code"), "city", address.get("locality")));
            }
        }
        return new Reply(200, "text/javascript; charset=utf-8", found.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- drive calls beyond login

    private Reply driveCall(Req req, Map<String, List<String>> q, JsonObject user) {
        int me = user.get("idUser").getAsInt();
        Matcher m;
        if ((m = at(req, "GET", "/drive/transuser/idUser/(\\d+)")) != null) {
            if (find(users, Integer.parseInt(m.group(1))) == null) {
                return Reply.code(101, "User not found", new JsonObject());
            }
            JsonObject p = find(employees(), Integer.parseInt(m.group(1)));
            JsonObject out = out(p);
            out.add("company", out(companies.get(p.get("_company").getAsInt())));
            return Reply.code(1, "OK", out);
        } else if (at(req, "GET", "/drive/messages/lastconversations") != null) {
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject message : messages(q, me)) {
                last.put(message.get("sender").getAsInt() == me ? message.get("receiver").getAsInt() : message.get("sender").getAsInt(), message);
            }
            List<JsonObject> newest = new ArrayList<>(last.values());
            newest.sort(Comparator.comparingLong((JsonObject message) -> message.get("time").getAsLong()).reversed());
            return Reply.code(1, "OK", messagesJson(newest));
        } else if (at(req, "GET", "/drive/messages") != null) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject message : messages(q, me)) {
                for (int i = 0; q.containsKey("filter[$or][" + i + "][receiver_employee][id]") || q.containsKey("filter[$or][" + i + "][sender_employee][id]"); i++) {
                    String receiver = first(q, "filter[$or][" + i + "][receiver_employee][id]");
                    String sender = first(q, "filter[$or][" + i + "][sender_employee][id]");
                    if ((receiver == null || receiver.equals(message.get("receiver").getAsString()))
                            && (sender == null || sender.equals(message.get("sender").getAsString()))) {
                        found.add(message);
                        break;
                    }
                }
            }
            return Reply.code(1, "OK", messagesJson(found));
        } else if (at(req, "GET", "/drive/messenger") != null) {
            return Reply.code(1, "OK", obj("session_key", UUID.randomUUID().toString(), "id_user", me));
        } else if (at(req, "POST", "/drive/contacts") != null) {
            JsonObject added = find(users, intOf(req.json(), "idUserToAdd"));
            if (added == null) {
                return Reply.code(101, "User not found", new JsonArray());
            }
            JsonArray mine = contacts.computeIfAbsent(me, k -> new JsonArray());
            JsonObject contact = null;
            for (JsonElement c : mine) {
                contact = c.getAsJsonObject().get("idUser").getAsInt() == added.get("idUser").getAsInt() ? c.getAsJsonObject() : contact;
            }
            if (contact == null) {
                contact = obj("idContact", ++lastId, "type", "user", "idUser", added.get("idUser"), "idParent", me, "idOffice", added.get("idOffice"),
                        "usageHistory", 0, "display", obj("caption", added.get("userName").getAsString() + " " + added.get("userSurName").getAsString()));
                mine.add(contact);
            }
            contact.addProperty("lastChange", Drive.now());
            return Reply.code(1, "OK", mine);
        } else if ((m = at(req, "GET", "/drive/personsearch/searchPhrase/(.+)/page/(\\d+)")) != null) {
            String[] words = m.group(1).toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : employees()) {
                String text = (p.get("given_name").getAsString() + " " + p.get("family_name").getAsString() + " " + p.get("trans_id").getAsString())
                        .toLowerCase(Locale.ROOT);
                if (find(users, p.get("id").getAsInt()) != null && Arrays.stream(words).allMatch(text::contains)) {
                    JsonObject out = out(p);
                    out.add("company", link("companies", p.get("_company").getAsInt()));
                    found.add(out);
                }
            }
            int page = Math.max(1, Integer.parseInt(m.group(2)));
            JsonArray employees = new JsonArray();
            found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10)).forEach(employees::add);
            return Reply.code(1, "OK", obj("employees", employees, "page", page, "page_count", Math.max(1, (found.size() + 9) / 10),
                    "total_items", found.size()));
        }
        return null;
    }

    /** The user's messages in the creation_date range of the query, oldest first. */
    private List<JsonObject> messages(Map<String, List<String>> q, int me) {
        long from = date(first(q, "filter[creation_date][$gte]"), " 00:00:00", Long.MIN_VALUE);
        long to = date(first(q, "filter[creation_date][$lte]"), " 23:59:59", Long.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messages) {
            long time = message.get("time").getAsLong();
            if ((message.get("sender").getAsInt() == me || message.get("receiver").getAsInt() == me) && time >= from && time <= to) {
                found.add(message);
            }
        }
        found.sort(Comparator.comparingLong(message -> message.get("time").getAsLong()));
        return found;
    }

    private JsonArray messagesJson(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject message : list) {
            JsonObject links = obj("sender_employee", obj("id", message.get("sender"), "href", "/drive/transuser/idUser/" + message.get("sender")),
                    "receiver_employee", obj("id", message.get("receiver"), "href", "/drive/transuser/idUser/" + message.get("receiver")));
            if (message.get("offer").getAsLong() != 0) {
                links.add("offer", obj("id", message.get("offer"), "href", API + "loads/" + message.get("offer")));
            }
            JsonObject m = obj("id", message.get("id"), "content", message.get("content"), "creation_date", stamp(message.get("time").getAsLong()));
            links.entrySet().forEach(e -> m.add(e.getKey(), e.getValue()));
            m.add("_links", links);
            out.add(m);
        }
        return out;
    }

    // ---- filters, pages and shapes

    /** The records that match a filter: field values, mongo operators ($in, $gt, $gte, $lt, $lte), places, areas and texts. */
    private static List<JsonObject> select(List<JsonObject> records, JsonObject filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : records) {
            if (filter == null || matches(r, filter)) {
                found.add(r);
            }
        }
        return found;
    }

    private static boolean matches(JsonObject r, JsonObject filter) {
        for (Map.Entry<String, JsonElement> f : filter.entrySet()) {
            JsonElement c = f.getValue();
            boolean ok;
            switch (f.getKey()) {
                case "cluster_radius":
                    ok = true;
                    break;
                case "area":
                    ok = inArea(r, c.getAsJsonObject());
                    break;
                case "loading_place":
                case "unloading_place":
                    JsonObject place = r.getAsJsonObject(f.getKey());
                    ok = true;
                    for (Map.Entry<String, JsonElement> p : c.getAsJsonObject().entrySet()) {
                        ok &= p.getKey().equals("postal_code") ? place.get("postal_code").getAsString().startsWith(p.getValue().getAsString())
                                : test(place.get(p.getKey()), p.getValue());
                    }
                    break;
                case "name":
                    ok = has(r, c, "legal_name", "short_name");
                    break;
                case "description":
                    ok = has(r, c, "description");
                    break;
                case "keyword":
                    ok = has(r, c, "description") || has(r.getAsJsonObject("loading_place"), c, "locality")
                            || has(r.getAsJsonObject("unloading_place"), c, "locality");
                    break;
                default:
                    ok = test(r.get(f.getKey()), c);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** A value against a condition: equal (any item of an array), or every operator of a condition object. */
    private static boolean test(JsonElement value, JsonElement c) {
        if (value == null || value.isJsonNull()) {
            return false;
        }
        if (!c.isJsonObject()) {
            if (value.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) {
                    if (test(item, c)) {
                        return true;
                    }
                }
                return false;
            }
            return value.getAsString().equalsIgnoreCase(c.getAsString());
        }
        for (Map.Entry<String, JsonElement> op : c.getAsJsonObject().entrySet()) {
            JsonElement v = op.getValue();
            boolean ok = false;
            switch (op.getKey()) {
                case "$in":
                    for (JsonElement item : v.getAsJsonArray()) {
                        ok |= test(value, item);
                    }
                    break;
                case "$gt":
                    ok = value.getAsDouble() > v.getAsDouble();
                    break;
                case "$gte":
                    ok = value.getAsDouble() >= v.getAsDouble();
                    break;
                case "$lt":
                    ok = value.getAsDouble() < v.getAsDouble();
                    break;
                case "$lte":
                    ok = value.getAsDouble() <= v.getAsDouble();
                    break;
                default:
                    ok = value.isJsonObject() && test(value.getAsJsonObject().get(op.getKey()), v);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean has(JsonObject r, JsonElement text, String... keys) {
        for (String key : keys) {
            if (r.has(key) && r.get(key).getAsString().toLowerCase(Locale.ROOT).contains(text.getAsString().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** A circle [latitude, longitude, km] or a polygon [[latitude, longitude], ...], for the loading place unless only the unloading one is flagged. */
    private static boolean inArea(JsonObject load, JsonObject area) {
        boolean circle = area.has("circle");
        JsonObject shape = area.getAsJsonObject(circle ? "circle" : "polygon");
        boolean unloading = shape.has("unloading_place_in") && shape.get("unloading_place_in").getAsBoolean();
        boolean loading = shape.has("loading_place_in") && shape.get("loading_place_in").getAsBoolean() || !unloading;
        return (!loading || inShape(shape, circle, load.getAsJsonObject("loading_place")))
                && (!unloading || inShape(shape, circle, load.getAsJsonObject("unloading_place")));
    }

    private static boolean inShape(JsonObject shape, boolean circle, JsonObject p) {
        JsonArray c = shape.getAsJsonArray("coords");
        if (circle) {
            return km(obj("latitude", c.get(0), "longitude", c.get(1)), p) <= c.get(2).getAsDouble();
        }
        double lat = p.get("latitude").getAsDouble(), lon = p.get("longitude").getAsDouble();
        boolean inside = false;
        for (int i = 0, j = c.size() - 1; i < c.size(); j = i++) {
            double ai = c.get(i).getAsJsonArray().get(0).getAsDouble(), oi = c.get(i).getAsJsonArray().get(1).getAsDouble();
            double aj = c.get(j).getAsJsonArray().get(0).getAsDouble(), oj = c.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((ai > lat) != (aj > lat) && lon < (oj - oi) * (lat - ai) / (aj - ai) + oi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Great-circle distance in km between two {latitude, longitude} objects. */
    private static double km(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("latitude").getAsDouble()), lat2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A HAL page of items with its first/last/prev/next links (the request's query with another page). */
    private static JsonObject page(List<JsonObject> items, String name, Map<String, List<String>> q, String path, String rawQuery,
                                   String sizeParam, int defaultSize) {
        int size = Math.max(1, integer(q, sizeParam, defaultSize));
        int count = Math.max(1, (items.size() + size - 1) / size);
        int page = Math.max(1, integer(q, "page", 1));
        JsonArray embedded = new JsonArray();
        items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size)).forEach(embedded::add);
        String rest = rawQuery == null ? "" : rawQuery.replaceAll("(^|&)page=[^&]*", "").replaceFirst("^&", "");
        String base = path + "?" + (rest.isEmpty() ? "" : rest + "&") + "page=";
        JsonObject links = obj("self", obj("href", base + page), "first", obj("href", base + 1), "last", obj("href", base + count));
        if (page > 1) {
            links.add("prev", obj("href", base + (page - 1)));
        }
        if (page < count) {
            links.add("next", obj("href", base + (page + 1)));
        }
        return obj("_links", links, "_embedded", obj(name, embedded), "page_count", count, "page_size", size,
                "total_items", items.size(), "page", page);
    }

    private static JsonObject place(JsonArray a, JsonObject load, String dateKey, int hour) {
        load.addProperty(dateKey, day(a.get(5).getAsInt(), hour));
        return obj("country", a.get(0), "postal_code", a.get(1), "locality", a.get(2), "latitude", a.get(3), "longitude", a.get(4));
    }

    private static JsonObject link(String collection, int id) {
        return obj("id", id, "href", API + collection + "/" + id);
    }

    /** A copy without the server's own keys (starting with _), _links aside. */
    private static JsonObject out(JsonObject o) {
        JsonObject copy = new JsonObject();
        o.entrySet().stream().filter(e -> !e.getKey().startsWith("_") || e.getKey().equals("_links")).forEach(e -> copy.add(e.getKey(), e.getValue()));
        return copy;
    }

    private static List<JsonObject> out(List<JsonObject> list) {
        List<JsonObject> copies = new ArrayList<>();
        list.forEach(o -> copies.add(out(o)));
        return copies;
    }

    private static JsonObject find(Iterable<? extends JsonElement> records, int id) {
        for (JsonElement r : records) {
            JsonObject o = r.getAsJsonObject();
            if ((o.has("id") ? o.get("id") : o.get("idUser")).getAsInt() == id) {
                return o;
            }
        }
        return null;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** The {date, time} object of a moment (UTC). */
    private static JsonObject stamp(long ms) {
        return obj("date", LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000), 0, ZoneOffset.UTC).format(PLAIN), "time", ms);
    }

    /** Epoch millis of a day from today (UTC) at an hour. */
    private static long day(int days, int hour) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).atTime(hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** Epoch millis of "yyyy-MM-dd[ HH:mm:ss]" (or with T), the time of day added to a bare date. */
    private static long date(String text, String timeOfDay, long otherwise) {
        if (text == null || text.isEmpty()) {
            return otherwise;
        }
        String s = text.replace('T', ' ');
        return LocalDateTime.parse(s.length() == 10 ? s + timeOfDay : s, PLAIN).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static JsonArray pair(JsonObject p) {
        JsonArray a = new JsonArray();
        a.add(p.get("latitude"));
        a.add(p.get("longitude"));
        return a;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String name) {
        return q.containsKey(name) ? q.get(name).get(0) : null;
    }

    private static int integer(Map<String, List<String>> q, String name, int otherwise) {
        String value = first(q, name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static JsonObject json(Map<String, List<String>> q, String name) {
        String value = first(q, name);
        return value == null || value.isEmpty() ? null : JsonParser.parseString(value).getAsJsonObject();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Matcher at(Req req, String method, String path) {
        Matcher m = Pattern.compile(path).matcher(req.path);
        return req.method.equals(method) && m.matches() ? m : null;
    }

    /** A JSON object of key, value pairs (JsonElement, String, Number or Boolean values). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static Reply json(JsonObject body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply hal(JsonObject body) {
        return new Reply(200, "application/hal+json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "application/problem+json", obj("type", "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html",
                "title", "Not Found", "status", 404, "detail", "Entity not found.").toString().getBytes(StandardCharsets.UTF_8));
    }
}
