package com.me.devicemanagement.onpremise.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the installation's .conf/.props files and tells the server's architecture.
 */
public class StartupUtil {
    private static final Logger LOGGER = Logger.getLogger(StartupUtil.class.getName());

    /** The properties of the file; empty when the file does not exist. */
    public static Properties getProperties(String fileName) throws Exception {
        Properties props = new Properties();
        File file = new File(fileName);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        return props;
    }

    /** As the three-argument form; a failure comes as an unchecked exception. */
    public static void storeProperties(Properties props, String fileName) {
        try {
            storeProperties(props, fileName, null);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot store the properties in " + fileName, ex);
        }
    }

    /** Adds props to those already in the file (replacing equal keys) and writes it back. */
    public static void storeProperties(Properties props, String fileName, String comments) throws Exception {
        Properties fileProps = getProperties(fileName);
        fileProps.putAll(props);
        File file = new File(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            fileProps.store(out, comments);
        }
        LOGGER.log(Level.FINE, "Stored {0} properties in {1}", new Object[]{props.size(), fileName});
    }

    /** The architecture the server runs on, e.g. "amd64" or "aarch64". */
    public static String dcProductArch() {
        return System.getProperty("os.arch");
    }
}
