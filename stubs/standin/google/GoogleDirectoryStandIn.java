// Stand-in for Google's Admin SDK Directory API (directory/v1: users get and signOut) and the
// OAuth token endpoint its service-account clients call first (POST /token), run on this machine;
// the server reaches it through the setting google.directory.url. It keeps a domain's users by
// primary email and records whom it signed out; an unknown user answers 404.
package standin.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GoogleDirectoryStandIn {

    private static final String USERS = "/admin/directory/v1/users/";
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final List<String> signedOut = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public void addUser(String primaryEmail) {
        users.put(primaryEmail, new JSONObject().put("kind", "admin#directory#user").put("id", String.valueOf(users.size() + 1)).put("primaryEmail", primaryEmail));
    }

    /** The users signed out so far, in order. */
    public List<String> getSignedOut() {
        return signedOut;
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the root URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", exchange -> answer(exchange, 200,
                new JSONObject().put("access_token", "standin-" + System.nanoTime()).put("expires_in", 3600).put("token_type", "Bearer").toString()));
        server.createContext(USERS, this::users);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void users(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).substring(USERS.length());
        boolean signOut = path.endsWith("/signOut") && "POST".equals(exchange.getRequestMethod());
        String userKey = signOut ? path.substring(0, path.length() - "/signOut".length()) : path;
        JSONObject user = users.get(userKey);
        if (user == null) {
            answer(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Resource Not Found: userKey")).toString());
        } else if (signOut) {
            signedOut.add(userKey);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            answer(exchange, 200, user.toString());
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java standin.google.GoogleDirectoryStandIn port [primaryEmail ...] */
    public static void main(String[] args) throws Exception {
        GoogleDirectoryStandIn standIn = new GoogleDirectoryStandIn();
        for (int i = 1; i < args.length; i++) {
            standIn.addUser(args[i]);
        }
        System.out.println("Directory API stand-in at " + standIn.start(Integer.parseInt(args[0])));
    }
}
