// Stand-in for Google's public service-account certificate service
// (GET /service_accounts/v1/metadata/x509/<account email> -> {"<private key id>": "<PEM certificate>"}),
// run on this machine; the server reaches it through the setting google.serviceaccount.cert.url.
package standin.google;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ServiceAccountCertificateStandIn {

    private static final String PATH = "/service_accounts/v1/metadata/x509/";
    private final Map<String, JSONObject> certificatesByAccount = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Publishes the PEM certificate of the account's key. */
    public void publish(String accountEmail, String privateKeyId, String pemCertificate) {
        certificatesByAccount.computeIfAbsent(accountEmail.toLowerCase(), k -> new JSONObject()).put(privateKeyId, pemCertificate);
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String account = exchange.getRequestURI().getPath().substring(PATH.length()).toLowerCase();
            JSONObject certificates = certificatesByAccount.get(account);
            byte[] body = (certificates == null ? "{\"error\":\"account not found\"}" : certificates.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(certificates == null ? 404 : 200, body.length);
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

    /** java standin.google.ServiceAccountCertificateStandIn port [accountEmail privateKeyId pemCertificateFile ...] */
    public static void main(String[] args) throws Exception {
        ServiceAccountCertificateStandIn standIn = new ServiceAccountCertificateStandIn();
        for (int i = 1; i + 2 < args.length; i += 3) {
            standIn.publish(args[i], args[i + 1], new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[i + 2])), StandardCharsets.UTF_8));
        }
        System.out.println("Service-account certificate stand-in on http://127.0.0.1:" + standIn.start(Integer.parseInt(args[0])) + PATH);
    }
}
