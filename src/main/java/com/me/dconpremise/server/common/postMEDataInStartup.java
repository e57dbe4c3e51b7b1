/*
 * Records an abrupt-shutdown event for usage tracking when run as a standalone program. It reads
 * optional proxy settings from medc.conf, builds a METrack tracker with them, creates the customer
 * record once when the marker properties file is absent, and starts the tracker. It then appends
 * the current time to the list of shutdown timestamps in UpdMgrTracker.json, recomputes the total
 * and recent counts, saves the file and sends the same JSON as a tracker record.
 */
package com.me.dconpremise.server.common;

import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.tools.zcutil.METrack;
import com.me.tools.zcutil.ZCUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class postMEDataInStartup {

    /**
     * The logger is named after DCStarter, so these messages go to that class's logger and its
     * handlers.
     */
    private static Logger logger = Logger.getLogger(DCStarter.class.getName());

    /**
     * Read once at class load; if server.home is unset, every path built from it begins with the
     * text "null".
     */
    private static final String SERVER_HOME = System.getProperty("server.home");

    public static void main(String[] args) {

        logger.log(Level.INFO, "into updateAbruptShutDownMETrackerData");

        // Null here means no proxy, and that null is passed straight to METrack.
        Properties proxyProps = getProxyProperties();
        String confDir = SERVER_HOME + File.separator + "conf";
        String libDir = SERVER_HOME + File.separator + "lib";
        METrack meTrack = new METrack(confDir, SERVER_HOME, "mickeylite", null, libDir, true, proxyProps, LicenseProvider.getInstance().getProductName());

        addBaseForm();

        meTrack.start();

        try {
            postAbruptShutDownData();
        }
        catch (SyMException | IOException | ParseException e) {
            logger.log(Level.WARNING, "getting error into postAbruptShutDownData : ", e);
        }
    }

    /**
     * Returns null when the file is missing, when directConnection is not "1", or on an
     * IOException, which is logged.
     */
    private static Properties getProxyProperties() {

        Properties proxyProps = null;
        FileInputStream fis = null;
        try {
            String confFileName = SERVER_HOME + File.separator + "conf" + File.separator + "medc.conf";

            File file = new File(confFileName);
            if (file.exists()) {

                Properties props = new Properties();

                fis = new FileInputStream(confFileName);
                props.load(fis);
                fis.close();

                // Proxy settings are built only when directConnection equals "1"; host, port and
                // username are copied as stored.
                if (props.get("directConnection").equals("1")) {
                    proxyProps = new Properties();
                    proxyProps.put("host", props.get("host"));
                    proxyProps.put("port", props.get("port"));
                    proxyProps.put("username", props.get("username"));
                    // The password is kept Base64-encoded in medc.conf and decoded before use.
                    proxyProps.put("password", decode(props.get("password").toString()));

                }

            }
        }
        catch (IOException ioe) {
            logger.log(Level.WARNING, "Unable to read proxy configuration from medc.conf : ", ioe);
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException ioe) {
                ioe.getMessage();
            }
        }

        return proxyProps;
    }

    /**
     * If the input is not valid Base64, the decoder throws, the exception is swallowed and the
     * input comes back unchanged; decoded bytes use the platform default charset.
     */
    private static String decode(String encodeStr) {
        try {
            encodeStr = new String(Base64.getDecoder().decode(encodeStr));
        }
        catch (Exception e) {
            e.getMessage();
        }
        return encodeStr;
    }

    private static void postAbruptShutDownData() throws SyMException, IOException, ParseException {

        logger.log(Level.INFO, "into postAbruptShutDownData()");

        String updMgrTrackerJSONFile = System.getProperty("server.home") + File.separator + "Patch" + File.separator + "UpdMgrTracker.json";
        JSONObject ppmDetails = FileAccessUtil.secureReadJSON(updMgrTrackerJSONFile);
        long three_months_update_interval = 7884000000L;

        // An empty list is used when the key is missing, so the first run records one timestamp
        // and both counts come out as 1.
        JSONArray abruptShutDownCount_temp = (ppmDetails.containsKey("abruptShutDownCount_temp")) ? (JSONArray) ppmDetails.get("abruptShutDownCount_temp") : new JSONArray();
        // The new timestamp is appended before counting, so it always counts itself in the recent
        // total.
        abruptShutDownCount_temp.add(System.currentTimeMillis());

        // Counted afresh on each run from the stored entries.
        int abruptShutDownCount_last3m = 0;
        // last_val is the timestamp just appended. Each entry at most 91.25 days older than it
        // counts. For example, entries 100 and 10 days old plus the new one give 2.
        long last_val = (Long) abruptShutDownCount_temp.get(abruptShutDownCount_temp.size() - 1);
        for (int i = abruptShutDownCount_temp.size() - 1; i >= 0; i--) {
            if (last_val - (Long) abruptShutDownCount_temp.get(i) <= three_months_update_interval) {
                abruptShutDownCount_last3m++;
            }
        }

        // The total is the full list size including this run; this code never trims old
        // timestamps, so the list grows by one entry each run.
        ppmDetails.put("abruptShutDownCount", String.valueOf(abruptShutDownCount_temp.size()));
        ppmDetails.put("abruptShutDownCount_last3M", String.valueOf(abruptShutDownCount_last3m));
        ppmDetails.put("abruptShutDownCount_temp", abruptShutDownCount_temp);

        // The file is saved before sending, so the updated counts stay on disk even if the send
        // fails.
        FileAccessUtil.writeDataInFileInServer(updMgrTrackerJSONFile, ppmDetails.toJSONString());

        Properties trackerProperties = new Properties();
        // The whole JSON, including the raw timestamp list, goes out as the single Other_Details
        // value.
        trackerProperties.put("Other_Details", ppmDetails.toString());

        logger.log(Level.INFO, "trackerProperties = " + trackerProperties);
        METrack.updateRecord(trackerProperties, "inputPPMDetails", new Properties());
    }

    /**
     * Runs only when the marker properties file is missing. On success it stores the returned row
     * ID and saves the customer details to cdet.properties in the tracker's conf directory;
     * otherwise it stores a null row ID.
     */
    private static void addBaseForm() {

        if (!isCreatorPropFileExist()) {
            ZCUtil zcu = new ZCUtil();

            Properties prop = zcu.getCustomerDetails();
            Properties confProp = zcu.getConfValue();
            Properties cusprops = zcu.getNewCustomerDetails(prop);

            String response = (zcu.addRecord(confProp.getProperty("appname"), confProp.getProperty("dataform"), cusprops, null)).toString();
            String addResult = zcu.getTagTextNode(response, "status");
            // Only the presence of a status tag in the response counts as success; its value is
            // not checked.
            if (addResult != null) {
                Properties res = zcu.getDataProp(zcu.getDocument(response));
                zcu.storeCreatorRowId(res.getProperty("ID")); //No I18n
                zcu.storeProperties(prop, METrack.getConfDir() + File.separator + "cdet.properties");
            }
            else {
                zcu.storeCreatorRowId(null);
            }
        }
    }

    private static boolean isCreatorPropFileExist() {
        String probFilePath = SERVER_HOME + File.separator + "conf" + File.separator + "ZohoCreator.properties";
        File propFile = new File(probFilePath);
        if (propFile.exists()) {
            return true;
        }
        return false;
    }
}
