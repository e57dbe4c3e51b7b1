// Stand-in for a help desk server's REST API v3 (requests and their close/trash/worklogs/notes,
// and of the older API the requests (add and get), requesters and asset owners (/sdpapi/request,
// /sdpapi/requester, /api/cmdb/ci),
// MSP accounts and sites, build info, asset states, the managing server's service status) and of its plugin servlet (/DcServlet system logs),
// run on this machine with the build it reports (main: port, key, build); the server reaches it through the
// help desk server settings (PROTOCOL, SERVER, PORT) and signs in with the
// technician key (AUTHENDICATION_KEY) sent in the authtoken header.
package standin.servicedesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDeskStandIn {

    private final String technicianKey;
    private final long buildNumber;
    private final Map<String, TreeMap<Long, JSONObject>> records = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer server;

    public ServiceDeskStandIn(String technicianKey, long buildNumber) {
        this.technicianKey = technicianKey;
        this.buildNumber = buildNumber;
        for (String kind : new String[]{"requests", "accounts", "sites", "worklogs", "notes", "asset_states"}) {
            records.put(kind, new TreeMap<>());
        }
    }

    /** Adds a record (an account, a site of an account ...) as the desk's users would have made it. */
    public synchronized JSONObject add(String kind, JSONObject record) {
        if (!record.has("id")) {
            record.put("id", String.valueOf(ids.incrementAndGet()));
        }
        records.get(kind).put(Long.valueOf(record.getString("id")), record);
        return record;
    }

    public synchronized JSONObject get(String kind, long id) {
        return records.get(kind).get(id);
    }

    /** Removes a record, as the desk's users would delete it. */
    public synchronized void remove(String kind, long id) {
        records.get(kind).remove(id);
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static JSONObject status(int code, String status) {
        JSONObject responseStatus = new JSONObject().put("status_code", code).put("status", status);
        if (code != 2000) {
            responseStatus.put("messages", new JSONArray().put(new JSONObject().put("status_code", code)));
        }
        return new JSONObject().put("response_status", responseStatus);
    }

    /** The system logs (the help desk plugin's sync summaries) posted to /DcServlet?operation=addSystemLog. */
    public synchronized List<String> systemLogs() {
        return new ArrayList<>(systemLogs);
    }

    private final List<String> systemLogs = new ArrayList<>();

    /** The service statuses the managing server posted (post_service_status), as "code|message|remarks". */
    public synchronized List<String> productStatuses() {
        return new ArrayList<>(productStatuses);
    }

    private final List<String> productStatuses = new ArrayList<>();

    /** What the older API took with a valid key, as "path OPERATION_NAME INPUT_DATA". */
    public synchronized List<String> legacyPosts() {
        return new ArrayList<>(legacyPosts);
    }

    private final List<String> legacyPosts = new ArrayList<>();

    private synchronized void handle(HttpExchange exchange) {
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (exchange.getRequestURI().getPath().equals("/DcServlet")) {
                // The plugin servlet takes the technician key as the KEY parameter.
                Map<String, String> params = new HashMap<>();
                for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                if (!technicianKey.equals(params.get("KEY"))) {
                    send(exchange, 401, status(4001, "failed"));
                } else if ("addSystemLog".equals(params.get("operation"))) {
                    systemLogs.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
                    send(exchange, 200, status(2000, "success"));
                } else {
                    send(exchange, 400, status(4000, "failed"));
                }
                return;
            }
            if (exchange.getRequestURI().getPath().equals("/sdpapi/requester") || exchange.getRequestURI().getPath().equals("/api/cmdb/ci")) {
                // The older API: a form post of TECHNICIAN_KEY, OPERATION_NAME and INPUT_DATA,
                // answered {"operation": {"result": {"status", "message"}}}.
                Map<String, String> params = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&(?=[A-Za-z_]+=)")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), pair.substring(0, eq).equals("INPUT_DATA") && pair.startsWith("INPUT_DATA=<") ? pair.substring(eq + 1) : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                boolean signedIn = technicianKey.equals(params.get("TECHNICIAN_KEY"));
                if (signedIn) {
                    legacyPosts.add(exchange.getRequestURI().getPath() + " " + params.get("OPERATION_NAME") + " " + params.get("INPUT_DATA"));
                }
                send(exchange, 200, new JSONObject().put("operation", new JSONObject().put("result", new JSONObject()
                        .put("status", signedIn ? "Success" : "Failed").put("message", signedIn ? "Operation completed" : "Invalid API key"))));
                return;
            }
            if (exchange.getRequestURI().getPath().startsWith("/sdpapi/request/")) {
                // The older API's requests (/sdpapi/request/[id]): TECHNICIAN_KEY, OPERATION_NAME and
                // INPUT_DATA ({"operation": {"details": {...}}}) in the query or a form post.
                Map<String, String> params = new HashMap<>();
                for (String pair : ((rawQuery == null ? "" : rawQuery) + "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String id = exchange.getRequestURI().getPath().substring("/sdpapi/request/".length());
                JSONObject result = new JSONObject().put("status", "Success").put("message", "Operation completed");
                JSONObject reply = new JSONObject().put("operation", new JSONObject().put("result", result));
                if (!technicianKey.equals(params.get("TECHNICIAN_KEY"))) {
                    result.put("status", "Failed").put("message", "Invalid API key");
                } else if (id.isEmpty() && "ADD_REQUEST".equals(params.get("OPERATION_NAME"))) {
                    JSONObject request = new JSONObject(params.get("INPUT_DATA")).getJSONObject("operation").getJSONObject("details");
                    add("requests", request.put("status", new JSONObject().put("name", "Open")));
                    reply.getJSONObject("operation").put("details", new JSONObject().put("WORKORDERID", request.getString("id")));
                } else if ("GET_REQUEST".equals(params.get("OPERATION_NAME")) && id.matches("\\d+") && get("requests", Long.parseLong(id)) != null) {
                    // the request's fields flat: its id, status and the approver's decision (kept on
                    // the record as approval_status.name by whoever plays the approver)
                    JSONObject request = get("requests", Long.parseLong(id));
                    JSONObject approval = request.optJSONObject("approval_status");
                    reply = new JSONObject().put("WORKORDERID", id).put("STATUS", request.getJSONObject("status").getString("name")).put("APPROVAL_STATUS", approval == null ? "" : approval.getString("name"));
                } else {
                    result.put("status", "Failed").put("message", "GET_REQUEST".equals(params.get("OPERATION_NAME")) ? "Invalid requestID in given URL" : "Invalid operation");
                }
                send(exchange, 200, reply);
                return;
            }
            // the build info answers without a key: callers use it to see that the desk is up
            if (exchange.getRequestURI().getPath().equals("/api/v3/app_resources/build_info")) {
                send(exchange, 200, status(2000, "success").put("result", new JSONObject().put("build_number", String.valueOf(buildNumber))));
                return;
            }
            if (!technicianKey.equals(exchange.getRequestHeaders().getFirst("authtoken"))) {
                send(exchange, 401, status(4001, "failed"));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/v3/", "");
            JSONObject input = new JSONObject();
            String query = exchange.getRequestURI().getRawQuery();
            // input_data is read only from the query, and only when it is the first parameter
            // there, whereas the desk's v3 API also takes it as a form field in a POST body. A
            // body-only input_data leaves input empty, so POST /requests fails on the missing
            // request object and the catch below answers 400 with 4000.
            if (query != null && query.startsWith("input_data=")) {
                input = new JSONObject(URLDecoder.decode(query.substring("input_data=".length()), "UTF-8"));
            }
            String[] parts = path.split("/");
            if (path.equals("DCIntegrationServlet") && query != null && query.contains("operation=post_service_status")) {
                // the v3 form: status code and message in the query, no remarks
                Map<String, String> params = new HashMap<>();
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                productStatuses.add(params.get("status_code") + "|" + params.get("message") + "|");
                send(exchange, 200, status(2000, "success"));
            } else if (path.equals("/MEProductStatus") && method.equals("POST")) {
                JSONObject value = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("value");
                productStatuses.add(value.get("status_code") + "|" + value.get("message") + "|" + value.opt("remarks"));
                send(exchange, 200, status(2000, "success"));
            } else if (parts[0].equals("requests") && parts.length == 1 && method.equals("POST")) {
                JSONObject request = input.getJSONObject("request");
                request.put("status", new JSONObject().put("name", "Open"));
                add("requests", request);
                send(exchange, 201, status(2000, "success").put("request", request));
            } else if (parts[0].equals("requests") && parts.length >= 2) {
                JSONObject request = get("requests", Long.parseLong(parts[1]));
                if (request == null) {
                    send(exchange, 404, status(4007, "failed"));
                } else if (parts.length == 2 && method.equals("GET")) {
                    send(exchange, 200, status(2000, "success").put("request", request));
                } else if (parts.length == 3 && parts[2].equals("close")) {
                    request.put("status", new JSONObject().put("name", "Closed"));
                    send(exchange, 200, status(2000, "success").put("request", request));
                } else if (parts.length == 3 && parts[2].equals("move_to_trash")) {
                    // The record is dropped outright, for any method, so a later GET of the same
                    // id answers 404 with 4007, while the desk keeps a trashed request in its
                    // trash.
                    records.get("requests").remove(Long.parseLong(parts[1]));
                    send(exchange, 200, status(2000, "success"));
                } else if (parts.length == 3 && (parts[2].equals("worklogs") || parts[2].equals("notes"))) {
                    // Every method adds an entry here, a GET included, where the desk answers a
                    // GET with the list of worklogs or notes. The object's key is the path word
                    // minus its last letter: worklogs gives worklog, notes gives note.
                    JSONObject entry = input.optJSONObject(parts[2].substring(0, parts[2].length() - 1));
                    entry = add(parts[2], entry == null ? new JSONObject() : entry.put("request", request.getString("id")));
                    send(exchange, 201, status(2000, "success").put(parts[2].substring(0, parts[2].length() - 1), entry));
                } else {
                    send(exchange, 400, status(4000, "failed"));
                }
            } else if ((parts[0].equals("accounts") || parts[0].equals("sites") || parts[0].equals("asset_states")) && method.equals("GET")) {
                JSONObject listInfo = input.optJSONObject("list_info");
                int start = listInfo == null ? 1 : listInfo.optInt("start_index", 1);
                int rows = listInfo == null ? 100 : listInfo.optInt("row_count", 100);
                JSONObject search = listInfo == null ? null : listInfo.optJSONObject("search_fields");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject record : records.get(parts[0]).values()) {
                    boolean matches = true;
                    for (String field : search == null ? new ArrayList<String>() : search.keySet()) {
                        Object value = record.optQuery("/" + field.replace('.', '/'));
                        matches = matches && String.valueOf(search.get(field)).equals(String.valueOf(value));
                    }
                    if (matches) {
                        found.add(record);
                    }
                }
                JSONArray page = new JSONArray();
                for (int i = start - 1; i < Math.min(found.size(), start - 1 + rows); i++) {
                    page.put(found.get(i));
                }
                send(exchange, 200, status(2000, "success").put(parts[0], page)
                        .put("list_info", new JSONObject().put("has_more_rows", start - 1 + rows < found.size()).put("start_index", start).put("row_count", page.length())));
            } else {
                send(exchange, 404, status(4007, "failed"));
            }
        } catch (Exception e) {
            try {
                send(exchange, 400, status(4000, "failed").put("message", String.valueOf(e.getMessage())));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** java standin.servicedesk.ServiceDeskStandIn port technicianKey buildNumber (below 11112: a desk of the older API) */
    public static void main(String[] args) throws Exception {
        ServiceDeskStandIn standIn = new ServiceDeskStandIn(args[1], Long.parseLong(args[2]));
        System.out.println("Help desk stand-in (build " + args[2] + ") on http://127.0.0.1:" + standIn.start(Integer.parseInt(args[0])));
    }

    private static void send(HttpExchange exchange, int code, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
