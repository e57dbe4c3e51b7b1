/*
 * getAuditSetting reads the DLPAuditSettings rows of the customer that CustomerInfoUtil returns
 * and turns the first one into an AuditSettingBean; read errors propagate to the caller.
 */
package com.me.smp.dlp.api.v1.service;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.smp.dlp.api.v1.model.AuditSettingBean;

import java.util.Iterator;

/**
 * Settings of the data leak prevention add-on: the current customer's audit settings
 * (DLPAuditSettings; all values null when none are saved).
 */
public class DlpSettingService {

    private static DlpSettingService instance = null;

    public static synchronized DlpSettingService getInstance() {
        if (instance == null) {
            instance = new DlpSettingService();
        }
        return instance;
    }

    public AuditSettingBean getAuditSetting() throws Exception {
        Iterator rows = DBUtil.getRowsFromDB("DLPAuditSettings", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        if (!rows.hasNext()) {
            // An all-null bean, not null, stands for no saved settings, so callers can use its
            // getters without first checking the bean for null.
            return new AuditSettingBean(null, null, null, null);
        }
        // Only the first row is used; any further rows for the same customer are ignored.
        Row row = (Row) rows.next();
        return new AuditSettingBean((Boolean) row.get("IS_AUDIT_REPORT_ENABLED"), (Integer) row.get("DAYS_TO_RETAIN_AUDIT_DATA"), (Boolean) row.get("IS_ARCHIVE_ENABLED"), (Integer) row.get("DAYS_TO_RETAIN_ARCHIVED_FILES"));
    }
}
