// Project stand-in for the company backend and the dispatcher, which can't be had here. It serves
// the HTTP API the app calls (JSON in the BaseResult envelope), the pages its WebViews load and the
// files it downloads, and runs an in-process MQTT broker on which it plays the dispatcher
// (see Dispatcher.java). Binds to 127.0.0.1 only. Start: StandIn.start(...) or main().
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandIn {
    static final String HOST = "127.0.0.1";
    static final Set<Integer> TRIP_STATES = Set.of(0, 10, 20, 21, 22, 23, 30, 40, 50, 55, 60, 65, 70, 80, 85, 90, 95, 97, 100, 200, 300);
    static final Gson GSON = new Gson();
    static final List<String> DMESSAGE_KEYS = List.of("ID", "TripID", "DriverID", "CarID", "Sender", "MessageSource", "Message", "GPSTime",
            "IsIncoming", "TripDate", "ClientName", "ClientID", "MessageReadDate", "Duration", "URL");

    final Store store;
    final Path dataDir;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Dispatcher dispatcher;
    private final byte[] customerImg;

    public static StandIn start(int httpPort, int mqttPort, Path seed, Path dataDir) throws IOException {
        return new StandIn(httpPort, mqttPort, seed, dataDir);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : 1883;
        Path seed = Paths.get(args.length > 2 ? args[2] : "stubs/backend/seed.json");
        Path data = args.length > 3 ? Paths.get(args[3]) : Files.createTempDirectory("standin-data");
        StandIn s = start(httpPort, mqttPort, seed, data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in backend: http://" + HOST + ":" + s.getHttpPort() + "/api  MQTT: tcp://" + HOST + ":"
                + s.getMqttPort() + "  data: " + data + "  (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    private StandIn(int httpPort, int mqttPort, Path seed, Path dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.store = new Store(seed);
        this.dataDir = dataDir;
        for (String d : new String[]{"voicemail", "signatures", "download", "mqtt"}) Files.createDirectories(dataDir.resolve(d));
        this.customerImg = Pages.logoPng(store.servers.get(0).getAsJsonObject().get("ServerName").getAsString());
        Path apk = dataDir.resolve("download/latest.apk");
        if (!Files.exists(apk)) writeApk(apk);
        this.http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        this.dispatcher = new Dispatcher(this);
        try {
            dispatcher.start(mqttPort, dataDir.resolve("mqtt"));
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        this.pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getMqttPort() { return dispatcher.port; }
    public String getApiUrl() { return base() + "/api"; }
    public Path getDataDir() { return dataDir; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        dispatcher.stop();
    }

    String base() { return "http://" + HOST + ":" + getHttpPort(); }

    // ---------------------------------------------------------------------------------------- HTTP

    static final class Req {
        HttpExchange ex; String method, path; Map<String, String> q = new HashMap<>(); byte[] body; Store.Driver driver;
        String p(String k) { return q.get(k); }
        JsonObject json() {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new Fail("Request body must be a JSON object");
            return e.getAsJsonObject();
        }
    }

    /** A business error: answered as Code 20 with this Description. */
    static final class Fail extends RuntimeException { Fail(String m) { super(m); } }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery(), r.q);
            r.body = ex.getRequestBody().readAllBytes();
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.q);
            try {
                route(r);
            } catch (Fail f) {
                envelope(ex, null, f.getMessage());
            } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                envelope(ex, null, "Malformed request: " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/api/") && !p.equals("/api/LanleZa/Servers") && !p.equals("/api/LanleZa/ServerInfo") && !p.equals("/api/IQ_Drivers/Login")
                && !p.equals("/api/IQ_Dispatcher/Settings")) {   // the app loads the company settings before it logs in
            if (!auth(r)) { envelope(r.ex, null, "Invalid or expired token"); return; }
        }
        switch (p) {
            case "/api/LanleZa/Servers": need(r, "GET"); servers(r); return;
            case "/api/LanleZa/ServerInfo": need(r, "GET"); serverInfo(r); return;
            case "/api/IQ_Drivers/Login": need(r, "POST"); login(r); return;
            case "/api/IQ_Drivers/Logout": need(r, "POST"); synchronized (store) { r.driver.token = null; } ok(r, true); return;
            case "/api/IQ_Dispatcher/Settings": need(r, "GET"); settings(r); return;
            case "/api/IQ_Dispatcher/PredefinedMessages": need(r, "GET"); predefined(r); return;
            case "/api/IQ_Trips/GetTrips": need(r, "GET"); getTrips(r); return;
            case "/api/IQ_Trips/UpdateRoute": need(r, "POST"); updateRoute(r); return;
            case "/api/IQ_Trips/UpdateTripStop": need(r, "PUT"); updateTripStop(r); return;
            case "/api/IQ_Trips/StoreLocations": need(r, "POST"); storeLocations(r); return;
            case "/api/IQ_Trips/SaveSignature": need(r, "POST"); saveSignature(r); return;
            case "/api/IQ_Drivers/Form": need(r, "GET"); Forms.get(this, r); return;
            case "/api/IQ_Drivers/PushFormsData": need(r, "POST"); Forms.push(this, r); return;
            case "/api/IQ_Drivers/SendMessage": need(r, "POST"); sendMessage(r); return;
            case "/api/IQ_Drivers/SendPassengerMessage": need(r, "POST"); sendPassengerMessage(r); return;
            case "/api/IQ_Drivers/Messages": need(r, "GET"); messages(r); return;
            case "/api/IQ_Voicemail/Save": need(r, "POST"); saveVoicemail(r); return;
            case "/TripReport": need(r, "GET"); Pages.tripReport(this, r); return;
            case "/img/customer.png": need(r, "GET"); send(r.ex, 200, "image/png", customerImg); return;
            default:
        }
        if (p.startsWith("/voicemail/")) { serveFile(r, dataDir.resolve("voicemail"), p.substring(11), "audio/wav"); return; }
        if (p.startsWith("/download/")) { serveFile(r, dataDir.resolve("download"), p.substring(10), "application/vnd.android.package-archive"); return; }
        if (p.startsWith("/transit/app")) { Pages.transitApp(this, r); return; }
        if (p.startsWith("/dispatcher/")) { dispatcher.admin(r); return; }
        send(r.ex, 404, "text/plain", ("No such path: " + p).getBytes(StandardCharsets.UTF_8));
    }

    private static void need(Req r, String method) {
        if (!r.method.equals(method)) throw new Fail(r.path + " expects " + method + ", got " + r.method);
    }

    /** The driver's token from header authToken, Authorization: Bearer, ?token= or the web app's cookie. */
    boolean auth(Req r) {
        String t = r.ex.getRequestHeaders().getFirst("authToken");
        String a = r.ex.getRequestHeaders().getFirst("Authorization");
        if (t == null && a != null && a.startsWith("Bearer ")) t = a.substring(7).trim();
        if (t == null) t = r.p("token");
        if (t == null) t = cookie(r, "standin_token");
        synchronized (store) { r.driver = store.driverByToken(t); }
        return r.driver != null;
    }

    static String cookie(Req r, String name) {
        String c = r.ex.getRequestHeaders().getFirst("Cookie");
        if (c != null) for (String part : c.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** BaseResult: Code 10 with the result, or 20 with a description (always HTTP 200: ktor's client throws on others). */
    static void envelope(HttpExchange ex, JsonElement result, String error) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("Status", error == null ? "OK" : "ERROR");
        o.addProperty("Code", error == null ? 10 : 20);
        o.addProperty("Description", error == null ? "" : error);
        if (result != null) o.add("Result", result);
        sendJson(ex, o);
    }

    static void ok(Req r, Object result) throws IOException {
        envelope(r.ex, result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result), null);
    }

    private void serveFile(Req r, Path dir, String name, String type) throws IOException {
        need(r, "GET");
        Path f = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !f.startsWith(dir) || !Files.isRegularFile(f)) {
            send(r.ex, 404, "text/plain", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(r.ex, 200, type, Files.readAllBytes(f));
    }

    /**
     * Builds a zip with a single text entry that names the first server's latest_ver, so the file
     * at /download/latest.apk has the package content type but cannot be installed, unlike the app
     * build the real backend offers at latest_url. It is written only when the data folder has no
     * latest.apk yet, so a file already placed there is served instead.
     */
    private void writeApk(Path apk) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("standin-release.txt"));
            String ver = store.serverInfo.entrySet().iterator().next().getValue().getAsJsonObject().get("latest_ver").getAsString();
            z.write(("Stand-in package for latest_ver " + ver + " (no real app build is served here)\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        Files.write(apk, b.toByteArray());
    }

    // ------------------------------------------------------------------------------ server directory

    private void servers(Req r) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("result", "OK");
        o.add("servers", store.servers.deepCopy());
        o.addProperty("error", "");
        sendJson(r.ex, o);
    }

    JsonObject serverInfoFor(String prefix) {
        String key = null;
        for (String k : store.serverInfo.keySet()) if (prefix == null || prefix.isEmpty() || k.equalsIgnoreCase(prefix)) { key = k; break; }
        if (key == null) return null;
        JsonObject si = store.serverInfo.getAsJsonObject(key).deepCopy();
        si.addProperty("server_ip", HOST);
        si.addProperty("server_port", getMqttPort());
        si.addProperty("api_url", getApiUrl());
        si.addProperty("web_server_url", base());
        si.addProperty("customer_img", base() + "/img/customer.png");
        si.addProperty("customer_img_size", customerImg.length);
        si.addProperty("latest_url", base() + "/download/latest.apk");
        JsonObject transit = new JsonObject();
        transit.addProperty("api", getApiUrl());
        transit.addProperty("react", base() + "/transit/app/");
        si.addProperty("transit_apis", GSON.toJson(transit));
        return si;
    }

    private void serverInfo(Req r) throws IOException {
        String prefix = r.p("prefix");
        JsonObject si = serverInfoFor(prefix);
        if (si == null) throw new Fail("Unknown server prefix: " + prefix);
        ok(r, si);
    }

    // ------------------------------------------------------------------------------------- drivers

    JsonObject loginInfo(Store.Driver d) {
        if (d.token == null) d.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = new JsonObject();
        o.addProperty("Status", "OK");
        o.addProperty("Code", "10");                  // a String in DriverLoginInfo
        o.addProperty("Description", "");
        o.add("driver", d.info.deepCopy());
        o.add("car", store.car(d).deepCopy());
        o.addProperty("token", d.token);
        return o;
    }

    private void login(Req r) throws IOException {
        JsonObject b = r.json();
        String user = str(b, "username"), pass = str(b, "password"), userToken = str(b, "userToken");
        synchronized (store) {
            Store.Driver d;
            if (user.isEmpty() && pass.isEmpty()) d = store.driverByToken(userToken);   // after the web app's LoginSuccess
            else d = store.checkLogin(user, pass);
            if (d == null) throw new Fail("Incorrect login or password");
            d.userToken = userToken;
            d.deviceInfo = str(b, "deviceInfo");
            ok(r, loginInfo(d));
        }
    }

    private void settings(Req r) throws IOException {
        // No customer_img/customer_img_size here: the app keeps its downloaded logo under those names.
        JsonObject s = store.settings.deepCopy();
        JsonObject o = new JsonObject();
        o.add("Settings", s);
        ok(r, o);
    }

    private void predefined(Req r) throws IOException {
        JsonArray out = new JsonArray();
        String type = r.p("type");
        for (JsonElement e : store.predefined)
            if (type == null || type.isEmpty() || e.getAsJsonObject().get("msg_type").getAsString().equals(type)) out.add(e.deepCopy());
        ok(r, out);
    }

    // --------------------------------------------------------------------------------------- trips

    private void getTrips(Req r) throws IOException {
        JsonArray list = new JsonArray();
        synchronized (store) {
            store.trips.values().stream()
                    .filter(t -> t.has("DriverID") && t.get("DriverID").getAsInt() == r.driver.id())
                    .sorted(Comparator.comparingLong(t -> t.get("PUSchedule").getAsLong()))
                    .forEach(t -> list.add(t.deepCopy()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("Total", list.size());
        o.add("Trips", list);
        ok(r, o);
    }

    private JsonObject myTrip(Req r, long id) {
        JsonObject t = store.tripOf(r.driver, id);
        if (t == null) throw new Fail("Unknown trip: " + id);
        return t;
    }

    private void updateRoute(Req r) throws IOException {
        JsonObject rep = r.json();
        if (!rep.has("Lat") || !rep.has("Lng") || rep.get("Lat").isJsonNull() || rep.get("Lng").isJsonNull())
            throw new Fail("GPSReport needs Lat and Lng");
        int state = Integer.parseInt(r.q.getOrDefault("tripState", rep.has("ToState") ? rep.get("ToState").getAsString() : ""));
        if (!TRIP_STATES.contains(state)) throw new Fail("Unknown trip state: " + state);
        String reason = r.p("reason");
        synchronized (store) {
            JsonObject trip = myTrip(r, num(rep, "TripID", -1));
            JsonObject stored = rep.deepCopy();
            stored.addProperty("ReportID", store.newId());
            stored.addProperty("FromState", rep.has("FromState") && !rep.get("FromState").isJsonNull() ? rep.get("FromState").getAsInt() : trip.get("Trip_State").getAsInt());
            stored.addProperty("ToState", state);
            if (!rep.has("RepDate") || rep.get("RepDate").isJsonNull()) stored.addProperty("RepDate", System.currentTimeMillis());
            if (!rep.has("Last_Modified") || rep.get("Last_Modified").isJsonNull()) stored.addProperty("Last_Modified", System.currentTimeMillis());
            stored.addProperty("DriverID", r.driver.id());          // kept beside the report, not sent back
            stored.addProperty("informMTA", Boolean.parseBoolean(r.p("informMTA")));
            if (reason != null) stored.addProperty("reason", reason);
            store.gpsReports.add(stored);
            trip.addProperty("Trip_State", state);
            if (reason != null && !reason.isEmpty()) trip.addProperty(state == 95 ? "Cancellation_Request_Reason" : "Cancellation_Reason", reason);
            JsonArray reports = new JsonArray();
            for (JsonObject g : store.gpsReports)
                if (g.get("TripID").getAsLong() == trip.get("ID").getAsLong()) reports.add(gpsReport(g));
            JsonObject o = new JsonObject();
            o.add("Reports", reports);
            ok(r, o);
        }
    }

    private static JsonObject gpsReport(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ReportID", "TripID", "FromState", "ToState", "RepDate", "Lat", "Lng", "Last_Modified"}) if (g.has(k)) o.add(k, g.get(k));
        return o;
    }

    private void updateTripStop(Req r) throws IOException {
        long stopId = Long.parseLong(r.q.getOrDefault("tripStopID", "-1"));
        synchronized (store) {
            for (JsonObject t : store.trips.values()) {
                if (store.tripOf(r.driver, t.get("ID").getAsLong()) == null) continue;
                for (JsonElement se : t.getAsJsonArray("TripStops")) {
                    JsonObject s = se.getAsJsonObject();
                    if (s.get("ID").getAsLong() != stopId) continue;
                    if (r.p("realPickUpTime") != null) s.addProperty("RealPickUpTime", Long.parseLong(r.p("realPickUpTime")));
                    if (r.p("realDropOffTime") != null) s.addProperty("RealDropOffTime", Long.parseLong(r.p("realDropOffTime")));
                    ok(r, true);
                    return;
                }
            }
        }
        throw new Fail("Unknown trip stop: " + stopId);
    }

    private void storeLocations(Req r) throws IOException {
        JsonObject loc = r.json();
        JsonArray ids = new JsonArray();
        synchronized (store) {
            List<JsonObject> fixes = new ArrayList<>();
            JsonArray positions = loc.has("positions") ? loc.getAsJsonArray("positions") : new JsonArray();
            for (JsonElement pe : positions) {
                JsonObject pos = pe.getAsJsonObject();
                String poly = str(pos, "polyline");
                List<double[]> pts;
                try {
                    pts = poly.isEmpty() ? List.of(new double[]{pos.get("Lat").getAsDouble(), pos.get("Lng").getAsDouble()}) : Polyline.decode(poly);
                } catch (IllegalArgumentException e) {
                    throw new Fail("Bad polyline: " + e.getMessage());
                }
                for (int i = 0; i < pts.size(); i++) {
                    JsonObject fix = new JsonObject();
                    fix.addProperty("ID", store.newId());
                    fix.addProperty("DriverID", r.driver.id());
                    fix.addProperty("DeviceID", num(loc, "DeviceID", 0));
                    fix.addProperty("CarNo", str(loc, "CarNo").isEmpty() ? r.driver.carNo : str(loc, "CarNo"));
                    fix.addProperty("TripID", num(pos, "TripID", -1));
                    fix.addProperty("Lat", pts.get(i)[0]);
                    fix.addProperty("Lng", pts.get(i)[1]);
                    fix.addProperty("FromPolyline", !poly.isEmpty());
                    if (i == pts.size() - 1)   // the sent position itself: its own data
                        for (String k : new String[]{"UnixTime", "Status", "Speed", "Heading", "Accuracy", "RoadName"})
                            if (pos.has(k) && !pos.get(k).isJsonNull()) fix.add(k, pos.get(k));
                    fixes.add(fix);
                    ids.add(fix.get("ID").getAsLong());
                }
            }
            store.locations.addAll(fixes);
        }
        ok(r, ids);
    }

    private void saveSignature(Req r) throws IOException {
        JsonObject b = r.json();
        String sub = str(b, "subType");
        if (!sub.matches("[A-Za-z0-9_-]+(/[A-Za-z0-9_-]+)*")) throw new Fail("Bad signature subType: " + sub);
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(str(b, "encodedImage"));
        } catch (IllegalArgumentException e) {
            throw new Fail("encodedImage is not Base64");
        }
        if (png.length < 8 || (png[0] & 0xff) != 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') throw new Fail("encodedImage is not a PNG");
        synchronized (store) {
            JsonObject trip = myTrip(r, Long.parseLong(str(b, "fileName").trim()));
            long id = store.newId();
            Path file = dataDir.resolve("signatures").resolve(sub).resolve(trip.get("ID").getAsString() + "_" + id + ".png");
            Files.createDirectories(file.getParent());
            Files.write(file, png);
            JsonObject rec = new JsonObject();
            rec.addProperty("id", String.valueOf(id));
            rec.addProperty("tripID", trip.get("ID").getAsLong());
            rec.addProperty("DriverID", r.driver.id());
            rec.addProperty("subtype", sub);
            rec.addProperty("signedIn", b.has("signedIn") && b.get("signedIn").getAsBoolean());
            rec.addProperty("file", file.toString());
            rec.addProperty("bytes", String.valueOf(png.length));
            store.signatures.add(rec);
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "subtype", "bytes"}) o.add(k, rec.get(k));
            ok(r, o);
        }
    }

    // ------------------------------------------------------------------------------------ messages

    private void sendMessage(Req r) throws IOException {
        JsonObject b = r.json();
        String text = str(b, "Message");
        if (text.isBlank()) throw new Fail("Empty message");
        synchronized (store) {
            long tripId = num(b, "TripID", 0);
            JsonObject trip = tripId > 0 ? myTrip(r, tripId) : null;
            JsonObject m = store.addMessage(r.driver, 0, 1, text, System.currentTimeMillis() / 1000, trip, 0, "");
            m.addProperty("MessageType", num(b, "MessageType", 0));
            if (b.has("GeoX") && !b.get("GeoX").isJsonNull()) m.add("GeoX", b.get("GeoX"));
            if (b.has("GeoY") && !b.get("GeoY").isJsonNull()) m.add("GeoY", b.get("GeoY"));
        }
        ok(r, true);
    }

    private void sendPassengerMessage(Req r) throws IOException {
        JsonObject b = r.json();
        String text = str(b, "message");
        if (text.isBlank()) throw new Fail("Empty message");
        synchronized (store) {
            JsonObject trip = b.has("tripID") && !b.get("tripID").isJsonNull() ? myTrip(r, b.get("tripID").getAsLong()) : null;
            JsonObject m = store.addMessage(r.driver, 2, 0, text, System.currentTimeMillis() / 1000, trip, 0, "");
            if (b.has("passengerID") && !b.get("passengerID").isJsonNull()) m.addProperty("ClientID", b.get("passengerID").getAsInt());
            if (m.get("ClientID").getAsInt() < 0) throw new Fail("No passenger: give passengerID or tripID");
        }
        ok(r, true);
    }

    /** History paged by GPSTime (s): the `count` newest messages older than fromGPSTime (more if they share a second), oldest first. */
    private void messages(Req r) throws IOException {
        Long from = r.p("fromGPSTime") == null || r.p("fromGPSTime").isEmpty() ? null : Long.parseLong(r.p("fromGPSTime"));
        int count = r.p("count") == null || r.p("count").isEmpty() ? 20 : Integer.parseInt(r.p("count"));
        if (count <= 0) count = 20;
        List<JsonObject> mine = new ArrayList<>();
        synchronized (store) {
            for (JsonObject m : store.messages)
                if (m.get("DriverID").getAsInt() == r.driver.id() && (from == null || m.get("GPSTime").getAsLong() < from)) {
                    JsonObject wire = new JsonObject();     // only DMessage's keys go out; the rest stays in the store
                    for (String k : DMESSAGE_KEYS) wire.add(k, m.get(k));
                    mine.add(wire);
                }
        }
        mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("GPSTime").getAsLong()).thenComparingLong(m -> m.get("ID").getAsLong()));
        int start = Math.max(0, mine.size() - count);
        // never split one second across pages: the next page asks for messages older than page[0]'s second
        while (start > 0 && mine.get(start - 1).get("GPSTime").getAsLong() == mine.get(start).get("GPSTime").getAsLong()) start--;
        List<JsonObject> page = mine.subList(start, mine.size());
        JsonArray arr = new JsonArray();
        page.forEach(arr::add);
        JsonObject o = new JsonObject();
        o.add("Messages", arr);
        o.addProperty("MessageCount", arr.size());
        o.addProperty("HasMoreMessages", mine.size() > page.size());
        ok(r, o);
    }

    /** Saves a WAV under data/voicemail; the answer is the bare {FileName, URLPath} VoicemailAPI decodes strictly. */
    private void saveVoicemail(Req r) throws IOException {
        JsonObject b = r.body.length == 0 ? new JsonObject() : r.json();
        byte[] wav;
        try {
            wav = Base64.getMimeDecoder().decode(str(b, "content"));
        } catch (IllegalArgumentException e) {
            throw new Fail("content is not Base64");
        }
        JsonObject m;
        synchronized (store) {
            m = saveVoicemailFile(r.driver, wav, (int) num(b, "duration", 0), 1);
            m.addProperty("CarNo", str(b, "carNo").isEmpty() ? r.driver.carNo : str(b, "carNo"));
            if (b.has("geoX")) m.add("GeoX", b.get("geoX"));
            if (b.has("geoY")) m.add("GeoY", b.get("geoY"));
        }
        JsonObject o = new JsonObject();
        o.add("FileName", m.get("FileName"));
        o.add("URLPath", m.get("URL"));
        sendJson(r.ex, o);
    }

    /** Writes the file and records it as a voicemail message (incoming 1 = from the driver, 0 = from the base). */
    JsonObject saveVoicemailFile(Store.Driver d, byte[] wav, int duration, int incoming) throws IOException {
        String name = "vm_" + d.id() + "_" + System.currentTimeMillis() + "_" + store.newId() + ".wav";
        Files.write(dataDir.resolve("voicemail").resolve(name), wav);
        JsonObject m = store.addMessage(d, 1, incoming, "", System.currentTimeMillis() / 1000, null, duration, "/voicemail/" + name);
        m.addProperty("FileName", name);
        store.voicemails.add(m);
        return m;
    }

    // ------------------------------------------------------------------------------------- helpers

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static long num(JsonObject o, String k, long def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : def;
    }
}
