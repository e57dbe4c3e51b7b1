// Stand-in for Google's Android Management API (v1) and the OAuth token endpoint its
// service-account clients call first (POST /token), run on this machine; the server reaches it
// through the setting google.androidmanagement.url. It keeps an enterprise's devices, enrollment
// tokens and policies: devices get, list (paged), patch, delete and issueCommand; enrollment tokens
// create, get, list and delete; policies get and patch (a patch creates a missing policy); and
// batches of these (POST /batch, multipart/mixed) as the API does. An unknown name answers 404.
package standin.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidManagementStandIn {

    private static final String OVERRIDE = "X-HTTP-Method-Override";
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> policies = new ConcurrentHashMap<>();
    private final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    private final AtomicLong operationIds = new AtomicLong();
    private HttpServer server;

    /** A device enrolled in the enterprise; its "name" is enterprises/<e>/devices/<id>. */
    public void addDevice(JSONObject device) {
        devices.put(device.getString("name"), device);
    }

    public JSONObject getDevice(String name) {
        return devices.get(name);
    }

    public JSONObject getPolicy(String name) {
        return policies.get(name);
    }

    /** The commands issued so far, each with the device's name under "device". */
    public List<JSONObject> getCommands() {
        return commands;
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the root URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The token endpoint ignores the request and hands any POST a fresh bearer token. Google's
        // token endpoint checks the signed service-account assertion and refuses a bad one.
        server.createContext("/token", exchange -> answer(exchange, new Answer(200,
                new JSONObject().put("access_token", "standin-" + System.nanoTime()).put("expires_in", 3600).put("token_type", "Bearer").toString())));
        // No call here checks the Authorization header, so requests without a token still succeed.
        // The real API answers 401 when the access token is missing or invalid.
        server.createContext("/v1/", exchange -> answer(exchange, handle(method(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst(OVERRIDE)), exchange.getRequestURI(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        server.createContext("/batch", this::batch);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Answer handle(String method, URI uri, String body) {
        String name = URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8).substring("/v1/".length());
        Map<String, String> query = query(uri.getRawQuery());
        if (name.endsWith(":issueCommand") && devices.containsKey(name.substring(0, name.length() - 13))) {
            String device = name.substring(0, name.length() - 13);
            commands.add(new JSONObject(body).put("device", device));
            return new Answer(200, new JSONObject().put("name", device + "/operations/" + operationIds.incrementAndGet()).put("done", false).toString());
        } else if (name.endsWith("/devices") && "GET".equals(method)) {
            return page(devices, name + "/", "devices", query);
        } else if (name.endsWith("/enrollmentTokens") && "GET".equals(method)) {
            return page(tokens, name + "/", "enrollmentTokens", query);
        } else if (name.endsWith("/enrollmentTokens") && "POST".equals(method)) {
            // A created token carries only the sent fields plus name and value. The real API also
            // fills in fields such as qrCode and expirationTimestamp, which this stub never sets.
            JSONObject token = new JSONObject(body).put("name", name + "/" + UUID.randomUUID().toString().replace("-", ""))
                    .put("value", UUID.randomUUID().toString().substring(0, 20).toUpperCase());
            tokens.put(token.getString("name"), token);
            return new Answer(200, token.toString());
        } else if (name.contains("/policies/") && "PATCH".equals(method)) {
            JSONObject policy = policies.getOrDefault(name, new JSONObject().put("name", name).put("version", "0"));
            JSONObject patch = new JSONObject(body);
            for (String field : patch.keySet()) {
                if (query.get("updateMask") == null || query.get("updateMask").contains(field)) {
                    policy.put(field, patch.get(field));
                }
            }
            policies.put(name, policy.put("name", name).put("version", String.valueOf(Long.parseLong(policy.getString("version")) + 1)));
            return new Answer(200, policy.toString());
        }
        Map<String, JSONObject> store = name.contains("/devices/") ? devices : name.contains("/enrollmentTokens/") ? tokens : policies;
        JSONObject item = store.get(name);
        if (item == null) {
            return new Answer(404, new JSONObject().put("error", new JSONObject().put("code", 404).put("status", "NOT_FOUND")
                    .put("message", "Resource '" + name + "' not found")).toString());
        } else if ("DELETE".equals(method)) {
            store.remove(name);
            return new Answer(200, "{}");
        } else if ("PATCH".equals(method)) {
            JSONObject patch = new JSONObject(body);
            for (String field : patch.keySet()) {
                if (query.get("updateMask") == null || query.get("updateMask").contains(field)) {
                    item.put(field, patch.get(field));
                }
            }
        }
        return new Answer(200, item.toString());
    }

    private static Answer page(Map<String, JSONObject> store, String prefix, String field, Map<String, String> query) {
        List<String> names = new ArrayList<>();
        store.keySet().stream().filter(key -> key.startsWith(prefix)).sorted().forEach(names::add);
        int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        // pageToken is read as the index of the first item. For example, pageSize 2 over 5 devices
        // yields "2" and then "4", and no further token once 4 + 2 reaches past the end. The real
        // API's page tokens are opaque strings that a client cannot build itself.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        JSONArray items = new JSONArray();
        for (int index = start; index < Math.min(names.size(), start + size); index++) {
            items.put(store.get(names.get(index)));
        }
        JSONObject answer = new JSONObject();
        if (!items.isEmpty()) {
            answer.put(field, items);
        }
        if (start + size < names.size()) {
            answer.put("nextPageToken", String.valueOf(start + size));
        }
        return new Answer(200, answer.toString());
    }

    /** The client sends PATCH as a POST that names PATCH in the override header. */
    private static String method(String method, String override) {
        return override != null ? override : method;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new ConcurrentHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Each part of the batch is one HTTP request; the answer holds one HTTP response per part. */
    private void batch(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder answer = new StringBuilder();
        String answerBoundary = "batch_" + UUID.randomUUID();
        for (String part : body.split("--" + boundary)) {
            int requestStart = part.indexOf("\r\n\r\n");
            if (requestStart < 0) {
                continue;
            }
            String request = part.substring(requestStart + 4);
            String[] requestLine = request.substring(0, request.indexOf("\r\n")).split(" ");
            int bodyStart = request.indexOf("\r\n\r\n");
            String requestBody = bodyStart < 0 ? "" : request.substring(bodyStart + 4).replaceAll("\r\n$", "");
            String override = request.toLowerCase().contains(OVERRIDE.toLowerCase() + ": ") ? request.replaceAll("(?is).*" + OVERRIDE + ": ([^\r\n]*).*", "$1") : null;
            Answer response = handle(method(requestLine[0], override), URI.create(requestLine[1]), requestBody.isEmpty() ? "{}" : requestBody);
            answer.append("--").append(answerBoundary).append("\r\nContent-Type: application/http\r\n")
                    .append(part.contains("Content-ID: ") ? "Content-ID: response-" + part.replaceAll("(?s).*Content-ID: ([^\r\n]*).*", "$1") + "\r\n" : "")
                    .append("\r\nHTTP/1.1 ").append(response.code).append(response.code == 200 ? " OK" : " Not Found")
                    .append("\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n").append(response.body).append("\r\n");
        }
        answer.append("--").append(answerBoundary).append("--\r\n");
        exchange.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=" + answerBoundary);
        write(exchange, new Answer(200, answer.toString()));
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        write(exchange, answer);
    }

    private static void write(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Answer {
        final int code;
        final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** java standin.google.AndroidManagementStandIn port [deviceJson ...] (each device with its "name" enterprises/<e>/devices/<id>) */
    public static void main(String[] args) throws Exception {
        AndroidManagementStandIn standIn = new AndroidManagementStandIn();
        for (int i = 1; i < args.length; i++) {
            standIn.addDevice(new JSONObject(args[i]));
        }
        System.out.println("Android Management API stand-in at " + standIn.start(Integer.parseInt(args[0])));
    }
}
