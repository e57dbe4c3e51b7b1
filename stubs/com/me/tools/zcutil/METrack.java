package com.me.tools.zcutil;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
 * Stand-in for the usage-tracking client that uploads the server's records to the vendor's online
 * form service. Nothing leaves this machine: each record "uploaded" is appended, one JSON object a
 * line ({"form": ..., "record": {...}}), to metrack-uploads.txt in the client's conf folder.
 */
public class METrack {

    private static final Logger LOGGER = Logger.getLogger(METrack.class.getName());
    private static String confDir;

    public METrack(String confDir, String serverHome, String dbName, Object dataSource, String libDir, boolean isServer, Properties proxyProps, String productName) {
        METrack.confDir = confDir;
    }

    public void start() {
        new File(confDir).mkdirs();
    }

    public static String getConfDir() {
        return confDir;
    }

    /** The uploads file of the conf folder. */
    public static File getUploadsFile() {
        return new File(confDir, "metrack-uploads.txt");
    }

    static synchronized void append(String form, Properties record) {
        JSONObject line = new JSONObject();
        line.put("form", form);
        JSONObject values = new JSONObject();
        for (String key : record.stringPropertyNames()) {
            values.put(key, record.getProperty(key));
        }
        line.put("record", values);
        getUploadsFile().getParentFile().mkdirs();
        try (Writer writer = new FileWriter(getUploadsFile(), true)) {
            writer.write(line + System.lineSeparator());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot keep the record of " + form, e);
        }
    }

    public static void updateRecord(Properties record, String formName, Properties criteria) {
        append(formName, record);
    }
}
