// Stand-in for an InsightVM security console's API v3, run on this machine over HTTP. It answers
// the calls the integration makes, on assets and vulnerabilities kept in memory:
// GET /api/3/administration/info, GET /api/3/assets?page=&size= and
// GET /api/3/assets/<id>/vulnerabilities?page=&size= (paged as the console pages, 10 a page unless
// size is given) and GET /api/3/vulnerabilities/<id>. Every call must sign
// in with HTTP Basic as the user it was started with (else 401) and, when it was given a
// two-factor token, carry it in the Token header (else 401).
package standin.insightvm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsightVMStandIn {

    private static final Pattern ASSET_VULNS = Pattern.compile("/api/3/assets/(\\d+)/vulnerabilities");
    private final String authorization;
    private final String token;
    private final List<JSONObject> assets = new ArrayList<>();
    private final Map<Long, JSONArray> findings = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> vulnerabilities = new ConcurrentHashMap<>();
    private HttpServer server;

    public InsightVMStandIn(String userName, String password, String token) {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.token = token;
    }

    /** Adds an asset (id, hostName, ip, mac) with the vulnerabilities found on it. */
    public synchronized void addAsset(JSONObject asset, JSONObject... vulns) {
        assets.add(asset);
        JSONArray found = new JSONArray();
        for (JSONObject vuln : vulns) {
            vulnerabilities.put(vuln.getString("id"), vuln);
            found.put(new JSONObject().put("id", vuln.getString("id")).put("status", "vulnerable"));
        }
        findings.put(asset.getLong("id"), found);
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/3/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher assetVulns = ASSET_VULNS.matcher(path);
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || (token != null && !token.equals(exchange.getRequestHeaders().getFirst("Token")))) {
                answer(exchange, 401, new JSONObject().put("status", 401).put("message", "Authentication required"));
            } else if (path.equals("/api/3/administration/info")) {
                answer(exchange, 200, new JSONObject().put("version", new JSONObject().put("semantic", "6.6.0")));
            } else if (path.equals("/api/3/assets")) {
                List<Object> copy;
                synchronized (this) {
                    copy = new ArrayList<>(assets);
                }
                answer(exchange, 200, page(exchange, copy));
            } else if (assetVulns.matches() && findings.containsKey(Long.parseLong(assetVulns.group(1)))) {
                answer(exchange, 200, page(exchange, findings.get(Long.parseLong(assetVulns.group(1))).toList()));
            } else if (path.startsWith("/api/3/vulnerabilities/") && vulnerabilities.containsKey(path.substring(23))) {
                answer(exchange, 200, vulnerabilities.get(path.substring(23)));
            } else {
                answer(exchange, 404, new JSONObject().put("status", 404).put("message", "Not found"));
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** One page of the list, as the query's page and size (10 unless given) pick it. */
    private static JSONObject page(HttpExchange exchange, List<Object> all) {
        Map<String, String> query = new ConcurrentHashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                query.put(kv[0], kv[1]);
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        int from = Math.min(page * size, all.size());
        int totalPages = Math.max(1, (all.size() + size - 1) / size);
        return new JSONObject().put("resources", new JSONArray(all.subList(from, Math.min(from + size, all.size()))))
                .put("page", new JSONObject().put("number", page).put("size", size).put("totalPages", totalPages).put("totalResources", all.size()));
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java standin.insightvm.InsightVMStandIn port user password [token] */
    public static void main(String[] args) throws Exception {
        InsightVMStandIn standIn = new InsightVMStandIn(args[1], args[2], args.length > 3 ? args[3] : null);
        standIn.start(Integer.parseInt(args[0]));
        System.out.println("InsightVM stand-in on " + standIn.getBaseURL());
    }
}
