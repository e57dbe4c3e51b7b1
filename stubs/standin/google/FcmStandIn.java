// Stand-in for Firebase Cloud Messaging (HTTP v1: POST /v1/projects/<project>/messages:send) and
// the OAuth token endpoint its service-account clients call first (POST /token), run on this
// machine; the server reaches it through the setting fcm.url. A device token sends only when it
// is registered to the project: an unknown token answers UNREGISTERED, a token of another project
// SENDER_ID_MISMATCH, as the real service does.
package standin.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class FcmStandIn {

    private static final String SEND_PREFIX = "/v1/projects/";
    private final Map<String, String> projectByToken = new ConcurrentHashMap<>();
    private final List<JSONObject> delivered = new CopyOnWriteArrayList<>();
    private final AtomicLong messageIds = new AtomicLong();
    private HttpServer server;

    /** The app on a device registered the token with the project. */
    public void registerDevice(String projectId, String token) {
        projectByToken.put(token, projectId);
    }

    /** The messages delivered so far, as sent ({"token": ..., "android": ..., ...}). */
    public List<JSONObject> getDeliveredMessages() {
        return delivered;
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", exchange -> answer(exchange, 200,
                new JSONObject().put("access_token", "standin-" + System.nanoTime()).put("expires_in", 3600).put("token_type", "Bearer")));
        server.createContext(SEND_PREFIX, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String projectId = path.substring(SEND_PREFIX.length(), path.indexOf('/', SEND_PREFIX.length()));
            JSONObject message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("message");
            String registeredProject = projectByToken.get(message.optString("token"));
            if (registeredProject == null) {
                answer(exchange, 404, error(404, "NOT_FOUND", "UNREGISTERED"));
            } else if (!registeredProject.equals(projectId)) {
                answer(exchange, 403, error(403, "PERMISSION_DENIED", "SENDER_ID_MISMATCH"));
            } else {
                delivered.add(message);
                answer(exchange, 200, new JSONObject().put("name", "projects/" + projectId + "/messages/" + messageIds.incrementAndGet()));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static JSONObject error(int code, String status, String fcmErrorCode) {
        JSONObject detail = new JSONObject().put("@type", "type.googleapis.com/google.firebase.fcm.v1.FcmError").put("errorCode", fcmErrorCode);
        return new JSONObject().put("error", new JSONObject().put("code", code).put("status", status).put("message", fcmErrorCode)
                .put("details", new org.json.JSONArray().put(detail)));
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** java standin.google.FcmStandIn port [projectId deviceToken ...] (each pair: a device registered to the project) */
    public static void main(String[] args) throws Exception {
        FcmStandIn standIn = new FcmStandIn();
        for (int i = 1; i + 1 < args.length; i += 2) {
            standIn.registerDevice(args[i], args[i + 1]);
        }
        System.out.println("FCM stand-in on http://127.0.0.1:" + standIn.start(Integer.parseInt(args[0])));
    }
}
