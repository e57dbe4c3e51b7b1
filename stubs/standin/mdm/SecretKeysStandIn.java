// Stand-in for the vendor cloud's secret-keys service that hands the on-premise server the keys
// its mobile agents need (GET /api/v1/mdm/secretkeys?keys=<key group> -> JSON of the group),
// run on this machine; the server reaches it through the setting mdm.secretkeys.url.
package standin.mdm;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SecretKeysStandIn {

    private static final String PATH = "/api/v1/mdm/secretkeys";
    private final Map<String, JSONObject> keyGroups = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Publishes the keys of the group. */
    public void publish(String keyGroup, JSONObject keys) {
        keyGroups.put(keyGroup, keys);
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String group = query != null && query.startsWith("keys=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : null;
            JSONObject keys = group == null ? null : keyGroups.get(group);
            byte[] body = (keys == null ? "{\"error\":\"unknown keys\"}" : keys.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(keys == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** java standin.mdm.SecretKeysStandIn port [keyGroup keysJson ...] */
    public static void main(String[] args) throws Exception {
        SecretKeysStandIn standIn = new SecretKeysStandIn();
        for (int i = 1; i + 1 < args.length; i += 2) {
            standIn.publish(args[i], new JSONObject(args[i + 1]));
        }
        System.out.println("Secret-keys stand-in on http://127.0.0.1:" + standIn.start(Integer.parseInt(args[0])) + PATH);
    }
}
