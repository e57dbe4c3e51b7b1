// Stand-in for Apple's Apps and Books service (v2, under /mdm/v2): the service's URLs and limits
// (GET service/config, reached through the setting vpp.service.config.url), a token's location
// and the MDM that claimed it (GET and POST client/config), the paged assets list
// (GET assets), users (POST users/create) and asset assignments (POST assets/associate,
// assets/disassociate), run on this machine; the server reaches the rest through the service URLs
// stored in MdVPPServiceDetails. A request must carry a location's token (Authorization: Bearer,
// the token with or without braces); any other answers 401 with errorNumber 9622. While busy, it
// answers 503 with a Retry-After header.
package standin.apple;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsAndBooksStandIn {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> assets = new CopyOnWriteArrayList<>();
    private final List<JSONObject> posted = new CopyOnWriteArrayList<>();
    private final java.util.Map<String, JSONObject> locations = new ConcurrentHashMap<>();
    private int pageSize = 2;
    private volatile boolean busy;
    private HttpServer server;

    public void addToken(String sToken) {
        tokens.add(sToken);
    }

    /** The token's location (uId, locationName, countryISO2ACode ...); its mdmInfo is the MDM that claimed it. */
    public void addToken(String sToken, JSONObject location) {
        tokens.add(sToken);
        locations.put(sToken, location);
    }

    public JSONObject getLocation(String sToken) {
        return locations.get(sToken);
    }

    public void addAsset(String adamId) {
        assets.add(adamId);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** The bodies posted so far, each with the path it went to under "path". */
    public List<JSONObject> getPosted() {
        return posted;
    }

    /** The base URL of the service, e.g. http://127.0.0.1:port/mdm/v2 */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mdm/v2/service/config", exchange -> {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/mdm/v2";
            answer(exchange, 200, new JSONObject().put("urls", new JSONObject().put("clientConfig", base + "/client/config")
                    .put("getAssets", base + "/assets").put("associateAssets", base + "/assets/associate")
                    .put("disassociateAssets", base + "/assets/disassociate").put("createUsers", base + "/users/create"))
                    .put("limits", new JSONObject().put("maxAssets", 25).put("maxSerialNumbers", 1000).put("maxUsers", 1000)));
        });
        server.createContext("/mdm/v2/", exchange -> {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String token = auth.startsWith("Bearer ") ? auth.substring(7).replaceAll("^\\{(.*)\\}$", "$1") : "";
            if (busy) {
                exchange.getResponseHeaders().add("Retry-After", "120");
                answer(exchange, 503, new JSONObject().put("errorNumber", 9603).put("errorMessage", "Service unavailable"));
            } else if (!tokens.contains(token)) {
                answer(exchange, 401, new JSONObject().put("errorNumber", 9622).put("errorMessage", "Invalid authentication token"));
            } else if (exchange.getRequestURI().getPath().endsWith("/client/config")) {
                JSONObject location = locations.computeIfAbsent(token, key -> new JSONObject());
                if ("POST".equals(exchange.getRequestMethod())) {
                    JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    location.put("mdmInfo", body.getJSONObject("mdmInfo"));
                }
                answer(exchange, 200, location);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, assetsPage(exchange.getRequestURI().getQuery()));
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                posted.add(body.put("path", exchange.getRequestURI().getPath()));
                answer(exchange, 200, new JSONObject().put("eventId", UUID.randomUUID().toString()));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mdm/v2";
    }

    private JSONObject assetsPage(String query) {
        int pageIndex = 0;
        if (query != null && query.contains("pageIndex=")) {
            pageIndex = Integer.parseInt(query.replaceAll(".*pageIndex=(\\d+).*", "$1"));
        }
        int totalPages = Math.max(1, (assets.size() + pageSize - 1) / pageSize);
        JSONArray page = new JSONArray();
        for (int i = pageIndex * pageSize; i < Math.min(assets.size(), (pageIndex + 1) * pageSize); i++) {
            page.put(new JSONObject().put("adamId", assets.get(i)).put("pricingParam", "STDQ"));
        }
        JSONObject answer = new JSONObject().put("assets", page).put("currentPageIndex", pageIndex).put("totalPages", totalPages).put("size", assets.size());
        if (pageIndex + 1 < totalPages) {
            answer.put("nextPageIndex", pageIndex + 1);
        }
        return answer;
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

    /** java standin.apple.AppsAndBooksStandIn port sToken [adamId ...] (a location's token and the assets it holds) */
    public static void main(String[] args) throws Exception {
        AppsAndBooksStandIn standIn = new AppsAndBooksStandIn();
        standIn.addToken(args[1]);
        for (int i = 2; i < args.length; i++) {
            standIn.addAsset(args[i]);
        }
        System.out.println("Apps and Books stand-in at " + standIn.start(Integer.parseInt(args[0])));
    }
}
