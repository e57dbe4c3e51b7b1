// Stand-in for the event log analyzer that the SIEM integration sends the server's action logs to,
// run on this machine over HTTPS (the integration always connects with https) with a certificate
// made at start for "localhost". It answers the calls named by the mTCall query parameter of the
// siem.ela URIs in conf/frameworkConfigurations.json: "integrate" ({deviceName, productName},
// answered {"status":200,"applicationKey":...}) and "process" ({data:[...], applicationKey}, the
// log entries kept in memory and answered 202; an unknown application key is answered 400).
// Every call must carry "Authorization: Bearer <the key it was started with>", else 401 AT001.
// The server reaches it through the ELA server settings (server name, port); trustIt() makes this
// JVM's HTTPS connections accept its certificate.
package standin.ela;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventLogAnalyzerStandIn {

    private final String authKey;
    /** application key -> device name, given out by "integrate" */
    private final Map<String, String> applications = new ConcurrentHashMap<>();
    private final List<JSONObject> logEntries = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private X509Certificate certificate;

    public EventLogAnalyzerStandIn(String authKey) {
        this.authKey = authKey;
    }

    /** The action log entries received through "process", in the order they came. */
    public List<JSONObject> getLogEntries() {
        return logEntries;
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.currentTimeMillis()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
        certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("ela", keyPair.getPrivate(), new char[0], new X509Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Makes HTTPS connections of this JVM trust the stand-in's certificate. */
    public void trustIt() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ela", certificate);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!("Bearer " + authKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, new JSONObject().put("ERROR", "AT001").put("ERROR_DESCRIPTION", "Invalid authentication token"));
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (query.equals("mTCall=integrate")) {
            String applicationKey = UUID.randomUUID().toString();
            applications.put(applicationKey, request.optString("deviceName"));
            answer(exchange, 200, new JSONObject().put("status", 200).put("applicationKey", applicationKey));
        } else if (query.equals("mTCall=process")) {
            if (!applications.containsKey(request.optString("applicationKey"))) {
                answer(exchange, 400, new JSONObject().put("status", 400).put("message", "Application not integrated"));
                return;
            }
            JSONArray data = request.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                logEntries.add(data.getJSONObject(i));
            }
            answer(exchange, 202, new JSONObject().put("status", 202));
        } else {
            answer(exchange, 404, new JSONObject().put("status", 404).put("message", "Unknown call " + query));
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * java standin.ela.EventLogAnalyzerStandIn port authKey trustStoreFile: adds its certificate to the trust store
     * file (PKCS12, password "changeit"; made when missing); start the server with
     * -Djavax.net.ssl.trustStore=that file -Djavax.net.ssl.trustStorePassword=changeit
     */
    public static void main(String[] args) throws Exception {
        EventLogAnalyzerStandIn standIn = new EventLogAnalyzerStandIn(args[1]);
        int port = standIn.start(Integer.parseInt(args[0]));
        java.io.File file = new java.io.File(args[2]);
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = file.isFile() ? new java.io.FileInputStream(file) : null) {
            trustStore.load(in, "changeit".toCharArray());
        }
        trustStore.setCertificateEntry("ela", standIn.certificate);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.out.println("Event log analyzer stand-in on https://localhost:" + port);
    }
}
