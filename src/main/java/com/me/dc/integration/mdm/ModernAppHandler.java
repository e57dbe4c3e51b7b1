/*
 * Upserts the single ModernAppStatus row of a computer and enrollment type: it reads the row by
 * both keys, fills it from the props and the current time, and either adds it or updates it.
 */
package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The status of the modern management (MDM) app on a computer, per enrollment type (12 Mac, 31
 * Windows): ModernAppStatus, one row per computer and enrollment type.
 */
public class ModernAppHandler {
    private static Logger logger = Logger.getLogger("MDMModernMgmtLogger");

    /** Props: RESOURCE_ID, ENROLLMENT_TYPE, STATUS and, for a failure, ERROR_CODE. */
    public void addOrUpdateModernAppStatus(Properties modernAppProps) {
        try {
            // The props hold typed values, read with get rather than getProperty; a resource id
            // that is not a Long throws and ends in the log below.
            Long resourceId = (Long) modernAppProps.get("RESOURCE_ID");
            Integer enrollmentType = (Integer) modernAppProps.get("ENROLLMENT_TYPE");
            Criteria criteria = new Criteria(Column.getColumn("ModernAppStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ModernAppStatus", "ENROLLMENT_TYPE"), enrollmentType, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("ModernAppStatus", criteria);
            boolean isNew = dataObject.isEmpty();
            Row row = isNew ? new Row("ModernAppStatus") : dataObject.getFirstRow("ModernAppStatus");
            row.set("RESOURCE_ID", resourceId);
            row.set("ENROLLMENT_TYPE", enrollmentType);
            row.set("STATUS", modernAppProps.get("STATUS"));
            // Written as whatever the props hold, so it is null when the props have no ERROR_CODE.
            row.set("ERROR_CODE", modernAppProps.get("ERROR_CODE"));
            row.set("UPDATED_TIME", System.currentTimeMillis());
            if (isNew) {
                dataObject.addRow(row);
                DataAccess.add(dataObject);
            } else {
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception e) {
            // Failures are logged with the props and not rethrown, so the caller never learns that
            // the status was not stored.
            logger.log(Level.WARNING, "Exception while updating the modern app status " + modernAppProps, e);
        }
    }
}
