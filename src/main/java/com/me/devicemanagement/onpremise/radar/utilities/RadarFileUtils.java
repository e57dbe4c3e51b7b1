/*
 * Reads and writes the JMX settings kept under conf/JMX in the directory named by the server.home
 * system property. General settings (host, port, key, username and enable flag) are cached from
 * general.properties and reloaded whenever the file's modification time moves past the last one
 * loaded. The encrypted password is cached from jmxkey.properties after its first read. Getters
 * throw a RuntimeException when a key is absent, and the store methods update the cache and then
 * rewrite the whole file. general.properties is limited to its owner each time it loads, and
 * jmxkey.properties each time it is written.
 */
package com.me.devicemanagement.onpremise.radar.utilities;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RadarFileUtils {

    private static final String CONF = "conf";
    private static final String JMX = "JMX";
    private static final String RADAR = "radar";
    /**
     * Built once at class load, so if server.home is unset the path begins with the text null.
     */
    private static final String JMX_BASE_PATH =  System.getProperty("server.home") + File.separator + CONF + File.separator + JMX + File.separator;
    private static final String GENERAL_PROPERTIES = "general.properties";
    private static final String JMX_KEY_PROPERTIES = "jmxkey.properties";
    private static final Properties CONFIG_PROPERTIES = new Properties();
    private static final Properties PASSWORD_PROPERTIES = new Properties();
    private static final Logger SCALABILITY_ERROR_TRACKER = ScalabilityUtil.getScalabilityErrorTracker();
    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();
    /**
     * The value -1 forces the first load. A missing file reports 0, which is still above -1, so
     * the load is attempted and its failure is logged.
     */
    private static long lastModifiedTime = -1;

    static {
        // Runs when the class is first used. A failed load leaves the cache empty, and later
        // getters retry it.
        loadGeneralProperties();
    }

    /**
     * Only static members are used, and the private constructor blocks instances.
     */
    private RadarFileUtils (){

    }

    private static void loadGeneralProperties() {
        String propertyFilePath = JMX_BASE_PATH + GENERAL_PROPERTIES;
        File file = new File (propertyFilePath);
        // Reloads only when the file changed. load adds to the cached set, so a key deleted from
        // the file stays cached.
        if (file.lastModified() <= lastModifiedTime){
            return;
        }
        try (FileReader reader = new FileReader(propertyFilePath)){
            CONFIG_PROPERTIES.load(reader);
            restrictAccess(file);
            // Recorded only after a successful read, so a failed read is retried on the next
            // lookup.
            lastModifiedTime = file.lastModified();
            SCALABILITY_LOGGER.log(Level.INFO, "Loading config properties: {0}",propertyFilePath);
        } catch (Exception ex) {
            SCALABILITY_ERROR_TRACKER.log(Level.SEVERE, "Exception raised in loading configuration : ", ex);
        }
    }

    private static String getConfigProperty(String key) {
        // Every lookup first checks the file's timestamp, so edits take effect without a restart.
        loadGeneralProperties();
        if (!CONFIG_PROPERTIES.containsKey(key)) {
            throw new RuntimeException("Key[" + key + "] not found exception occurs");
        }
        return CONFIG_PROPERTIES.getProperty(key);
    }

    public static String getHost() {
        return getConfigProperty("jmx.host");
    }

    public static int getPort() {
        String port =  getConfigProperty("jmx.port");
        // A non-numeric value throws NumberFormatException.
        return Integer.parseInt(port);
    }

    public static String getSaltKey() {
        return getConfigProperty("jmx.key");
    }

    public static String getUserName() {
        return getConfigProperty("jmx.username");
    }

    public static String getPassword() {
        // the password stored by an earlier run of the server is read back from its file
        if (!PASSWORD_PROPERTIES.containsKey("jmx.password") && new File(JMX_BASE_PATH + JMX_KEY_PROPERTIES).exists()) {
            try (FileReader reader = new FileReader(JMX_BASE_PATH + JMX_KEY_PROPERTIES)) {
                PASSWORD_PROPERTIES.load(reader);
            } catch (Exception ex) {
                SCALABILITY_ERROR_TRACKER.log(Level.SEVERE, "Exception raised in loading the password : ", ex);
            }
        }
        // Once the key is loaded, the file is not read again, and later changes arrive only
        // through storePassword, which also updates this cache. A missing file and a failed read
        // both end here, just like a file without the key.
        if (!PASSWORD_PROPERTIES.containsKey("jmx.password")) {
            throw new RuntimeException("Password not found in the stored file");
        }
        return PASSWORD_PROPERTIES.getProperty("jmx.password");
    }

    public static String getKeyStorePath() {
        return System.getProperty("server.home") + File.separator + CONF + File.separator + "server.keystore";
    }

    public static void storeSymmetricKey(String symmetricKey) throws IOException {
        // Writes back the whole cached configuration, not only this key, with JMX as the header
        // comment. The new modification time makes the next lookup reload the file and restrict
        // its access.
        CONFIG_PROPERTIES.put("jmx.key", symmetricKey);
        Path path = Paths.get(JMX_BASE_PATH + GENERAL_PROPERTIES);
        try (OutputStream outputStream = Files.newOutputStream(path)){
            CONFIG_PROPERTIES.store(outputStream, JMX);
        }
    }

    public static void storePassword(String password) throws IOException {
        PASSWORD_PROPERTIES.put("jmx.password", password);
        Path path = Paths.get(JMX_BASE_PATH + JMX_KEY_PROPERTIES);
        try (OutputStream outputStream = Files.newOutputStream(path)){
            PASSWORD_PROPERTIES.store(outputStream, JMX);
        }
        File file = new File (JMX_BASE_PATH + JMX_KEY_PROPERTIES);
        // Limits the newly written file to its owner.
        restrictAccess(file);
    }

    /**
     * Any value other than true, ignoring case, gives false, and a missing enable key throws
     * instead.
     */
    public static boolean isFeatureEnabled() {
        return Boolean.parseBoolean(getConfigProperty("enable"));
    }

    public static void restrictAccess(File file) {
        // Each pair first removes the permission for everyone and then grants it to the owner
        // only. Using & rather than && makes both calls run, and the result is true only if both
        // succeed.
        boolean restrictRead = file.setReadable(false, false) & file.setReadable(true, true);
        boolean restrictWrite = file.setWritable(false, false) & file.setWritable(true, true);
        SCALABILITY_LOGGER.log(Level.INFO, "Restrict file:{0} read: {1} and write: {2}",new Object[]{file.getAbsoluteFile(),restrictRead,restrictWrite});
    }

    public static String getKeyStorePassword() {
        // A fixed value, used both to open the keystore and to unlock its keys.
        return "changeit";
    }

    public static String getTrustStorePath() {
        // The trust store is the cacerts file under the jre directory of server.home.
        return System.getProperty("server.home") + File.separator + "jre" + File.separator + "lib" + File.separator +
                "security" + File.separator + "cacerts";
    }
    public static String getTrustStorePassword() {
        return "changeit";
    }

}
