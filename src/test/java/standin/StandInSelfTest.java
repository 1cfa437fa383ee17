// Checks the project's stand-in backend/dispatcher (stubs/backend) itself: it is what the app's API
// tests run against, since the company's servers can't be had here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class StandInSelfTest {
    private static StandIn s;
    private final HttpClient http = HttpClient.newHttpClient();

    @BeforeClass public static void start() throws Exception {
        s = StandIn.start(0, 0, Paths.get("stubs/backend/seed.json"), Files.createTempDirectory("standin-test"));
    }

    @AfterClass public static void stop() { s.stop(); }

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s.getHttpPort() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) b.header("authToken", token);
        return JsonParser.parseString(http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    private String login() throws Exception {
        JsonObject r = call("POST", "/api/IQ_Drivers/Login", null, "{\"username\":\"DEMO.driver\",\"password\":\"demo123\",\"userToken\":\"\",\"deviceInfo\":\"t\"}");
        assertEquals(10, r.get("Code").getAsInt());
        return r.getAsJsonObject("Result").get("token").getAsString();
    }

    @Test public void polylineDecodesTheReferenceExample() {
        List<double[]> p = Polyline.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, p.size());
        assertEquals(43.252, p.get(2)[0], 1e-9);
        assertEquals(-126.453, p.get(2)[1], 1e-9);
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", Polyline.encode(p));
    }

    @Test public void wrongPasswordAndStoredPolyline() throws Exception {
        JsonObject bad = call("POST", "/api/IQ_Drivers/Login", null, "{\"username\":\"DEMO.driver\",\"password\":\"x\"}");
        assertEquals("ERROR", bad.get("Status").getAsString());
        assertEquals(20, bad.get("Code").getAsInt());
        assertEquals("Incorrect login or password", bad.get("Description").getAsString());
        String token = login();
        JsonObject r = call("POST", "/api/IQ_Trips/StoreLocations", token,
                "{\"positions\":[{\"Lat\":43.252,\"Lng\":-126.453,\"Speed\":3.5,\"polyline\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}]}");
        assertEquals(3, r.getAsJsonArray("Result").size());
        JsonArray stored = call("GET", "/dispatcher/state", null, null).getAsJsonObject("Result").getAsJsonArray("locations");
        assertEquals(38.5, stored.get(0).getAsJsonObject().get("Lat").getAsDouble(), 1e-9);
        assertEquals(3.5, stored.get(2).getAsJsonObject().get("Speed").getAsDouble(), 1e-9);
    }

    @Test public void tripRequestReachesTheDriverAndItsAnswerIsRecorded() throws Exception {
        String token = login();
        MqttClient c = new MqttClient("tcp://127.0.0.1:" + s.getMqttPort(), MqttClient.generateClientId(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName("Drivers:101");
        o.setPassword(token.toCharArray());
        c.connect(o);
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        c.subscribe("Drivers/in/101", 0, (t, m) -> got.add(new String(m.getPayload())));
        call("POST", "/dispatcher/tripRequest?tripID=5006&driverID=101", null, null);
        JsonObject req = JsonParser.parseString(got.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("TripRequest", req.get("packetType").getAsString());
        for (String k : new String[]{"id", "packTimeOut", "needAck", "senderType", "sender", "clientID"}) assertTrue(k, req.has(k));
        assertEquals(5006, req.getAsJsonObject("tripData").get("ID").getAsLong());
        c.publish("Drivers/out/101", ("{\"packetType\":\"TripRequestResponse\",\"driverID\":101,\"tripID\":5006,\"timeReplied\":"
                + System.currentTimeMillis() + ",\"response\":1}").getBytes(), 0, true);
        JsonArray responses = new JsonArray();
        for (int i = 0; i < 50 && responses.size() == 0; i++) {
            Thread.sleep(100);
            responses = call("GET", "/dispatcher/responses?tripID=5006", null, null).getAsJsonArray("Result");
        }
        assertEquals(1, responses.get(0).getAsJsonObject().get("response").getAsInt());
        call("POST", "/dispatcher/tripResult?tripID=5006", null, null);
        JsonObject result = JsonParser.parseString(got.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertTrue(result.get("isWinner").getAsBoolean());
        c.disconnect();
        c.close();
    }
}
