// Stand-in for the App Store's lookup service (GET /lookup?id=<store id>[,<store id>...]
// answering {"resultCount": n, "results": [{"trackId", "bundleId", "trackName", "version"}]} for
// the ids it knows), run on this machine over plain HTTP; the server reaches it through the
// setting appstore.lookup.url.
package standin.apple;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreLookupStandIn {

    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private HttpServer server;

    /** The store publishes the app (its current version) under the store id. */
    public void publish(long storeId, String bundleId, String name, String version) {
        apps.put(String.valueOf(storeId), new JSONObject().put("trackId", storeId).put("bundleId", bundleId).put("trackName", name).put("version", version));
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the lookup URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lookup", exchange -> {
            JSONArray results = new JSONArray();
            String query = exchange.getRequestURI().getRawQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("id=")) {
                    for (String id : URLDecoder.decode(parameter.substring(3), StandardCharsets.UTF_8).split(",")) {
                        if (apps.containsKey(id.trim())) {
                            results.put(apps.get(id.trim()));
                        }
                    }
                }
            }
            byte[] body = new JSONObject().put("resultCount", results.length()).put("results", results).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/lookup";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** java standin.apple.AppStoreLookupStandIn port [storeId bundleId name version ...] */
    public static void main(String[] args) throws Exception {
        AppStoreLookupStandIn standIn = new AppStoreLookupStandIn();
        for (int i = 1; i + 3 < args.length; i += 4) {
            standIn.publish(Long.parseLong(args[i]), args[i + 1], args[i + 2], args[i + 3]);
        }
        System.out.println("App Store lookup stand-in at " + standIn.start(Integer.parseInt(args[0])));
    }
}
