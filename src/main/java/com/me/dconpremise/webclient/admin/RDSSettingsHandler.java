/*
 * Reads and saves the remote-control gateway settings shown to the admin. getPortSettings fills a
 * caller's map, taking ports and use_ssl from RDSUtil's connection details and letting use_ssl in
 * wsSettings.conf override them. saveToolsPortSettings reads the current values through
 * getPortSettings, compares them with the request, and writes only use_ssl back. The result is a
 * Properties answer with responseType, statusMessage and helpMessage.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The remote-control gateway's port settings: its ports, and whether the viewers connect over SSL
 * (use_ssl, kept in the gateway settings wsSettings.conf; 1 by default when a secure port is set).
 * A change takes effect when the server starts again.
 */
public class RDSSettingsHandler {
    private static Logger logger = Logger.getLogger("RDSLogger");
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static RDSSettingsHandler rdsSettingsHandler = null;
    /**
     * responseType values, sent as the strings "2" and "3".
     */
    public static final int RESPONSE_SAVED = 2;
    public static final int RESPONSE_NOT_SAVED = 3;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RDSSettingsHandler getInstance() {
        if (rdsSettingsHandler == null) {
            rdsSettingsHandler = new RDSSettingsHandler();
        }
        return rdsSettingsHandler;
    }

    public void getPortSettings(Map toolsSettings) {
        HashMap connDetails = RDSUtil.getInstance().getRCConnectionDetailsHash();
        toolsSettings.put("secure_port", connDetails.get("GATEWAY_SECURE_PORT"));
        toolsSettings.put("port", connDetails.get("GATEWAY_NONSECURE_PORT"));
        // Connection-detail value, kept when wsSettings.conf has no use_ssl or cannot be read.
        toolsSettings.put("use_ssl", connDetails.get("USE_SSL"));
        try {
            String useSsl = WebServerUtil.getWSSettingsProps().getProperty("use_ssl");
            if (useSsl != null) {
                // Stored as an Integer; a non-numeric value throws NumberFormatException, which is
                // only logged, so the earlier value stays.
                toolsSettings.put("use_ssl", Integer.parseInt(useSsl));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the gateway settings", ex);
        }
    }

    /**
     * Saves use_ssl: responseType 2 with the restart advice when it changed, 3 with the reason
     * when it did not.
     */
    public Properties saveToolsPortSettings(Map toolsSettings, Long customerId, String userName) {
        Properties saveProps = new Properties();
        try {
            Map current = new HashMap();
            getPortSettings(current);
            // Ports in toolsSettings are ignored; customerId and userName are used only in the log
            // line. A missing use_ssl becomes the string "null".
            String useSsl = String.valueOf(toolsSettings.get("use_ssl"));
            // Compared as strings because the current value may be an Integer: request "1" against
            // current 1 gives "1" equals "1", so nothing is written.
            if (useSsl.equals(String.valueOf(current.get("use_ssl")))) {
                saveProps.setProperty("responseType", String.valueOf(RESPONSE_NOT_SAVED));
                saveProps.setProperty("statusMessage", "No changes to be saved");
                saveProps.setProperty("helpMessage", "");
                return saveProps;
            }
            // Checked before anything is written, so an SSL request without a gateway secure port
            // (0 or less) leaves wsSettings.conf untouched. "null" or other non-numbers throw here
            // and end in the not-saved answer.
            if (Integer.parseInt(useSsl) == 1 && ToolsCommonUtil.getInstance().getGatewaySecurePort() <= 0) {
                saveProps.setProperty("responseType", String.valueOf(RESPONSE_NOT_SAVED));
                saveProps.setProperty("statusMessage", I18N.getMsg("dc.rds.settings.no_secure_port", new Object[0]));
                saveProps.setProperty("helpMessage", I18N.getMsg("dc.rds.settings.set_secure_port", new Object[0]));
                return saveProps;
            }
            // Reads the whole settings file and stores it back with one key changed, so its other
            // keys stay as they were.
            Properties wsSettings = WebServerUtil.getWSSettingsProps();
            wsSettings.setProperty("use_ssl", useSsl);
            WebServerUtil.storeWSSettingsProps(wsSettings);
            // Records a restarted status of false; the help message advises a server restart.
            ToolsCommonUtil.getInstance().setServerRestartedStatus(false);
            logger.log(Level.INFO, "Remote control over SSL set to {0} by {1} (customer {2})", new Object[]{useSsl, userName, customerId});
            saveProps.setProperty("responseType", String.valueOf(RESPONSE_SAVED));
            saveProps.setProperty("statusMessage", I18N.getMsg("dc.rds.settings.saved", new Object[0]));
            saveProps.setProperty("helpMessage", I18N.getMsg("dc.rds.settings.restart_server", new Object[0]));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while saving the gateway settings", ex);
            saveProps.setProperty("responseType", String.valueOf(RESPONSE_NOT_SAVED));
            saveProps.setProperty("statusMessage", I18N.getMsg("dc.rds.settings.not_saved", new Object[0]));
            saveProps.setProperty("helpMessage", "");
        }
        return saveProps;
    }
}
