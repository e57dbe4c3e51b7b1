// Stand-in for a ServiceNow instance, run on this machine over HTTPS (the program's transport opens
// only HTTPS connections) with a certificate made at start for "localhost". It answers what the
// program sends: import-set posts of the service graph connector app
// (POST /api/now/import/<staging table>/insertMultiple, {"records": [...]}, answered 201 with a
// sys_id per record; a staging table the app does not have is answered 400), the app's scripted
// REST resources (POST /api/x_manen_sgec/..., {"records": [...]}, kept under the path) and the SOAP web
// service of the CMDB tables (POST /<table>.do?SOAP: insert, insertMultiple, update, getRecords,
// deleteRecord) on records kept in memory. Every request must carry the Authorization header the
// instance was started with (else 401). The program reaches it through its ServiceNow setting
// baseURL (ServiceNowParams) = getBaseURL(); trustIt() makes this JVM's HTTPS connections accept
// its certificate, and main() runs it beside the server with a trust store for the server's JVM.
package standin.servicenow;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceNowStandIn {

    private static final String SGC_STAGING_PREFIX = "x_manen_sgec_meec_";
    private static final String SOAP_ENVELOPE = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>";
    private final String authorization;
    /** import-set rows received, by staging table */
    private final Map<String, List<JSONObject>> importSets = new ConcurrentHashMap<>();
    /** CMDB records, by table; each has its sys_id */
    private final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    private HttpsServer server;
    private SSLContext sslContext;
    private X509Certificate certificate;

    public ServiceNowStandIn(String authorization) {
        this.authorization = authorization;
    }

    /** Import-set rows received for the staging table (e.g. x_manen_sgec_meec_computer). */
    public List<JSONObject> getImportSetRows(String stagingTable) {
        return importSets.getOrDefault(stagingTable, new ArrayList<>());
    }

    /** The records of a CMDB table (e.g. cmdb_ci_computer), as the instance holds them. */
    public List<Map<String, String>> getRecords(String table) {
        return tables.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>());
    }

    /** Adds a record to a CMDB table as if created on the instance; returns its sys_id. */
    public String addRecord(String table, Map<String, String> fields) {
        Map<String, String> record = new LinkedHashMap<>(fields);
        record.putIfAbsent("sys_id", UUID.randomUUID().toString().replace("-", ""));
        record.putIfAbsent("sys_created_on", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        getRecords(table).add(record);
        return record.get("sys_id");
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
        // The certificate is self-signed and valid for only one day, from a minute before start,
        // unlike an instance's CA-issued certificate, so a client must trust it through trustIt()
        // or the trust store that main() writes.
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("servicenow", keyPair.getPrivate(), new char[0], new X509Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Makes HTTPS connections of this JVM trust the instance's certificate. */
    public void trustIt() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("servicenow", certificate);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /**
     * Runs the instance beside the server: args port, the Authorization value it accepts, and a
     * trust store file to write its certificate to (password "changeit"; start the server with
     * -Djavax.net.ssl.trustStore=that file -Djavax.net.ssl.trustStorePassword=changeit).
     */
    public static void main(String[] args) throws Exception {
        ServiceNowStandIn instance = new ServiceNowStandIn(args[1]);
        instance.start(Integer.parseInt(args[0]));
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("servicenow", instance.certificate);
        try (OutputStream out = new java.io.FileOutputStream(args[2])) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.out.println("ServiceNow stand-in at " + instance.getBaseURL());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The header must equal the started value character for character, while an instance
            // accepts any valid user's Basic or OAuth credentials; the body is read first, even
            // for a refused request.
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, "application/json", new JSONObject().put("error", new JSONObject().put("message", "User Not Authenticated")).toString());
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            // The HTTP method is never checked, so any method reaches these handlers, where an
            // instance takes import-set inserts and SOAP calls only as POST.
            if (path.startsWith("/api/now/import/") && path.endsWith("/insertMultiple")) {
                importSet(exchange, path.substring("/api/now/import/".length(), path.length() - "/insertMultiple".length()), new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/api/x_manen_sgec/")) {
                // a scripted REST resource of the app (software usage): rows kept under the path
                JSONArray records = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    importSets.computeIfAbsent(path, t -> new CopyOnWriteArrayList<>()).add(records.getJSONObject(i));
                }
                answer(exchange, 201, "application/json", new JSONObject().put("result", new JSONObject().put("status", "success")).toString());
            } else if (path.endsWith(".do") && "SOAP".equals(query)) {
                soap(exchange, path.substring(1, path.length() - ".do".length()), body);
            } else {
                answer(exchange, 404, "application/json", new JSONObject().put("error", new JSONObject().put("message", "Requested URI does not represent any resource")).toString());
            }
        } catch (Exception e) {
            answer(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void importSet(HttpExchange exchange, String stagingTable, JSONObject request) throws IOException {
        if (!stagingTable.startsWith(SGC_STAGING_PREFIX)) {
            answer(exchange, 400, "application/json", new JSONObject().put("error", new JSONObject().put("message", "Invalid table " + stagingTable)).toString());
            return;
        }
        JSONArray records = request.getJSONArray("records");
        JSONArray result = new JSONArray();
        String importSetId = UUID.randomUUID().toString().replace("-", "");
        for (int i = 0; i < records.length(); i++) {
            importSets.computeIfAbsent(stagingTable, t -> new CopyOnWriteArrayList<>()).add(records.getJSONObject(i));
            result.put(new JSONObject().put("status", "inserted").put("sys_id", UUID.randomUUID().toString().replace("-", "")).put("table", stagingTable));
        }
        answer(exchange, 201, "application/json", new JSONObject().put("import_set_id", importSetId).put("staging_table", stagingTable).put("result", result).toString());
    }

    private void soap(HttpExchange exchange, String table, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element operation = firstChild(firstChild(envelope, "Body"), null);
        String name = operation.getLocalName();
        StringBuilder response = new StringBuilder(SOAP_ENVELOPE).append("<").append(name).append("Response>");
        if ("insert".equals(name)) {
            String sysId = addRecord(table, fields(operation));
            response.append("<sys_id>").append(sysId).append("</sys_id>");
        } else if ("insertMultiple".equals(name)) {
            for (Element record : children(operation)) {
                Map<String, String> fields = fields(record);
                String sysId = addRecord(table, fields);
                response.append("<insertResponse><sys_id>").append(sysId).append("</sys_id><name>").append(escape(fields.getOrDefault("name", "")))
                        .append("</name><package_name>").append(escape(packageName(fields))).append("</package_name></insertResponse>");
            }
        } else if ("update".equals(name)) {
            Map<String, String> fields = fields(operation);
            int count = 0;
            for (Map<String, String> record : getRecords(table)) {
                if (record.get("sys_id").equals(fields.get("sys_id"))) {
                    record.putAll(fields);
                    count++;
                }
            }
            if (count == 0) {
                answer(exchange, 500, "text/xml", SOAP_ENVELOPE + "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>Web service update called for a missing record</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>");
                return;
            }
            response.append("<sys_id>").append(fields.get("sys_id")).append("</sys_id>");
        } else if ("deleteRecord".equals(name)) {
            String sysId = fields(operation).get("sys_id");
            int before = getRecords(table).size();
            getRecords(table).removeIf(record -> record.get("sys_id").equals(sysId));
            response.append("<count>").append(before - getRecords(table).size()).append("</count>");
        } else if ("getRecords".equals(name)) {
            // Without __limit or __last_row, every matching record comes back, while an instance
            // caps a SOAP getRecords answer at 250 rows by default.
            for (Map<String, String> record : getRecords(table, fields(operation))) {
                response.append("<getRecordsResult>");
                for (Map.Entry<String, String> field : record.entrySet()) {
                    response.append("<").append(field.getKey()).append(">").append(escape(field.getValue())).append("</").append(field.getKey()).append(">");
                }
                response.append("</getRecordsResult>");
            }
        }
        answer(exchange, 200, "text/xml", response.append("</").append(name).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>").toString());
    }

    /**
     * Records whose fields equal the given ones; "__encoded_query" takes "field>value",
     * "field=value" or "fieldINa,b," (one of the values) terms joined by "^" (all must match) in
     * alternatives joined by "^NQ" (any may match), "__order_by" sorts,
     * "__first_row" with "__limit" or "__last_row" cut the result.
     */
    private List<Map<String, String>> getRecords(String table, Map<String, String> filter) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> record : getRecords(table)) {
            boolean matches = true;
            for (Map.Entry<String, String> field : filter.entrySet()) {
                if ("__encoded_query".equals(field.getKey())) {
                    boolean anyAlternative = false;
                    for (String alternative : field.getValue().split("\\^NQ")) {
                        boolean allTerms = true;
                        for (String term : alternative.split("\\^")) {
                            // Values are compared as strings, not by field type as on an instance:
                            // "9" > "10" holds here. Date fields in the yyyy-MM-dd HH:mm:ss form
                            // still sort in time order.
                            allTerms &= term.contains(">") ? record.getOrDefault(term.substring(0, term.indexOf('>')), "").compareTo(term.substring(term.indexOf('>') + 1)) > 0
                                    : term.contains("=") ? term.substring(term.indexOf('=') + 1).equals(record.get(term.substring(0, term.indexOf('='))))
                                    : !term.contains("IN") || Arrays.asList(term.substring(term.indexOf("IN") + 2).split(",")).contains(record.get(term.substring(0, term.indexOf("IN"))));
                        }
                        anyAlternative |= allTerms;
                    }
                    matches &= anyAlternative;
                } else if (!field.getKey().startsWith("__")) {
                    matches &= field.getValue().equals(record.get(field.getKey()));
                }
            }
            if (matches) {
                result.add(record);
            }
        }
        if (filter.containsKey("__order_by")) {
            // Sorting is ascending and by string only; __order_by_desc, which an instance honours,
            // falls under the skipped __ keys above and has no effect.
            result.sort((a, b) -> a.getOrDefault(filter.get("__order_by"), "").compareTo(b.getOrDefault(filter.get("__order_by"), "")));
        }
        int first = Integer.parseInt(filter.getOrDefault("__first_row", "0"));
        int last = filter.containsKey("__limit") ? first + Integer.parseInt(filter.get("__limit"))
                : Integer.parseInt(filter.getOrDefault("__last_row", String.valueOf(result.size())));
        return result.subList(Math.min(first, result.size()), Math.min(Math.max(last, first), result.size()));
    }

    private static String packageName(Map<String, String> fields) {
        String version = fields.getOrDefault("version", "").trim();
        return (fields.getOrDefault("name", "") + (version.isEmpty() ? "" : " " + version)).trim();
    }

    private static Map<String, String> fields(Element element) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Element child : children(element)) {
            fields.put(child.getLocalName(), child.getTextContent());
        }
        return fields;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }

    private static Element firstChild(Element element, String localName) {
        for (Element child : children(element)) {
            if (localName == null || localName.equals(child.getLocalName())) {
                return child;
            }
        }
        throw new IllegalArgumentException("No " + localName + " element in the request");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
