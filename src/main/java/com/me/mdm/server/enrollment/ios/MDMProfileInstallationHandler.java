/*
 * Records one installation status row per enrollment request, creating it on the first call and
 * overwriting it afterwards.
 */
package com.me.mdm.server.enrollment.ios;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Whether the MDM profile of an enrollment request is installed on its device
 * (MdmProfileInstallationStatus, by enrollment request).
 */
public class MDMProfileInstallationHandler {

    private static MDMProfileInstallationHandler mdmProfileInstallationHandler;

    public static MDMProfileInstallationHandler getInstance() {
        if (mdmProfileInstallationHandler == null) {
            mdmProfileInstallationHandler = new MDMProfileInstallationHandler();
        }
        return mdmProfileInstallationHandler;
    }

    public void addOrUpdateProfileInstallationStatus(Long enrollmentRequestId, boolean isProfileInstalled) throws Exception {
        // Fetched by primary key, so the DataObject holds at most the one row of this request.
        DataObject dataObject = MDMUtil.getPersistence().get("MdmProfileInstallationStatus", enrollmentRequestId);
        // An existing row is reused so its other columns keep their values; only a first call
        // starts from a new row.
        Row row = dataObject.isEmpty() ? new Row("MdmProfileInstallationStatus") : dataObject.getRow("MdmProfileInstallationStatus");
        row.set("ENROLLMENT_REQUEST_ID", enrollmentRequestId);
        row.set("IS_PROFILE_INSTALLED", isProfileInstalled);
        // The time is refreshed on every call, even when the installed flag does not change.
        row.set("UPDATED_TIME", System.currentTimeMillis());
        // The same emptiness test decides between add and update, keeping the row choice above and
        // the write consistent.
        if (dataObject.isEmpty()) {
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } else {
            dataObject.updateRow(row);
            MDMUtil.getPersistence().update(dataObject);
        }
    }
}
