/*
 * Builds the integration tracker's JSON for the log analyzer from the server settings stored under
 * SIEMConstants.LOG360. It puts isEnabled first, then the data transfer interval only when
 * enabled, both as strings. Any failure is logged, and whatever was put before it is returned.
 */
package com.me.dc.integration.core.siem.dccore.metracking;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.siem.fw.SIEMConstants;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Usage summary of the event log analyzer (ELA) integration for the integration tracker: whether
 * it is enabled and how often data is sent.
 */
public class MEDCSIEMImpl {

    private static final Logger LOGGER = Logger.getLogger("SIEMIntegration");

    public static JSONObject getTrackerProperties() {
        JSONObject details = new JSONObject();
        try {
            Properties serverProps = SolutionUtil.getInstance().getServerSettings(SIEMConstants.LOG360);
            // IS_ENABLED counts only when it is stored as Boolean true, so a String "true" or
            // missing settings give false.
            boolean isEnabled = serverProps != null && Boolean.TRUE.equals(serverProps.get("IS_ENABLED"));
            details.put("isEnabled", String.valueOf(isEnabled));
            if (isEnabled) {
                details.put(SIEMConstants.DATA_TRANSFER_INTERVAL_PROP, String.valueOf(SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.DATA_TRANSFER_INTERVAL)));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while collecting the ELA usage", e);
        }
        return details;
    }
}
