// Project stand-in for the dispatcher (which can't be had here): a Moquette MQTT broker started in
// process on 127.0.0.1, and the dispatcher's side of the protocol. Admin endpoints under
// /dispatcher/ publish the packets the app receives (TripRequest, TripResult, TripReloadRequest,
// GenericPacketRequest) to `Drivers` or `Drivers/in/<driverID>`; the TripRequestResponse packets the
// app publishes on `Drivers/out/<driverID>` are recorded (GET /dispatcher/responses).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Dispatcher extends AbstractInterceptHandler {
    static final String CLIENT_ID = "standin-dispatcher";
    private final StandIn s;
    private final Server broker = new Server();
    private long lastPackId;
    int port;

    Dispatcher(StandIn s) { this.s = s; }

    void start(int mqttPort, Path dataPath) throws IOException {
        if (mqttPort == 0) try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName(StandIn.HOST))) { mqttPort = ss.getLocalPort(); }
        port = mqttPort;
        Properties p = new Properties();
        p.setProperty("host", StandIn.HOST);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");   // tools like mosquitto_sub; named users are checked
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", dataPath.toString());
        p.setProperty("telemetry_enabled", "false");          // no calls out of this machine
        p.setProperty("netty.epoll", "false");
        // The app connects as "Drivers:<driverID>" with its login token as password
        broker.startServer(new MemoryConfig(p), List.of(this), null, (clientId, user, pwd) -> {
            if (user == null || !user.startsWith("Drivers:") || pwd == null) return false;
            synchronized (s.store) {
                try {
                    Store.Driver d = s.store.driverById(Integer.parseInt(user.substring(8)));
                    return d != null && d.token != null && d.token.equals(new String(pwd, StandardCharsets.UTF_8));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }, new PermitAllAuthorizatorPolicy());
    }

    void stop() { broker.stopServer(); }

    @Override public String getID() { return CLIENT_ID; }

    @Override public void onSessionLoopError(Throwable error) { error.printStackTrace(); }

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        try {
            if (!msg.getTopicName().startsWith("Drivers/out/")) return;
            String text = msg.getPayload().toString(StandardCharsets.UTF_8);
            JsonObject pack = JsonParser.parseString(text).getAsJsonObject();
            if (!"TripRequestResponse".equals(StandIn.str(pack, "packetType"))) return;
            pack.addProperty("topic", msg.getTopicName());
            pack.addProperty("receivedAt", System.currentTimeMillis());
            synchronized (s.store) { s.store.tripResponses.add(pack); }
        } catch (RuntimeException e) {
            System.err.println("[standin] unreadable packet on " + msg.getTopicName() + ": " + e);
        } finally {
            super.onPublish(msg);   // releases the payload
        }
    }

    // Live subscriptions {user, clientID, topic}, shown by /dispatcher/state (under the store lock)
    private final List<JsonObject> subscriptions = new ArrayList<>();

    @Override
    public void onSubscribe(InterceptSubscribeMessage msg) {
        JsonObject o = new JsonObject();
        o.addProperty("user", msg.getUsername());
        o.addProperty("clientID", msg.getClientID());
        o.addProperty("topic", msg.getTopicFilter());
        synchronized (s.store) { subscriptions.add(o); }
    }

    @Override
    public void onUnsubscribe(InterceptUnsubscribeMessage msg) { forget(msg.getClientID(), msg.getTopicFilter()); }

    @Override
    public void onDisconnect(InterceptDisconnectMessage msg) { forget(msg.getClientID(), null); }

    @Override
    public void onConnectionLost(InterceptConnectionLostMessage msg) { forget(msg.getClientID(), null); }

    private void forget(String clientId, String topic) {
        synchronized (s.store) {
            subscriptions.removeIf(o -> StandIn.str(o, "clientID").equals(clientId) && (topic == null || StandIn.str(o, "topic").equals(topic)));
        }
    }

    /** The MqttPack fields every packet carries. */
    private synchronized JsonObject pack(String type) {
        long now = System.currentTimeMillis();
        lastPackId = Math.max(now, lastPackId + 1);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(lastPackId));
        o.addProperty("packTimeOut", now + 60_000);
        o.addProperty("packetType", type);
        o.addProperty("needAck", false);
        o.addProperty("senderType", 0);
        o.addProperty("sender", 0);
        o.addProperty("clientID", CLIENT_ID);
        return o;
    }

    private JsonArray sent;   // what the current admin request published (under the store lock)

    void publish(String topic, JsonObject packet) {
        if (sent != null) { JsonObject e = new JsonObject(); e.addProperty("topic", topic); e.add("packet", packet); sent.add(e); }
        byte[] bytes = StandIn.GSON.toJson(packet).getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.wrappedBuffer(bytes)).build(), CLIENT_ID);
    }

    private static String inbox(Store.Driver d) { return d == null ? "Drivers" : "Drivers/in/" + d.id(); }

    // ------------------------------------------------------------------------------ admin endpoints

    void admin(StandIn.Req r) throws IOException {
        String what = r.path.substring("/dispatcher/".length());
        JsonObject answer;
        synchronized (s.store) {
            sent = new JsonArray();
            Store.Driver d = null;
            if (r.p("driverID") != null && !r.p("driverID").isEmpty()) {
                d = s.store.driverById(Integer.parseInt(r.p("driverID")));
                if (d == null) throw new StandIn.Fail("Unknown driver: " + r.p("driverID"));
            }
            JsonObject trip = null;
            if (r.p("tripID") != null) {
                trip = s.store.trips.get(Long.parseLong(r.p("tripID")));
                if (trip == null) throw new StandIn.Fail("Unknown trip: " + r.p("tripID"));
            }
            switch (what) {
                case "tripRequest": tripRequest(r, d, need(trip)); break;
                case "tripResult": tripResult(need(trip)); break;
                case "tripReload": {
                    if (d == null && need(trip).has("DriverID")) d = s.store.driverById(trip.get("DriverID").getAsInt());
                    if (d == null) throw new StandIn.Fail("driverID needed: the trip has no driver");
                    answer = pack("TripReloadRequest");
                    answer.add("TripData", trip.deepCopy());
                    answer.addProperty("DriverID", d.id());
                    publish(inbox(d), answer);
                    break;
                }
                case "trip": {          // the dispatcher edits a trip: ?tripID=&<field>=<value> ("" removes the field)
                    for (Map.Entry<String, String> e : r.q.entrySet()) {
                        if (e.getKey().equals("tripID") || e.getKey().equals("driverID")) continue;
                        if (e.getValue().isEmpty()) need(trip).remove(e.getKey());
                        else if (e.getValue().matches("-?\\d+")) need(trip).addProperty(e.getKey(), Long.parseLong(e.getValue()));
                        else need(trip).addProperty(e.getKey(), e.getValue());
                    }
                    break;
                }
                case "message": message(r, d); break;
                case "passengerMessage": {
                    if (need(trip).get("DriverID") == null) throw new StandIn.Fail("The trip has no driver");
                    d = s.store.driverById(trip.get("DriverID").getAsInt());
                    String text = r.q.getOrDefault("text", "");
                    if (text.isBlank()) throw new StandIn.Fail("text is empty");
                    s.store.addMessage(d, 2, 1, text, System.currentTimeMillis() / 1000, trip, 0, "");
                    JsonObject pm = generic(d, 30, text);      // TRIP_MSG
                    pm.remove("IsVoiceMail");                  // absent: the app shows it as a passenger's message
                    publish(inbox(d), pm);
                    break;
                }
                case "carAssigned": {
                    if (d == null) throw new StandIn.Fail("driverID needed");
                    JsonObject car = s.store.cars.get(r.q.getOrDefault("carNo", ""));
                    if (car == null) throw new StandIn.Fail("Unknown car: " + r.p("carNo"));
                    d.carNo = car.get("CarNo").getAsString();
                    d.info.addProperty("CarNo", d.carNo);
                    answer = generic(d, 71, "Car " + d.carNo + " (" + StandIn.str(car, "LicensePlateNo") + ") is assigned to you");
                    publish(inbox(d), answer);
                    break;
                }
                case "forceLogout": {
                    publish(inbox(d), generic(d, 2, r.q.getOrDefault("text", "You were logged out by the dispatcher")));
                    break;
                }
                case "responses": {
                    JsonArray arr = new JsonArray();
                    for (JsonObject p : s.store.tripResponses)
                        if (trip == null || p.get("tripID").getAsLong() == trip.get("ID").getAsLong()) arr.add(p.deepCopy());
                    StandIn.ok(r, arr);
                    return;
                }
                case "state": StandIn.ok(r, state()); return;
                default: throw new StandIn.Fail("Unknown dispatcher action: " + what);
            }
            answer = new JsonObject();
            answer.add("sent", sent);
            sent = null;
        }
        StandIn.ok(r, answer);
    }

    private static JsonObject need(JsonObject trip) {
        if (trip == null) throw new StandIn.Fail("tripID needed");
        return trip;
    }

    private JsonObject generic(Store.Driver d, int messageId, String text) {
        JsonObject o = pack("GenericPacketRequest");
        if (d != null) o.addProperty("DriverID", d.id());
        o.addProperty("MessageID", messageId);
        o.addProperty("CarNo", d != null ? d.carNo : "");
        o.addProperty("Message", text);
        o.addProperty("URL", "");
        o.addProperty("IsVoiceMail", false);   // present on every dispatcher message, or the app takes it for a passenger's
        return o;
    }

    /** ?tripID=&driverID=(none: broadcast on Drivers)&buttons=1..4&secs=30 */
    private void tripRequest(StandIn.Req r, Store.Driver d, JsonObject trip) {
        int buttons = Math.max(1, Math.min(4, Integer.parseInt(r.q.getOrDefault("buttons", "2"))));
        JsonObject o = pack("TripRequest");
        o.addProperty("requestTime", System.currentTimeMillis());
        o.addProperty("secsToWaitResponse", Integer.parseInt(r.q.getOrDefault("secs", "30")));
        o.addProperty("displayFlags", 0xFFFF);
        JsonArray resp = new JsonArray();
        for (int i = 1; i <= buttons; i++) resp.add(i);     // the app shows one button per entry; reply 1 = accept
        o.add("possibleResponses", resp);
        o.add("tripData", trip.deepCopy());
        List<Integer> asked = s.store.offers.computeIfAbsent(trip.get("ID").getAsLong(), k -> new ArrayList<>());
        if (d != null && !asked.contains(d.id())) asked.add(d.id());
        publish(inbox(d), o);
    }

    /** Decides the trip: the first driver who answered 1 (accept) wins and gets the trip (ASSIGNED). */
    private void tripResult(JsonObject trip) {
        long tripId = trip.get("ID").getAsLong();
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject p : s.store.tripResponses) if (p.get("tripID").getAsLong() == tripId) answers.add(p);
        answers.sort(Comparator.comparingLong(p -> p.get("timeReplied").getAsLong()));
        Store.Driver winner = null;
        List<Integer> quested = new ArrayList<>(s.store.offers.getOrDefault(tripId, List.of()));
        for (JsonObject p : answers) {
            int id = p.get("driverID").getAsInt();
            if (!quested.contains(id)) quested.add(id);
            if (winner == null && p.get("response").getAsInt() == 1) winner = s.store.driverById(id);
        }
        if (winner != null) {
            trip.addProperty("DriverID", winner.id());
            trip.addProperty("DriverName", winner.fullName());
            trip.addProperty("Car", winner.carNo);
            if (trip.get("Trip_State").getAsInt() < 30) trip.addProperty("Trip_State", 30);
        }
        JsonArray names = new JsonArray(), winnerIds = new JsonArray(), winners = new JsonArray();
        for (int id : quested) {
            Store.Driver q = s.store.driverById(id);
            if (q != null) names.add(q.fullName() + " (" + q.carNo + ")");
        }
        if (winner != null) { winnerIds.add(winner.id()); winners.add(winner.fullName() + " (" + winner.carNo + ")"); }
        boolean any = false;
        for (int id : quested) {
            Store.Driver q = s.store.driverById(id);
            if (q == null) continue;
            JsonObject o = pack("TripResult");
            o.addProperty("tripID", tripId);
            o.addProperty("isWinner", q == winner);
            o.add("winnerIDs", winnerIds);
            o.add("winners", winners);
            o.add("quests", names);
            publish(inbox(q), o);
            any = true;
        }
        if (!any) throw new StandIn.Fail("Nobody was asked about trip " + tripId);
    }

    /** ?driverID=&text=[&voicemail=<FileName of a stored voicemail>]; a request body is taken as a new WAV voicemail. */
    private void message(StandIn.Req r, Store.Driver d) throws IOException {
        String text = r.q.getOrDefault("text", "");
        String vm = r.p("voicemail");
        List<Store.Driver> to = d != null ? List.of(d) : s.store.drivers;
        String url = "";
        boolean bodyIsWav = r.body.length > 0 && !r.ex.getRequestHeaders().getOrDefault("Content-Type", List.of("")).get(0).startsWith("application/x-www-form-urlencoded");
        for (Store.Driver t : to) {
            if (bodyIsWav) {
                url = s.saveVoicemailFile(t, r.body, Integer.parseInt(r.q.getOrDefault("duration", "0")), 0).get("URL").getAsString();
            } else if (vm != null && !vm.isEmpty()) {
                if (vm.contains("/") || !java.nio.file.Files.isRegularFile(s.dataDir.resolve("voicemail").resolve(vm)))
                    throw new StandIn.Fail("Unknown voicemail: " + vm);
                url = "/voicemail/" + vm;
                s.store.addMessage(t, 1, 0, text, System.currentTimeMillis() / 1000, null, Integer.parseInt(r.q.getOrDefault("duration", "0")), url);
            } else {
                if (text.isBlank()) throw new StandIn.Fail("text is empty");
                s.store.addMessage(t, 0, 0, text, System.currentTimeMillis() / 1000, null, 0, "");
            }
        }
        JsonObject o = generic(d, 100, text.isBlank() && !url.isEmpty() ? "Voice message from the base" : text);
        o.addProperty("URL", url);
        o.addProperty("IsVoiceMail", !url.isEmpty());
        publish(inbox(d), o);
    }

    /** Everything the stand-in holds (for tests and people checking what was stored). */
    private JsonObject state() {
        Store st = s.store;
        JsonObject o = new JsonObject();
        JsonArray drivers = new JsonArray();
        for (Store.Driver d : st.drivers) {
            JsonObject j = new JsonObject();
            j.addProperty("prefix", d.prefix);
            j.addProperty("login", d.login);
            j.addProperty("carNo", d.carNo);
            j.addProperty("token", d.token);
            j.addProperty("userToken", d.userToken);
            j.addProperty("deviceInfo", d.deviceInfo);
            j.add("driver", d.info);
            drivers.add(j);
        }
        o.add("drivers", drivers);
        JsonArray trips = new JsonArray();
        st.trips.values().forEach(trips::add);
        o.add("trips", trips);
        o.add("gpsReports", arr(st.gpsReports));
        o.add("locations", arr(st.locations));
        o.add("signatures", arr(st.signatures));
        o.add("formSubmissions", arr(st.formSubmissions));
        o.add("messages", arr(st.messages));
        o.add("voicemails", arr(st.voicemails));
        o.add("tripResponses", arr(st.tripResponses));
        o.add("subscriptions", arr(subscriptions));
        return o.deepCopy();
    }

    private static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }
}
