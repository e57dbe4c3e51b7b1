/*
 * Reports whether an administrator has configured a custom SMS gateway: any row in
 * CustomSMSSettings counts, and a failed read is logged and counts as not configured.
 */
package com.me.emsalerts.sms.core;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SMS gateway of the alerts that the administrator configured (CustomSMSSettings).
 */
public class CustomSMSProvider {
    private static Logger logger = Logger.getLogger("EMSAlertsLogger");

    public boolean isSMSSettingsConfigured() {
        try {
            // A null criteria reads the whole table.
            DataObject settingsDO = SyMUtil.getPersistence().get("CustomSMSSettings", (com.adventnet.ds.query.Criteria) null);
            return !settingsDO.isEmpty();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the SMS settings", ex);
            return false;
        }
    }
}
