// Stand-in for a ConnectWise Manage site's REST API (companies, configurations and their statuses,
// service tickets and the configurations linked to them, system documents), run on this machine;
// the server reaches it through the setting connectwise.manage.url and signs in with the API
// member's keys of the settings connectwise.manage.company.id/public.key/private.key/client.id.
package standin.connectwise;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectWiseManageStandIn {

    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(!=|=|not in|in)\\s*(\\([^)]*\\)|\"(?:[^\"\\\\]|\\\\.)*\"|[^\\s]+)\\s*");
    private final String authorization;
    private final Map<String, TreeMap<Long, JSONObject>> records = new HashMap<>();
    private final Map<Long, List<Long>> ticketConfigurations = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer server;

    public ConnectWiseManageStandIn(String companyId, String publicKey, String privateKey) {
        authorization = "Basic " + Base64.getEncoder().encodeToString((companyId + "+" + publicKey + ":" + privateKey).getBytes(StandardCharsets.UTF_8));
        for (String kind : new String[]{"companies", "configurations", "statuses", "tickets", "documents"}) {
            records.put(kind, new TreeMap<>());
        }
    }

    /** Adds a record (a company, a configuration status ...) as the site's users would have made it. */
    public synchronized JSONObject add(String kind, JSONObject record) {
        if (!record.has("id")) {
            record.put("id", ids.incrementAndGet());
        }
        records.get(kind).put(record.getLong("id"), record);
        return record;
    }

    public synchronized JSONObject get(String kind, long id) {
        return records.get(kind).get(id);
    }

    public synchronized List<Long> configurationsOfTicket(long ticketId) {
        return new ArrayList<>(ticketConfigurations.getOrDefault(ticketId, new ArrayList<>()));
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

    private void handle(HttpExchange exchange) {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || exchange.getRequestHeaders().getFirst("clientId") == null || exchange.getRequestHeaders().getFirst("clientId").isEmpty()) {
                send(exchange, 401, new JSONObject().put("code", "Unauthorized").put("message", "Invalid credentials"));
                return;
            }
            String uriPath = exchange.getRequestURI().getPath();
            int apiRoot = uriPath.indexOf("/apis/3.0/");
            String[] path = (apiRoot < 0 ? uriPath : uriPath.substring(apiRoot + 10)).replaceAll("^/+|/+$", "").split("/");
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                route(exchange, method, path, body);
            }
        } catch (Exception e) {
            send(exchange, 400, new JSONObject().put("code", "InvalidObject").put("message", String.valueOf(e.getMessage())));
        }
    }

    private void route(HttpExchange exchange, String method, String[] path, byte[] body) throws Exception {
        String joined = String.join("/", path);
        if (joined.equals("company/companies") && method.equals("GET")) {
            send(exchange, 200, list("companies", query(exchange)));
        } else if (joined.equals("company/configurations") && method.equals("GET")) {
            send(exchange, 200, list("configurations", query(exchange)));
        } else if (joined.equals("company/configurations") && method.equals("POST")) {
            send(exchange, 201, add("configurations", new JSONObject(new String(body, StandardCharsets.UTF_8))));
        } else if (path.length == 4 && joined.startsWith("company/configurations/statuses/")) {
            found(exchange, get("statuses", Long.parseLong(path[3])));
        } else if (path.length == 3 && path[1].equals("configurations") && method.equals("GET")) {
            found(exchange, get("configurations", Long.parseLong(path[2])));
        } else if (path.length == 3 && path[1].equals("configurations") && method.equals("PUT")) {
            JSONObject existing = get("configurations", Long.parseLong(path[2]));
            if (existing == null) {
                found(exchange, null);
                return;
            }
            JSONObject update = new JSONObject(new String(body, StandardCharsets.UTF_8));
            update.put("id", existing.getLong("id"));
            send(exchange, 200, add("configurations", update));
        } else if (joined.equals("service/tickets") && method.equals("POST")) {
            send(exchange, 201, add("tickets", new JSONObject(new String(body, StandardCharsets.UTF_8))));
        } else if (path.length == 4 && path[1].equals("tickets") && path[3].equals("configurations") && method.equals("POST")) {
            long ticketId = Long.parseLong(path[2]);
            long configurationId = new JSONObject(new String(body, StandardCharsets.UTF_8)).getLong("id");
            if (get("tickets", ticketId) == null || get("configurations", configurationId) == null) {
                found(exchange, null);
                return;
            }
            ticketConfigurations.computeIfAbsent(ticketId, k -> new ArrayList<>()).add(configurationId);
            send(exchange, 201, new JSONObject().put("id", configurationId));
        } else if (joined.equals("system/documents") && method.equals("POST")) {
            send(exchange, 201, add("documents", multipart(exchange, body)));
        } else {
            send(exchange, 404, new JSONObject().put("code", "NotFound").put("message", "No such resource: /" + joined));
        }
    }

    private JSONArray list(String kind, Map<String, String> query) {
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject record : records.get(kind).values()) {
            if (matches(record, query.get("conditions"))) {
                matching.add(record);
            }
        }
        // The pageSize given is used as it is, with no upper limit, and parameters such as orderBy
        // and fields are ignored; the ConnectWise Manage API caps pageSize at 1000 and honours
        // orderBy and fields.
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "25"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            result.put(matching.get(i));
        }
        return result;
    }

    private static boolean matches(JSONObject record, String conditions) {
        if (conditions == null || conditions.trim().isEmpty()) {
            return true;
        }
        for (String condition : conditions.split("(?i)\\s+and\\s+")) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches()) {
                throw new IllegalArgumentException("Invalid condition: " + condition);
            }
            String actual = record.has(m.group(1)) ? String.valueOf(record.get(m.group(1))) : null;
            String operator = m.group(2);
            if (operator.endsWith("in")) {
                boolean inList = false;
                for (String value : m.group(3).substring(1, m.group(3).length() - 1).split(",")) {
                    inList |= unquote(value.trim()).equals(actual);
                }
                if (inList == operator.startsWith("not")) {
                    return false;
                }
            } else if (unquote(m.group(3)).equals(actual) == operator.equals("!=")) {
                return false;
            }
        }
        return true;
    }

    private static String unquote(String value) {
        return value.startsWith("\"") ? value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\") : value;
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** The document record of a multipart upload: its record type and id and the uploaded file's name and size. */
    private static JSONObject multipart(HttpExchange exchange, byte[] body) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject document = new JSONObject();
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                document.put("title", fileName.group(1)).put("fileSize", content.length());
            } else if (name.find()) {
                document.put(name.group(1), content);
            }
        }
        if (!document.has("recordType") || !document.has("recordId") || !document.has("title")) {
            throw new IllegalArgumentException("recordType, recordId and a file are required");
        }
        return document;
    }

    private void found(HttpExchange exchange, JSONObject record) {
        if (record == null) {
            send(exchange, 404, new JSONObject().put("code", "NotFound").put("message", "Record not found"));
        } else {
            send(exchange, 200, record);
        }
    }

    private static void send(HttpExchange exchange, int status, Object json) {
        try {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    /**
     * java standin.connectwise.ConnectWiseManageStandIn port companyId publicKey privateKey [kind recordJson ...]
     * (the keys of the settings connectwise.manage.*; each pair a record the site's users made, kind companies,
     * configurations, statuses, tickets or documents)
     */
    public static void main(String[] args) throws Exception {
        ConnectWiseManageStandIn site = new ConnectWiseManageStandIn(args[1], args[2], args[3]);
        for (int i = 4; i + 1 < args.length; i += 2) {
            site.add(args[i], new JSONObject(args[i + 1]));
        }
        System.out.println("ConnectWise Manage stand-in on http://127.0.0.1:" + site.start(Integer.parseInt(args[0])) + "/v4_6_release/apis/3.0");
    }
}
