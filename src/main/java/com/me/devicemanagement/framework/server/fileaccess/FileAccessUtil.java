/*
 * Static helpers working straight on java.io and java.nio, with no state beyond a logger.
 * Properties are read into and merged through a fresh Properties object, JSON files are parsed
 * with json-simple into a new object, and writes and copies create missing parent folders first.
 * isPathHasVulnerableChars judges a path string by its characters alone, without touching the
 * disk.
 */
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONObject;

/**
 * Static file helpers: properties files, JSON files, copies and checks of paths built from input.
 */
public class FileAccessUtil {
    private static final Logger LOGGER = Logger.getLogger(FileAccessUtil.class.getName());

    /** Whether the path holds a parent step or a character no file name may carry. */
    public static boolean isPathHasVulnerableChars(String path) {
        if (path == null) {
            return false;
        }
        // Any "..", even inside a name such as "a..b", is flagged; e.g. "logs/../conf" and
        // "x%00.txt" are flagged but "logs/app.txt" is not.
        return path.contains("..") || path.indexOf('\0') >= 0 || path.contains("%00")
                || path.matches(".*[<>\"|?*].*");
    }

    public static Properties readProperties(String fileName) throws Exception {
        Properties props = new Properties();
        File file = new File(fileName);
        // A missing file yields an empty Properties rather than an error.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                // Properties.load on a byte stream reads ISO-8859-1 with escapes.
                props.load(in);
            }
        }
        return props;
    }

    public static void storeProperties(Properties props, String fileName, boolean append) throws Exception {
        storeProperties(props, fileName, append, null);
    }

    /**
     * Writes the properties to the file; with append they are added to those already in it.
     */
    public static void storeProperties(Properties props, String fileName, boolean append, String comments) throws Exception {
        Properties toStore = new Properties();
        if (append) {
            // New values win for keys in both; e.g. a file holding a=1,b=2 plus a=3 stores
            // a=3,b=2.
            toStore.putAll(readProperties(fileName));
        }
        toStore.putAll(props);
        File file = new File(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The file is rewritten whole, with a date comment line, and the earlier key order is
            // not kept.
            toStore.store(out, comments);
        }
    }

    /** The JSON object in the file (whole numbers as Long); an empty object when the file is missing or unreadable. */
    public static JSONObject secureReadJSON(String fileName) {
        JSONObject json = new JSONObject();
        File file = new File(fileName);
        if (!file.isFile()) {
            return json;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object parsed = new org.json.simple.parser.JSONParser().parse(reader);
            // A top-level array or other value is dropped, leaving the empty object.
            if (parsed instanceof Map) {
                json.putAll((Map) parsed);
            }
        } catch (Exception ex) {
            // Parse failures are only logged, so callers cannot tell a bad file from an empty one.
            LOGGER.log(Level.WARNING, "Exception while reading JSON file " + fileName, ex);
        }
        return json;
    }

    public static void writeDataInFileInServer(String fileName, String data) throws java.io.IOException {
        File file = new File(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Creates or truncates the file; null data throws a NullPointerException.
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean copyFile(String sourcePath, String destinationPath) {
        try {
            File destination = new File(destinationPath);
            if (destination.getParentFile() != null) {
                destination.getParentFile().mkdirs();
            }
            // Overwrites an existing destination; any failure is logged and returns false.
            Files.copy(Paths.get(sourcePath), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while copying " + sourcePath + " to " + destinationPath, ex);
            return false;
        }
    }

    public static byte[] getFileAsByteArray(String fileName) throws Exception {
        // The whole file is held in memory; a missing file throws.
        return Files.readAllBytes(Paths.get(fileName));
    }
}
