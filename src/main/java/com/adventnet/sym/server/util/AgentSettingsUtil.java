/*
 * Reads a customer's agent settings and protection settings from the database and writes them as
 * properties XML files into that customer's client data folder. Every writer goes through
 * writeSettings. Each generator catches failures for its customer, logs them, and returns without
 * reporting an error. It also reports the server addresses listed in AgentServerIP, read across
 * all customers. All members are static and share no state.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Agent settings of a customer, written as XML files into the customer's client data folder,
 * where the agents fetch them.
 */
public class AgentSettingsUtil {
    private static Logger logger = Logger.getLogger(AgentSettingsUtil.class.getName());

    /** The uninstall one-time-password parameters (the SECRET_KEY, "" when none) of a customer. */
    public static Properties getUninstallOTPParams(Long customerId) throws Exception {
        // The SECRET_KEY entry is seeded first, so the returned properties always contain that
        // key. It is replaced only when the customer's row exists and its key column is non-null.
        Properties otpParams = new Properties();
        otpParams.put("SECRET_KEY", "");
        DataObject dataObject = DataAccess.get("AgentProtectionSettings", new Criteria(Column.getColumn("AgentProtectionSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        if (!dataObject.isEmpty() && dataObject.getFirstValue("AgentProtectionSettings", "SECRET_KEY") != null) {
            otpParams.put("SECRET_KEY", dataObject.getFirstValue("AgentProtectionSettings", "SECRET_KEY"));
        }
        return otpParams;
    }

    /** Writes agent-protection-settings.xml of each customer with the chosen parts of its row. */
    public static void regenerateAgentProtectionSettings(List<Long> customerIds, boolean uninstallRestrict, boolean stopRestrict, boolean secretKey) {
        // The try sits inside the loop, so a failure for one customer is logged and the remaining
        // customers are still written.
        for (Long customerId : customerIds) {
            try {
                DataObject dataObject = DataAccess.get("AgentProtectionSettings", new Criteria(Column.getColumn("AgentProtectionSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                // A customer without a protection row gets no file, and any file already in its
                // folder stays as it was.
                if (dataObject.isEmpty()) {
                    continue;
                }
                Row row = dataObject.getFirstRow("AgentProtectionSettings");
                Properties settings = new Properties();
                // The three flags choose which columns go into the file, and unchosen columns are
                // left out. Example: flags (true, false, true) with uninstall restrict true and a
                // null key write only AGENT_UNINSTALL_RESTRICT=true.
                if (uninstallRestrict) {
                    settings.setProperty("AGENT_UNINSTALL_RESTRICT", String.valueOf(row.get("AGENT_UNINSTALL_RESTRICT")));
                }
                if (stopRestrict) {
                    settings.setProperty("AGENT_STOP_RESTRICT", String.valueOf(row.get("AGENT_STOP_RESTRICT")));
                }
                if (secretKey && row.get("SECRET_KEY") != null) {
                    settings.setProperty("SECRET_KEY", String.valueOf(row.get("SECRET_KEY")));
                }
                writeSettings(customerId, "agent-protection-settings.xml", settings);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while regenerating agent protection settings of customer " + customerId, ex);
            }
        }
    }

    /** Writes agent-settings.xml of the customer from its AgentSettings rows. */
    public static void generateAgentSettingsXMLs(Long customerId) {
        try {
            DataObject dataObject = DataAccess.get("AgentSettings", new Criteria(Column.getColumn("AgentSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            Properties settings = new Properties();
            // Each row adds one PARAM_NAME to PARAM_VALUE entry, with the value turned into text.
            // When two rows share a name, the row read later overwrites the earlier one. A
            // customer with no rows still gets a file, with no entries.
            for (Iterator it = dataObject.getRows("AgentSettings"); it.hasNext();) {
                Row row = (Row) it.next();
                settings.setProperty((String) row.get("PARAM_NAME"), String.valueOf(row.get("PARAM_VALUE")));
            }
            writeSettings(customerId, "agent-settings.xml", settings);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while generating agent settings of customer " + customerId, ex);
        }
    }

    public static boolean isMultipleIPConfigured() throws Exception {
        // Null criteria selects the whole table, so this is true as soon as any address row
        // exists.
        return !DataAccess.get("AgentServerIP", (Criteria) null).isEmpty();
    }

    /** The server addresses that agents may use, as {"ipAddresses": [...]}. */
    public static JSONObject getMultipleIPConfigured() throws Exception {
        JSONArray ipAddresses = new JSONArray();
        DataObject dataObject = DataAccess.get("AgentServerIP", (Criteria) null);
        // Addresses appear in the order the rows come back, one array element per row. An empty
        // table gives {"ipAddresses": []}.
        for (Iterator it = dataObject.getRows("AgentServerIP"); it.hasNext();) {
            ipAddresses.put(((Row) it.next()).get("IP_ADDRESS"));
        }
        return new JSONObject().put("ipAddresses", ipAddresses);
    }

    private static void writeSettings(Long customerId, String fileName, Properties settings) throws Exception {
        // mkdirs creates the folder and any missing parents. FileOutputStream replaces an existing
        // file of that name. The try-with-resources closes the stream even when storeToXML throws,
        // and the exception then passes to the caller.
        File folder = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId));
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            settings.storeToXML(out, null);
        }
    }
}
