// Project stand-in for the company backend and dispatcher (which can't be had here): the in-memory
// data, loaded from the seed file. Every access goes through `synchronized (store)`.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final class Driver {
        String prefix, login, password, carNo, token, userToken, deviceInfo;
        JsonObject info;                        // DriverInfo as the app reads it
        int id() { return info.get("DriverID").getAsInt(); }
        String fullName() { return info.has("FullName") ? info.get("FullName").getAsString() : login; }
    }

    final JsonArray servers;
    final JsonObject serverInfo;                // prefix -> the seed part of ServerInfo
    final Map<String, JsonObject> cars = new LinkedHashMap<>();
    final List<Driver> drivers = new ArrayList<>();
    final Map<Long, JsonObject> trips = new LinkedHashMap<>();
    final JsonObject forms;                     // formType -> Groups
    final JsonArray predefined;
    final JsonObject settings;
    final List<JsonObject> messages = new ArrayList<>();      // DMessage JSON
    final List<JsonObject> gpsReports = new ArrayList<>();    // GPSReport + DriverID, informMTA, reason
    final List<JsonObject> locations = new ArrayList<>();     // one fix each
    final List<JsonObject> signatures = new ArrayList<>();
    final List<JsonObject> formSubmissions = new ArrayList<>();
    final List<JsonObject> voicemails = new ArrayList<>();
    final List<JsonObject> tripResponses = new ArrayList<>(); // TripRequestResponse packets from Drivers/out/+
    final Map<Long, List<Integer>> offers = new LinkedHashMap<>(); // tripID -> drivers asked by TripRequest
    private long nextId = 1;

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        servers = seed.getAsJsonArray("servers");
        serverInfo = seed.getAsJsonObject("serverInfo");
        for (JsonElement c : seed.getAsJsonArray("cars")) cars.put(c.getAsJsonObject().get("CarNo").getAsString(), c.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject o = e.getAsJsonObject();
            Driver d = new Driver();
            d.prefix = o.get("prefix").getAsString();
            d.login = o.get("login").getAsString();
            d.password = o.get("password").getAsString();
            d.carNo = o.get("carNo").getAsString();
            d.info = o.getAsJsonObject("driver");
            drivers.add(d);
        }
        // Trip times: day offset from the start day + local HH:mm -> epoch seconds
        LocalDate today = LocalDate.now();
        ZoneId zone = ZoneId.systemDefault();
        for (JsonElement e : seed.getAsJsonArray("trips")) {
            JsonObject o = e.getAsJsonObject();
            LocalDate day = today.plusDays(o.get("day").getAsLong());
            JsonObject t = o.getAsJsonObject("trip").deepCopy();
            long id = t.get("ID").getAsLong();
            t.addProperty("PUSchedule", day.atTime(LocalTime.parse(o.get("pickup").getAsString())).atZone(zone).toEpochSecond());
            t.addProperty("End_Date", day.atTime(LocalTime.parse(o.get("end").getAsString())).atZone(zone).toEpochSecond());
            JsonArray stops = new JsonArray();
            if (o.has("stops")) for (JsonElement se : o.getAsJsonArray("stops")) {
                JsonObject s = se.getAsJsonObject().deepCopy();
                s.addProperty("TripID", id);
                for (String[] k : new String[][]{{"pickup", "PickUpTime"}, {"dropoff", "DropOffTime"}}) {
                    if (s.has(k[0])) s.addProperty(k[1], day.atTime(LocalTime.parse(s.remove(k[0]).getAsString())).atZone(zone).toEpochSecond());
                }
                stops.add(s);
            }
            t.add("TripStops", stops);
            trips.put(id, t);
        }
        forms = seed.getAsJsonObject("forms");
        predefined = seed.getAsJsonArray("predefinedMessages");
        settings = seed.getAsJsonObject("settings");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Driver d = driverById(o.get("driverID").getAsInt());
            long t = now - 60 * o.get("minutesAgo").getAsLong();
            addMessage(d, o.get("MessageSource").getAsInt(), o.get("IsIncoming").getAsInt(), o.get("Message").getAsString(), t, null, -1, "");
        }
    }

    long newId() { return nextId++; }

    Driver driverById(int id) {
        for (Driver d : drivers) if (d.id() == id) return d;
        return null;
    }

    Driver driverByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Driver d : drivers) if (token.equals(d.token)) return d;
        return null;
    }

    /** "PREFIX.login" or plain "login"; null when the password does not match. */
    Driver checkLogin(String user, String password) {
        if (user == null || password == null) return null;
        String prefix = null, login = user;
        int dot = user.indexOf('.');
        if (dot > 0) { prefix = user.substring(0, dot); login = user.substring(dot + 1); }
        for (Driver d : drivers) {
            if (d.login.equalsIgnoreCase(login) && (prefix == null || d.prefix.equalsIgnoreCase(prefix)))
                return d.password.equals(password) ? d : null;
        }
        return null;
    }

    /** The driver's trip, or null when unknown or another driver's. */
    JsonObject tripOf(Driver d, long tripID) {
        JsonObject t = trips.get(tripID);
        if (t == null || !t.has("DriverID") || t.get("DriverID").getAsInt() != d.id()) return null;
        return t;
    }

    JsonObject car(Driver d) {
        JsonObject c = cars.get(d.carNo);
        return c != null ? c : new JsonObject();
    }

    /** Stores a DMessage; source 0 base text, 1 voicemail, 2 passenger text (IsIncoming as the app reads it). */
    JsonObject addMessage(Driver d, int source, int incoming, String text, long gpsTimeSec, JsonObject trip, int duration, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("ID", newId());
        m.addProperty("TripID", trip != null ? trip.get("ID").getAsInt() : -1);
        m.addProperty("DriverID", d.id());
        m.addProperty("CarID", d.carNo);
        m.addProperty("Sender", incoming == 1 && source != 2 ? d.fullName() : source == 2 ? "Passenger" : "Base");
        m.addProperty("MessageSource", source);
        m.addProperty("Message", text);
        m.addProperty("GPSTime", gpsTimeSec);
        m.addProperty("IsIncoming", incoming);
        m.addProperty("TripDate", trip != null && trip.has("PUSchedule") ? trip.get("PUSchedule").getAsLong() * 1000 : gpsTimeSec * 1000);
        m.addProperty("ClientName", trip != null && trip.has("Cust_SurName") ? trip.get("Cust_SurName").getAsString() : "");
        m.addProperty("ClientID", trip != null && trip.has("ClientID") ? trip.get("ClientID").getAsInt() : -1);
        m.addProperty("MessageReadDate", -1);
        m.addProperty("Duration", Math.max(duration, 0));
        m.addProperty("URL", url);
        messages.add(m);
        return m;
    }
}
