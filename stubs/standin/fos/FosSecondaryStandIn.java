// Stand-in for the failover (secondary) server of a failover pair: another installation of this
// server that answers, on its web port, how it is doing (GET /fos/status). The primary reaches it
// at the secondary server's address (fos_user.conf SecondaryServerIP) and the setting
// fos.port.
package standin.fos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class FosSecondaryStandIn {

    private final long startTime = System.currentTimeMillis();
    private HttpServer server;

    /** Starts on the port (0: any free port) of the address and returns the port. */
    public int start(String address, int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        server.createContext("/fos/status", exchange -> {
            JSONObject status = new JSONObject();
            status.put("serverStatus", "running");
            status.put("serverRole", "secondary");
            status.put("upTime", System.currentTimeMillis() - startTime);
            byte[] body = status.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = new FosSecondaryStandIn().start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8024);
        System.out.println("Failover secondary stand-in on port " + port);
    }
}
