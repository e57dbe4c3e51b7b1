// Stand-in for the manufacturers' warranty services (GET /warranty?serviceTag=<tag> answering
// {"serviceTag", "expiryDate": milliseconds} for a tag it knows, 404 otherwise), run on this
// machine over plain HTTP; the server reaches it through the setting warranty.url.
package standin.warranty;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WarrantyStandIn {

    private final Map<String, Long> expiries = new ConcurrentHashMap<>();
    private HttpServer server;

    /** The manufacturer's warranty of the service tag ends then. */
    public void addWarranty(String serviceTag, long expiryDate) {
        expiries.put(serviceTag, expiryDate);
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the warranty URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/warranty", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String tag = query != null && query.startsWith("serviceTag=") ? URLDecoder.decode(query.substring(11), StandardCharsets.UTF_8) : null;
            Long expiry = tag == null ? null : expiries.get(tag);
            byte[] body = (expiry == null ? "{}" : new JSONObject().put("serviceTag", tag).put("expiryDate", expiry).toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(expiry == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/warranty";
    }

    public void stop() {
        server.stop(0);
    }

    /** java standin.warranty.WarrantyStandIn port [serviceTag expiryDateMillis ...] */
    public static void main(String[] args) throws Exception {
        WarrantyStandIn standIn = new WarrantyStandIn();
        for (int i = 1; i + 1 < args.length; i += 2) {
            standIn.addWarranty(args[i], Long.parseLong(args[i + 1]));
        }
        System.out.println("Warranty stand-in at " + standIn.start(Integer.parseInt(args[0])));
    }
}
