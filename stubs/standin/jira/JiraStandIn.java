// Stand-in for a Jira server (or cloud site), run on this machine over HTTP. It answers the checks
// the integration makes: GET /rest/api/2/permissions (server) and /rest/api/3/permissions (cloud),
// and whether the integration's add-on is installed: GET /rest/plugins/1.0/<key> (server) and
// /rest/atlassian-connect/1/addons/<key> (cloud), 404 for an add-on not installed. A request
// without the Authorization header it was started with gets 403 with the header
// X-Seraph-LoginReason: AUTHENTICATION_DENIED, as Jira answers refused credentials.
package standin.jira;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class JiraStandIn {

    private final String authorization;
    private final Set<String> addOns = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public JiraStandIn(String authorization) {
        this.authorization = authorization;
    }

    /** Installs an add-on (by key) on the site. */
    public void installAddOn(String key) {
        addOns.add(key);
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("X-Seraph-LoginReason", "AUTHENTICATION_DENIED");
                answer(exchange, 403, new JSONObject().put("errorMessages", new String[]{"Login denied"}));
            } else if (path.equals("/rest/api/2/permissions") || path.equals("/rest/api/3/permissions")) {
                answer(exchange, 200, new JSONObject().put("permissions", new JSONObject().put("BROWSE_PROJECTS", new JSONObject().put("key", "BROWSE_PROJECTS"))));
            } else if (path.startsWith("/rest/plugins/1.0/") && addOns.contains(path.substring(18))) {
                answer(exchange, 200, new JSONObject().put("key", path.substring(18)).put("enabled", true));
            } else if (path.startsWith("/rest/atlassian-connect/1/addons/") && addOns.contains(path.substring(33))) {
                answer(exchange, 200, new JSONObject().put("key", path.substring(33)).put("state", "ENABLED"));
            } else {
                answer(exchange, 404, new JSONObject().put("errorMessages", new String[]{"Not found"}));
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java standin.jira.JiraStandIn port authorization */
    public static void main(String[] args) throws Exception {
        JiraStandIn standIn = new JiraStandIn(args[1]);
        standIn.start(Integer.parseInt(args[0]));
        System.out.println("Jira stand-in on " + standIn.getBaseURL());
    }
}
