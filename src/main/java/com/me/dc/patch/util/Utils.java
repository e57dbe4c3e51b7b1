/*
 * Conversions shared by the patch APIs: text and objects to Long ids, comma separated text to and
 * from lists, a JSON object to a Hashtable, a DOM element to XML text, and a download URL to its
 * host. The id converters throw NumberFormatException for any entry that is not a whole number.
 * The XML and URL helpers log problems and return null or the input instead.
 */
package com.me.dc.patch.util;

import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Conversions the patch APIs share: id lists, e-mail address lists (comma separated), JSON to map
 * and XML to text.
 */
public class Utils {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static Utils instance = null;

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public static Long[] convertStringArrayToLongArray(Object[] values) {
        Long[] longs = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value's String.valueOf text is trimmed first, so " 12 " and Integer 12 both
            // give 12. A null element becomes "null" and throws NumberFormatException.
            longs[i] = Long.valueOf(String.valueOf(values[i]).trim());
        }
        return longs;
    }

    public static List<String> convertToList(String addresses) {
        List<String> list = new ArrayList<>();
        // Null or blank input gives an empty list. Blank entries are skipped, so " a, ,b " gives
        // [a, b].
        if (addresses == null || addresses.trim().isEmpty()) {
            return list;
        }
        for (String address : addresses.split(",")) {
            if (!address.trim().isEmpty()) {
                list.add(address.trim());
            }
        }
        return list;
    }

    public static String convertToString(List<String> addresses) {
        if (addresses == null) {
            return "";
        }
        // The reverse of convertToList: it trims, drops empty entries and joins with commas
        // without spaces. A null list gives the empty string; a null element throws
        // NullPointerException at trim.
        return addresses.stream().map(String::trim).filter(address -> !address.isEmpty()).collect(Collectors.joining(","));
    }

    public static List<Long> getMapasList(Map map, String key) {
        List<Long> list = new ArrayList<>();
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return list;
        }
        // Accepts any Iterable, an object array, or anything else read as comma separated text;
        // for example, "5, 6" gives [5, 6]. A missing map or key gives an empty list.
        Iterable<?> items = value instanceof Iterable ? (Iterable<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(String.valueOf(value).split(","));
        for (Object item : items) {
            list.add(Long.valueOf(String.valueOf(item).trim()));
        }
        return list;
    }

    /** A Hashtable of the JSON object's keys (APDService reads it back as one); null values left out. */
    public Map<String, Object> jsonObjectToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        java.util.Hashtable<String, Object> map = new java.util.Hashtable<>();
        // org.json's toMap turns JSONObject.NULL into null, and nested objects and arrays into
        // maps and lists.
        for (Map.Entry<String, Object> entry : json.toMap().entrySet()) {
            // Hashtable throws on null values, which is why null entries are dropped before put.
            if (entry.getValue() != null) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public String XMLElementToXMLString(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The output has no XML declaration line, only the element's own markup.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while converting XML element to text", e);
            return null;
        }
    }

    /** The host of a download URL, used as remark argument when a download from it fails. */
    public String getDomainFromDownloadPath(String downloadPath) {
        try {
            String host = new URI(downloadPath.trim()).getHost();
            return host != null ? host : downloadPath;
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Not a URL: " + downloadPath, e);
            return downloadPath;
        }
    }
}
