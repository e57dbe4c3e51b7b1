// Stand-in for a Tenable.sc server's REST API, run on this machine over HTTPS with a certificate
// made at start for "localhost" that no authority signed (as an on-premise Tenable.sc has): the
// server trusts it once saveCertificate() has put it in the server's Tenable.sc keystore
// (settings tenablesc.keystore.path and tenablesc.keystore.passphrase). It answers the calls the
// integration makes: GET /rest/currentUser (the API user and the server's time) and POST
// /rest/analysis (the vulnerability records of the "cumulative" or "patched" source, the page
// startOffset..endOffset of the query). Every call must carry the X-ApiKey header
// "accessKey=<access key>;secretKey=<secret key>" of the keys it was started with (else 403).
package standin.tenablesc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileOutputStream;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class TenableSCStandIn {

    private final String apiKeyHeader;
    /** vulnerability records, by source type (cumulative, patched) */
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    private HttpsServer server;
    private X509Certificate certificate;

    public TenableSCStandIn(String accessKey, String secretKey) {
        this.apiKeyHeader = "accessKey=" + accessKey + ";secretKey=" + secretKey;
    }

    /** Adds a vulnerability record (pluginID, uuid, ip, ...) to the source type's analysis. */
    public void addRecord(String sourceType, JSONObject record) {
        records.computeIfAbsent(sourceType, s -> new CopyOnWriteArrayList<>()).add(record);
    }

    public String getBaseURL() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.currentTimeMillis()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("tenablesc", keyPair.getPrivate(), new char[0], new X509Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/rest/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Writes the server certificate into a PKCS12 keystore, as an administrator imports it. */
    public void saveCertificate(String keystorePath, String passphrase) throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("tenablesc", certificate);
        new java.io.File(keystorePath).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(keystorePath)) {
            trustStore.store(out, passphrase.toCharArray());
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            long now = System.currentTimeMillis() / 1000L;
            if (!apiKeyHeader.equals(exchange.getRequestHeaders().getFirst("X-ApiKey"))) {
                answer(exchange, 403, new JSONObject().put("error_code", 74).put("error_msg", "Invalid login credentials").put("timestamp", now));
            } else if (path.equals("/rest/currentUser") && "GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, new JSONObject().put("type", "regular").put("error_code", 0).put("timestamp", now)
                        .put("response", new JSONObject().put("id", "1").put("role", new JSONObject().put("id", "2").put("name", "Security Manager"))));
            } else if (path.equals("/rest/analysis") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject query = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("query");
                List<JSONObject> source = records.getOrDefault(query.optString("sourceType", "cumulative"), new CopyOnWriteArrayList<>());
                int start = Math.min(query.optInt("startOffset", 0), source.size());
                int end = Math.max(start, Math.min(query.optInt("endOffset", source.size()), source.size()));
                JSONArray results = new JSONArray(source.subList(start, end));
                answer(exchange, 200, new JSONObject().put("error_code", 0).put("timestamp", now)
                        .put("response", new JSONObject().put("totalRecords", String.valueOf(source.size())).put("returnedRecords", results.length()).put("results", results)));
            } else {
                answer(exchange, 404, new JSONObject().put("error_code", 404).put("error_msg", "No such resource").put("timestamp", now));
            }
        } catch (Exception e) {
            try {
                answer(exchange, 500, new JSONObject().put("error_msg", String.valueOf(e)));
            } catch (Exception ignored) {
                exchange.close();
            }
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

    /** java standin.tenablesc.TenableSCStandIn port accessKey secretKey keystorePath passphrase */
    public static void main(String[] args) throws Exception {
        TenableSCStandIn standIn = new TenableSCStandIn(args[1], args[2]);
        standIn.start(Integer.parseInt(args[0]));
        standIn.saveCertificate(args[3], args[4]);
        System.out.println("Tenable.sc stand-in on " + standIn.getBaseURL());
    }
}
