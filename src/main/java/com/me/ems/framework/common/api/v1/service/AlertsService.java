/*
 * Reads and writes the alert-history retention setting, stored as the system parameter
 * NO_OF_DAYS_TO_MAINTAIN_ALERTS, and returns each result as a Hashtable keyed for the API layer.
 * An update rejects "0", stores any other non-empty value, then writes a security one-line log
 * entry naming the logged-in user.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.factory.AlertsInterface;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

public class AlertsService implements AlertsInterface {
    private static String sourceClass = AlertsService.class.getName();
    Logger logger = Logger.getLogger(sourceClass);

    public AlertsService() {
    }

    @Override
    public Hashtable getAlertHistoryDuration() throws APIException {
        Hashtable hashtable = new Hashtable();
        // The stored string is returned unparsed, so the caller gets whatever text was last saved.
        String maintainAlertdays = SyMUtil.getSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS");
        hashtable.put("historyDuration", maintainAlertdays);
        return hashtable;
    }

    @Override
    public Hashtable updateAlertHistoryDuration(String historyDuration, HttpServletRequest request) throws APIException {
        Hashtable hashtable = new Hashtable();
        // A value of "0" gives failure and leaves the parameter untouched; "0" is the only input
        // rejected.
        if ("0".equalsIgnoreCase(historyDuration)) {
            hashtable.put("status", "failure");
        } else {
            // Null or empty input skips the write but still falls through to report success.
            if ((historyDuration != null) && !historyDuration.equals("")) {
                SyMUtil.updateSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS", historyDuration);
                // An audit-logging error is caught and logged here, so the parameter stays updated
                // and success is still returned.
                try {
                    String uName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    JSONObject linelogMeta = new JSONObject();
                    linelogMeta.put("REMARK", "Duration for maintaining alerts history has been changed to ".concat(historyDuration).concat(" by ").concat(uName));
                    SecurityOneLineLogger.log("DC_Integration", "DC_Alerts_Viewer", linelogMeta, Level.INFO);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while logging Integration One Line Logger - " + e.getMessage(), e);
                }
            }
            hashtable.put("status", "success");
        }
        return hashtable;
    }

}
