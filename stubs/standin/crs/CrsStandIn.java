// Stand-in for the patch-database repository (CRS) that the DB sync downloads from
// (DBSyncDMSDownloadUtil), run on this machine; the server reaches it through the setting
// crs.base.url. It publishes the files of a folder under a context path: each published file key
// maps in <context>/dms-meta.json to {path, checksum, checksumType}, and each file is served with
// its Last-Modified time, answering 304 to an If-Modified-Since not older than the file.
// Run by hand: java standin.crs.CrsStandIn <folder> [port] (port 8023, context /crs-standin).
package standin.crs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CrsStandIn {

    private final File folder;
    private final String context;
    private final Map<String, String> pathByKey = new ConcurrentHashMap<>();
    private HttpServer server;

    public CrsStandIn(File folder, String context) {
        this.folder = folder;
        this.context = context.endsWith("/") ? context : context + "/";
    }

    /** Publishes the file at the path (relative to the folder) under the file key. */
    public void publish(String fileKey, String path) {
        pathByKey.put(fileKey, path);
    }

    /** Starts on the port (0: any free port) of localhost and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(context, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(context.length());
        try {
            if (path.equals("dms-meta.json")) {
                JSONObject meta = new JSONObject();
                for (Map.Entry<String, String> entry : pathByKey.entrySet()) {
                    File file = new File(folder, entry.getValue());
                    if (file.isFile()) {
                        meta.put(entry.getKey(), new JSONObject().put("path", entry.getValue()).put("checksum", sha256(file)).put("checksumType", "SHA256"));
                    }
                }
                send(exchange, 200, meta.toString().getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            File file = new File(folder, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, new byte[0], null);
                return;
            }
            long modifiedSeconds = file.lastModified() / 1000;
            String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            // A value that is no HTTP date is ignored, as HTTP servers do (RFC 9110, 13.1.3).
            if (ifModifiedSince != null && ifModifiedSince.matches("[A-Z][a-z]{2}, .+ GMT")
                    && ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modifiedSeconds) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(modifiedSeconds).atZone(ZoneOffset.UTC));
            send(exchange, 200, Files.readAllBytes(file.toPath()), lastModified);
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static String sha256(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String lastModified) throws IOException {
        if (lastModified != null) {
            exchange.getResponseHeaders().add("Last-Modified", lastModified);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Publishes every file of the folder under its name without extension as the file key. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        CrsStandIn standIn = new CrsStandIn(folder, "/crs-standin");
        File[] files = folder.listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                standIn.publish(name.contains(".") ? name.substring(0, name.indexOf('.')) : name, name);
            }
        }
        int port = standIn.start(args.length > 1 ? Integer.parseInt(args[1]) : 8023);
        System.out.println("CRS stand-in serving " + folder.getAbsolutePath() + " on http://localhost:" + port + "/crs-standin");
    }
}
