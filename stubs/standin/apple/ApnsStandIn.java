// Stand-in for Apple's push notification service (APNs provider API: POST /3/device/<token> with
// the apns-topic header and, for an MDM wake-up, the body {"mdm": "<push magic>"}), run on this
// machine over plain HTTP; the server reaches it through the setting apns.url. A push is delivered
// only to a token registered for its topic; any other token answers 410 Unregistered, as the real
// service answers for a token that is no longer valid.
package standin.apple;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ApnsStandIn {

    private static final String DEVICE_PREFIX = "/3/device/";
    private final Map<String, String> topicByToken = new ConcurrentHashMap<>();
    private final List<JSONObject> delivered = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** The device registered its push token for the topic. */
    public void registerDevice(String token, String topic) {
        topicByToken.put(token, topic);
    }

    /** The pushes delivered so far: {"token", "topic", "payload"}. */
    public List<JSONObject> getDeliveredPushes() {
        return delivered;
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(DEVICE_PREFIX, exchange -> {
            String token = exchange.getRequestURI().getPath().substring(DEVICE_PREFIX.length());
            String topic = exchange.getRequestHeaders().getFirst("apns-topic");
            String payload = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (topic == null || !topic.equals(topicByToken.get(token))) {
                answer(exchange, 410, new JSONObject().put("reason", "Unregistered").put("timestamp", System.currentTimeMillis()).toString());
            } else {
                delivered.add(new JSONObject().put("token", token).put("topic", topic).put("payload", new JSONObject(payload)));
                exchange.getResponseHeaders().add("apns-id", UUID.randomUUID().toString());
                answer(exchange, 200, "");
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** java standin.apple.ApnsStandIn port [deviceToken topic ...] (each pair: a device registered for the topic) */
    public static void main(String[] args) throws Exception {
        ApnsStandIn standIn = new ApnsStandIn();
        for (int i = 1; i + 1 < args.length; i += 2) {
            standIn.registerDevice(args[i], args[i + 1]);
        }
        System.out.println("APNs stand-in on http://127.0.0.1:" + standIn.start(Integer.parseInt(args[0])));
    }
}
