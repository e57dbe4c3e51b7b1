/*
 * Keeps remote-control data in database tables through criteria lookups with DataAccess, and
 * derives connection and folder details from ToolsCommonUtil and the server home. Each method that
 * touches the database catches its own exceptions and logs them as warnings, so callers get a
 * quiet default instead: nothing stored, a partial or empty map, or -1. The shared instance keeps
 * no state between calls.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remote-control (RDS) settings and data: computers excluded from the prompt for the user's
 * consent (RDSExcludeComputers), each technician's viewer settings per customer
 * (RCSettingsTechMapping), the status labels (RDSStatusDefn), screen-recording folders and the
 * gateway the remote-control connection goes through.
 */
public class RDSUtil {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    private static RDSUtil rdsUtil = null;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static RDSUtil getInstance() {
        if (rdsUtil == null) {
            rdsUtil = new RDSUtil();
        }
        return rdsUtil;
    }

    /**
     * Inserts a row only when the computer has none yet, so a second call adds nothing, and an
     * existing row is left as it is.
     */
    public void addOrUpdateRDSExclueComputer(Long resourceId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("RDSExcludeComputers", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject excludeDO = DataAccess.get("RDSExcludeComputers", criteria);
            if (excludeDO.isEmpty()) {
                Row row = new Row("RDSExcludeComputers");
                row.set("RESOURCE_ID", resourceId);
                excludeDO.addRow(row);
                DataAccess.add(excludeDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while excluding computer " + resourceId, e);
        }
    }

    /**
     * Removes every exclusion row of the computer that matches the RESOURCE_ID criteria.
     */
    public void deleteRDSExcludeComputer(Long resourceId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("RDSExcludeComputers", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataAccess.delete("RDSExcludeComputers", criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while removing excluded computer " + resourceId, e);
        }
    }

    /**
     * Both status getters pass straight through to ToolsCommonUtil, and the non-secure one maps to
     * its Insecure method.
     */
    public int getGatewaySecurePortStatus() {
        return ToolsCommonUtil.getInstance().getGatewaySecurePortStatus();
    }

    public int getGatewayNonSecurePortStatus() {
        return ToolsCommonUtil.getInstance().getGatewayInsecurePortStatus();
    }

    /**
     * How remote-control connections reach the gateway: USE_SSL is 1 when the secure gateway port
     * is configured, with both gateway ports.
     */
    public HashMap getRCConnectionDetailsHash() {
        HashMap connDetails = new HashMap();
        int securePort = ToolsCommonUtil.getInstance().getGatewaySecurePort();
        // Only the secure port decides SSL: a secure port of 8443 gives USE_SSL 1, while 0 or a
        // negative value gives 0 even when the non-secure port is set.
        connDetails.put("USE_SSL", securePort > 0 ? 1 : 0);
        connDetails.put("GATEWAY_SECURE_PORT", securePort);
        connDetails.put("GATEWAY_NONSECURE_PORT", ToolsCommonUtil.getInstance().getGatewayInsecurePort());
        return connDetails;
    }

    /**
     * Reads the whole table with a null criteria and maps each STATUS_ID to its LABEL; on failure
     * the map holds whatever rows were read before the exception, possibly none.
     */
    public HashMap getRemarkStatusMap() {
        HashMap remarkStatusMap = new HashMap();
        try {
            DataObject statusDO = DataAccess.get("RDSStatusDefn", (Criteria) null);
            Iterator rows = statusDO.getRows("RDSStatusDefn");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                remarkStatusMap.put(row.get("STATUS_ID"), row.get("LABEL"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting remote control status labels", e);
        }
        return remarkStatusMap;
    }

    /**
     * Returns -1 when the computer has no Computer row or the lookup throws; a null OS_PLATFORM
     * fails unboxing inside the try and so also yields -1, which therefore stands for unknown.
     */
    public int getOSPlatform(Long resourceId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject computerDO = DataAccess.get("Computer", criteria);
            if (!computerDO.isEmpty()) {
                return (Integer) computerDO.getFirstValue("Computer", "OS_PLATFORM");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting OS platform of " + resourceId, e);
        }
        return -1;
    }

    /**
     * Each customer gets its own folder under the base, ending in a separator; customer 5 gives
     * .../ScreenRecording/5/ where the separator is '/'.
     */
    public String getScreenRecFolderPath(Long customerId) {
        return getScreenRecBaseFolder() + customerId + File.separator;
    }

    /**
     * The temp folders sit in their own subtree under the base, so customer 5 gives
     * .../ScreenRecording/temp/5/.
     */
    public String getScreenRecTempFolderPath(Long customerId) {
        return getScreenRecBaseFolder() + "temp" + File.separator + customerId + File.separator;
    }

    /**
     * Upserts the settings row of the customer and technician: it reuses the first matching row or
     * builds a new one, copies each string property into the column of the same name, then adds or
     * updates. Property keys must therefore be column names of RCSettingsTechMapping, and values
     * are stored as strings.
     */
    public void updateRCSettingsTechMapping(Long customerId, Long techId, Properties settings) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("RCSettingsTechMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RCSettingsTechMapping", "TECH_ID"), techId, QueryConstants.EQUAL));
            DataObject settingsDO = DataAccess.get("RCSettingsTechMapping", criteria);
            // The same isEmpty test is repeated below on this DataObject, which stays empty or
            // non-empty in between, so the add-or-update choice always matches the row picked
            // here.
            Row row = settingsDO.isEmpty() ? new Row("RCSettingsTechMapping") : settingsDO.getFirstRow("RCSettingsTechMapping");
            row.set("CUSTOMER_ID", customerId);
            row.set("TECH_ID", techId);
            for (String key : settings.stringPropertyNames()) {
                row.set(key, settings.getProperty(key));
            }
            if (settingsDO.isEmpty()) {
                settingsDO.addRow(row);
                DataAccess.add(settingsDO);
            } else {
                settingsDO.updateRow(row);
                DataAccess.update(settingsDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating remote control settings of technician " + techId, e);
        }
    }

    /**
     * The base is ScreenRecording under the server home and always ends in a separator, so the
     * folder methods above can append names to it directly.
     */
    public String getScreenRecBaseFolder() {
        return ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "ScreenRecording" + File.separator;
    }
}
