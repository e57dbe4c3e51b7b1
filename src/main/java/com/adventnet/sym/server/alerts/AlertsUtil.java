/*
 * Stores alerts raised by the server and the alert settings of a collection or task. addAlert
 * writes one Alerts row stamped with the current time and returns its generated id. The settings
 * methods all look rows up through settingCriteria, so a setting is keyed by its param id and name
 * pair, and addOrUpdateAlertSettings reuses the first matching row so that saving again edits the
 * setting instead of adding a second one. addAlert and removeAlertSettings log and swallow
 * failures, while the other settings methods pass exceptions to the caller.
 */
package com.adventnet.sym.server.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DBUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Alerts raised by the server (Alerts), and the alert settings of a collection or task
 * (AlertSettings by ALERT_PARAM_ID and ALERT_NAME: how often, for how many days, to which mail
 * addresses).
 */
public class AlertsUtil {
    private static Logger logger = Logger.getLogger(AlertsUtil.class.getName());
    private static AlertsUtil alertsUtil = null;

    /**
     * Creates the shared instance on first use; synchronized so that two first callers can't each
     * build one.
     */
    public static synchronized AlertsUtil getInstance() {
        if (alertsUtil == null) {
            alertsUtil = new AlertsUtil();
        }
        return alertsUtil;
    }

    public Long addAlert(Long alertType, String remarks, Object remarksArgs) {
        // The alert is linked to no resource and no task.
        return addAlert(alertType, remarks, remarksArgs, null, null);
    }

    /** Raises the alert and returns its id; null when it could not be stored. */
    public Long addAlert(Long alertType, String remarks, Object remarksArgs, Long resourceId, Long taskId) {
        try {
            Row row = new Row("Alerts");
            row.set("ALERT_TYPE", alertType);
            row.set("REMARKS", remarks);
            // The arguments are stored as their String.valueOf text; null is kept as null instead
            // of becoming the text "null".
            row.set("REMARKS_ARGS", remarksArgs == null ? null : String.valueOf(remarksArgs));
            row.set("RESOURCE_ID", resourceId);
            row.set("TASK_ID", taskId);
            row.set("ALERT_TIME", System.currentTimeMillis());
            WritableDataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            // Reads ALERT_ID from the DataObject that the add returns.
            return (Long) DataAccess.add(dataObject).getFirstValue("Alerts", "ALERT_ID");
        } catch (Exception ex) {
            // Any failure, a failed cast included, is logged and gives a null id.
            logger.log(Level.WARNING, "Exception while adding alert " + alertType, ex);
            return null;
        }
    }

    private static Criteria settingCriteria(Long paramId, String alertName) {
        return new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), paramId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AlertSettings", "ALERT_NAME"), alertName, QueryConstants.EQUAL));
    }

    public void addOrUpdateAlertSettings(long paramId, String alertName, int alertDuration, int emailEnabledDays, String email) throws Exception {
        DataObject dataObject = DataAccess.get("AlertSettings", settingCriteria(paramId, alertName));
        // When several rows share the pair, only the first one is edited.
        Row row = dataObject.isEmpty() ? new Row("AlertSettings") : dataObject.getFirstRow("AlertSettings");
        row.set("ALERT_PARAM_ID", paramId);
        row.set("ALERT_NAME", alertName);
        row.set("ALERT_DURATION", alertDuration);
        row.set("EMAIL_ENABLED_DAYS", emailEnabledDays);
        row.set("EMAIL_ADDR", email);
        DBUtil.addOrUpdateRow(dataObject, row);
    }

    public void deleteAlert(String alertName, long paramId) throws Exception {
        // Deletes every AlertSettings row that matches the pair, not only the first.
        DataAccess.delete(settingCriteria(paramId, alertName));
    }

    public void removeAlertSettings(Long paramId, String alertName) {
        try {
            // deleteAlert takes the name first, the reverse of this method's order.
            deleteAlert(alertName, paramId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while removing alert " + alertName, ex);
        }
    }

    /** How often (ALERT_DURATION) the alert is sent, 0 when it is not set. */
    public int getAlertDurTime(Long paramId, String alertName) throws Exception {
        DataObject dataObject = DataAccess.get("AlertSettings", settingCriteria(paramId, alertName));
        // The value is cast to Integer, so the stored duration has to come back as an int.
        Object duration = dataObject.isEmpty() ? null : dataObject.getFirstValue("AlertSettings", "ALERT_DURATION");
        return duration == null ? 0 : (Integer) duration;
    }

    public String getAlertEmailAddress(String alertName, Long paramId) throws Exception {
        DataObject dataObject = DataAccess.get("AlertSettings", settingCriteria(paramId, alertName));
        // Gives null both when no setting matches and when its address is empty.
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("AlertSettings", "EMAIL_ADDR");
    }
}
