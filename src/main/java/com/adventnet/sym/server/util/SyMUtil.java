/*
 * Static helpers for the server: text, time, stack-trace and JSON conversions, XML-to-DataObject
 * loading, a plain-text log file per logger, a direct HTTP call, and reads and upserts on the
 * DCServerInfo, EMailAddr and ComputerToMDMDevice tables. The upserts share one pattern: query by
 * the key column, take the first matching row or a new one, set its columns, and pass both to
 * save. The helpers keep no state of their own. The log file setup depends on the handlers already
 * attached to the named logger, so it takes effect once per logger.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.me.devicemanagement.framework.server.httpclient.DMHttpRequest;
import com.me.devicemanagement.framework.server.httpclient.DMHttpResponse;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's SyMUtil: the framework's parameters and persistence, with the server's mail
 * addresses, server details and small helpers.
 */
public class SyMUtil extends com.me.devicemanagement.framework.server.util.SyMUtil {
    private static Logger logger = Logger.getLogger(SyMUtil.class.getName());
    public static String getServerOS() {
        return System.getProperty("os.name");
    }

    public static String getCurrentMethodName() {
        // Index 0 of the stack trace is this method itself, so index 1 is the frame of its caller;
        // calling it through another helper would return that helper's name instead.
        return new Throwable().getStackTrace()[1].getMethodName();
    }

