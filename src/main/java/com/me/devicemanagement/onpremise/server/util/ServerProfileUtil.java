package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Server profiles: the web container's limits and event-based summaries sized to the server's
 * hardware. Profile 1 suits the smallest server, 4 the largest; the profile set is kept in the
 * server parameter serverProfileSet, the hardware it was sized on in conf/serverHardware.conf.
 */
public class ServerProfileUtil {

    private static final Logger logger = Logger.getLogger("ScalabilityLogger");
    private static final String HARDWARE_CONF = "conf" + File.separator + "serverHardware.conf";
    private static final String JRE_CONF = "conf" + File.separator + "wrapper.conf";
    private static final long GB = 1024L * 1024L * 1024L;

    /** The parameters of the profile last set: maxThread, maxConnections, acceptCount, eventEnabled. */
    protected static HashMap<String, Integer> profileParameters = new HashMap<>();

    /** Settings of conf/server.properties into system properties, as the server's start takes them. */
    public static void invoke() {
        Properties settings = SyMUtil.getServerSettings();
        for (String key : settings.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, settings.getProperty(key));
            }
        }
    }

    /** The profile tool's log: logs/serverprofile.log under the server home. */
    public static void initLogger() {
        try {
            File logDir = new File(SyMUtil.getInstallationDir(), "logs");
            logDir.mkdirs();
            FileHandler handler = new FileHandler(new File(logDir, "serverprofile.log").getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot open the server profile log", e);
        }
    }

    /** Opens the database the profile is read from and stored in. */
    public void startServer() throws Exception {
        PersistenceInitializer.initialize(null);
    }

    /** Number of physical cores (wmic); -1 when it cannot be read. */
    public static int cpuPhysicalCoreCount() {
        int cores = 0;
        try {
            Process child = new ProcessBuilder("wmic", "cpu", "get", "NumberOfCores/Format:List").start();
            child.getOutputStream().close();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("NumberOfCores=")) {
                        cores += Integer.parseInt(line.substring("NumberOfCores=".length()).trim());
                    }
                }
            }
            logger.log(Level.INFO, "Server core count : {0}", cores);
        } catch (Exception e) {
            cores = -1;
            logger.log(Level.SEVERE, "Exception getting CPU core count ", e);
        }
        return cores;
    }

    private static long totalMemory() {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
    }

    private static Properties currentHardware() {
        Properties hardware = new Properties();
        hardware.setProperty("processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
        hardware.setProperty("ram", String.valueOf(totalMemory()));
        return hardware;
    }

    /** Profile for the hardware: 1 under 8 GB or 4 processors, 2 under 16 GB, 3 under 32 GB, else 4. */
    public static int eligibleProfileBasedOnHardware() {
        long ram = totalMemory();
        int processors = Runtime.getRuntime().availableProcessors();
        int profile;
        if (ram < 8 * GB || processors < 4) {
            profile = 1;
        } else if (ram < 16 * GB) {
            profile = 2;
        } else if (ram < 32 * GB) {
            profile = 3;
        } else {
            profile = 4;
        }
        logger.log(Level.INFO, "Eligible profile for {0} bytes of RAM and {1} processors: {2}", new Object[]{ram, processors, profile});
        return profile;
    }

    /** Web container limits and event-based summary (1 on, 0 off) of a profile; profile 1 for one out of range. */
    public static HashMap<String, Integer> getProfileParameters(int profile) {
        int[][] limits = {
            {150, 1000, 100, 0},
            {250, 2000, 200, 0},
            {400, 4000, 300, 1},
            {600, 8000, 500, 1}};
        int[] chosen = limits[(profile >= 1 && profile <= limits.length) ? profile - 1 : 0];
        HashMap<String, Integer> parameters = new HashMap<>();
        parameters.put("maxThread", chosen[0]);
        parameters.put("maxConnections", chosen[1]);
        parameters.put("acceptCount", chosen[2]);
        parameters.put("eventEnabled", chosen[3]);
        return parameters;
    }

    /**
     * Sets the profile: its limits go into websettings.conf (only raised, unless overwriteValues)
     * and its number into serverProfileSet.
     */
    public static void setServerProfile(int profile, boolean overwriteValues) throws Exception {
        profileParameters = getProfileParameters(profile);
        Properties webSettings = getWebsettingsProps();
        Properties changed = new Properties();
        for (String name : new String[]{"maxThread", "maxConnections", "acceptCount"}) {
            String current = webSettings.getProperty("tomcat." + name);
            int value = profileParameters.get(name);
            if (overwriteValues || current == null || Integer.parseInt(current.trim()) < value) {
                changed.setProperty("tomcat." + name, String.valueOf(value));
                if (name.equals("maxConnections")) {
                    changed.setProperty("tomcat.dedicatedui.maxthreadconn", String.valueOf(value));
                }
            }
        }
        if (!changed.isEmpty()) {
            WebServerUtil.storeProperWebServerSettings(changed);
        }
        SyMUtil.updateServerParameter("serverProfileSet", String.valueOf(profile));
        logger.log(Level.INFO, "Server profile {0} set: {1}", new Object[]{profile, profileParameters});
    }

    /** Sets the profile the hardware is eligible for. */
    public static void setProfileAutomatic(boolean overwriteValues) throws Exception {
        setServerProfile(eligibleProfileBasedOnHardware(), overwriteValues);
    }

    /** Sets again the profile stored in serverProfileSet, or the eligible one when none is; failures are logged. */
    public static void recalculateProfiles(boolean overwriteValues) {
        try {
            String stored = SyMUtil.getServerParameter("serverProfileSet");
            int profile = (stored != null && stored.trim().matches("\\d+")) ? Integer.parseInt(stored.trim()) : eligibleProfileBasedOnHardware();
            setServerProfile(profile, overwriteValues);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while recalculating the server profile", e);
        }
    }

    /** Whether the processors or RAM differ from those recorded in conf/serverHardware.conf (or none are). */
    public static boolean isHardwareChanged() throws Exception {
        Properties stored = StartupUtil.getProperties(new File(SyMUtil.getInstallationDir(), HARDWARE_CONF).getPath());
        boolean changed = !currentHardware().equals(stored);
        logger.log(Level.INFO, "Hardware changed since the profile was set: {0}", changed);
        return changed;
    }

    /** Records the current processors and RAM in conf/serverHardware.conf. */
    public static void createOrUpdateServerHardwareConf() throws Exception {
        StartupUtil.storeProperties(currentHardware(), new File(SyMUtil.getInstallationDir(), HARDWARE_CONF).getPath());
    }

    /** The web container's settings, read afresh. */
    public static Properties getWebsettingsProps() throws Exception {
        return WebServerUtil.getWebServerSettings(Boolean.FALSE);
    }

    /** The Java runtime's settings (wrapper.java.maxmemory ...) of conf/wrapper.conf; empty when there is none. */
    public static Properties getJreProps() throws Exception {
        return StartupUtil.getProperties(new File(SyMUtil.getInstallationDir(), JRE_CONF).getPath());
    }
}