    public static String getCurrentTimeWithDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; hh
        // with a gives a 12-hour clock with an AM/PM marker, in the default locale and time zone.
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(new Date());
    }

    public static String getExceptionTrace(Exception exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /** The text followed by gapLength spaces. */
    public static String fillgaps(String text, int gapLength) {
        // A null text throws here, since a StringBuilder cannot start from null. fillgaps("ab", 3)
        // gives "ab" plus three spaces, five characters in all; a gapLength of zero or less adds
        // nothing.
        StringBuilder filled = new StringBuilder(text);
        for (int i = 0; i < gapLength; i++) {
            filled.append(' ');
        }
        return filled.toString();
    }

    /** A property of the product (conf/product.properties), null when not set. */
    public static String getProductProperty(String key) {
        return com.me.devicemanagement.framework.webclient.common.ProductUrlLoader.getInstance().getValue(key);
    }

    public static JSONObject convertStringToJSONObject(String text) {
        return new JSONObject(text);
    }

    /** The JSON as a map; arrays become lists, and with nested, inner objects become maps too. */
    public static Map<String, Object> jsonToMap(JSONObject json, boolean nested) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (nested && value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value, true);
            } else if (value instanceof JSONArray) {
                // toList also converts the array's own inner objects and arrays, so array contents
                // never stay JSON types.
                value = ((JSONArray) value).toList();
            }
            map.put(key, value);
        }
        return map;
    }

    public static DataObject convertXMLToDO(String xmlFilePath) throws Exception {
        return Xml2DoConverter.transform(xmlFilePath);
    }

    public static DataObject convertXMLToDO(byte[] xmlBytes) throws Exception {
        File xmlFile = File.createTempFile("dataobject", ".xml");
        try {
            // The converter takes a file path, so the bytes go to a temp file first.
            Files.write(xmlFile.toPath(), xmlBytes);
            return Xml2DoConverter.transform(xmlFile.getAbsolutePath());
        } finally {
            // This runs whether the transform succeeds or throws, so no temp file is left behind.
            xmlFile.delete();
        }
    }

    /**
     * Points the named logger at logs/fileName, which starts with the two header lines when it is
     * new; entries are written as they are given.
     */
    public static synchronized void dataPopulationFileHandling(String fileName, String headerLine1, String headerLine2, String loggerName) {
        Logger fileLogger = Logger.getLogger(loggerName);
        // A file handler already on the logger means an earlier call set it up. Returning here
        // keeps repeated calls from adding a second handler, which would write each entry twice.
        // The method is synchronized so that two first calls can't both pass this check.
        for (Handler handler : fileLogger.getHandlers()) {
            if (handler instanceof FileHandler) {
                return;
            }
        }
        try {
            File logFile = new File(getInstallationDir(), "logs" + File.separator + fileName);
            logFile.getParentFile().mkdirs();
            // Only a new file gets the header lines; an existing file is appended to without them.
            if (!logFile.exists()) {
                try (FileWriter writer = new FileWriter(logFile)) {
                    writer.write(headerLine1 + System.lineSeparator() + headerLine2 + System.lineSeparator());
                }
            }
            // The true flag appends to the file instead of truncating it, which keeps the header
            // lines written just above.
            FileHandler fileHandler = new FileHandler(logFile.getAbsolutePath(), true);
            fileHandler.setFormatter(new Formatter() {
                public String format(LogRecord record) {
                    // Each entry is only the message text and a line break, with no time, level or
                    // logger name.
                    return record.getMessage() + System.lineSeparator();
                }
            });
            fileLogger.addHandler(fileHandler);
        } catch (Exception ex) {
            // On failure no handler is added, so a later call tries again.
            logger.log(Level.WARNING, "Exception while preparing " + fileName, ex);
        }
    }

    /** Sends the request (url, method, headers, parameters, body) and returns status, headers and body. */
    public static DMHttpResponse executeDMHttpRequest(DMHttpRequest request) throws Exception {
        String url = request.url;
        if (request.parameters != null && request.parameters.length() > 0) {
            StringBuilder query = new StringBuilder();
            for (String name : request.parameters.keySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(request.parameters.get(name)), "UTF-8"));
            }
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        // NO_PROXY sends the connection direct, ignoring any proxy set for the JVM.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(request.method);
        if (request.headers != null) {
            for (String name : request.headers.keySet()) {
                connection.setRequestProperty(name, String.valueOf(request.headers.get(name)));
            }
        }
        if (request.data != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.data);
            }
        }
        DMHttpResponse response = new DMHttpResponse();
        try {
            response.status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, and that entry is
                // skipped. Repeated headers are joined with commas.
                if (header.getKey() != null) {
                    response.responseHeaders.put(header.getKey(), String.join(",", header.getValue()));
                }
            }
            // Bodies of 4xx and 5xx replies come from the error stream, which can be null; that
            // case gives an empty body.
            try (InputStream body = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                response.responseBodyAsString = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // This sits in finally so the connection is released even when reading the reply
            // throws.
            connection.disconnect();
        }
        return response;
    }

    /** Stores the server details (name to value). */
    public static void addOrUpdateDCServerInfo(Properties serverInfo) {
        try {
            for (String name : serverInfo.stringPropertyNames()) {
                DataObject dataObject = DataAccess.get("DCServerInfo", new Criteria(Column.getColumn("DCServerInfo", "PARAM_NAME"), name, QueryConstants.EQUAL));
                // The first row found is updated; when there is none, a new row is filled in.
                Row row = dataObject.isEmpty() ? new Row("DCServerInfo") : dataObject.getFirstRow("DCServerInfo");
                row.set("PARAM_NAME", name);
                row.set("PARAM_VALUE", serverInfo.getProperty(name));
                save(dataObject, row);
            }
        } catch (Exception ex) {
            // A failure ends the loop, so names before the failing one stay stored and later ones
            // are not stored.
            logger.log(Level.WARNING, "Exception while storing server details", ex);
        }
    }

    /** The EMailAddr row of the module (SIEM, AutoApprovalTask ...). */
    public static DataObject getEmailAddDO(String module) throws DataAccessException {
        // The false flag matches the module without regard to case.
        return DataAccess.get("EMailAddr", new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL, false));
    }

    /** The mail addresses of the module, null when none are stored. */
    public static String getEMailAddress(String module) throws DataAccessException {
        DataObject dataObject = getEmailAddDO(module);
        // When several rows match, only the first row's addresses are read.
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("EMailAddr", "EMAIL_ADDR");
    }

    /** Stores the module's mail addresses and whether mails are sent. */
    public static void addOrUpdateEmailAddr(String module, boolean sendMail, String emailAddresses) throws Exception {
        DataObject dataObject = getEmailAddDO(module);
        // The module's first row is updated or a new one is made, so a module saved only through
        // here keeps a single row.
        Row row = dataObject.isEmpty() ? new Row("EMailAddr") : dataObject.getFirstRow("EMailAddr");
        row.set("MODULE", module);
        row.set("SEND_MAIL", sendMail);
        row.set("EMAIL_ADDR", emailAddresses);
        save(dataObject, row);
    }

    /** The managed mobile device that the computer is enrolled as, null when none. */
    public static Long getManagedDeviceID(Long resourceId) throws DataAccessException {
        DataObject mappingDO = DataAccess.get("ComputerToMDMDevice", new Criteria(Column.getColumn("ComputerToMDMDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        // When several mappings match, only the first one's device is returned.
        return mappingDO.isEmpty() ? null : (Long) mappingDO.getFirstValue("ComputerToMDMDevice", "DEVICE_ID");
    }

    private static void save(DataObject dataObject, Row row) throws Exception {
        DBUtil.addOrUpdateRow(dataObject, row);
    }
}
