package com.me.devicemanagement.framework.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tables of the reporting (BI) integration.
 */
public class ReportBIUtil {
    private static final Logger LOGGER = Logger.getLogger(ReportBIUtil.class.getName());

    public static DataObject getReportBITableDetails(String tableName, Criteria criteria) throws com.adventnet.persistence.DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    /**
     * Deletion records older than the earliest last successful sync of the BI tables are no
     * longer needed: every table has synced past them.
     */
    public static void cleanupReportBIDeletedDataTable(Long lastSuccessfulSyncTime) {
        try {
            Criteria olderCriteria = new Criteria(Column.getColumn("ReportBIDeletedData", "DELETED_TIME"), new Timestamp(lastSuccessfulSyncTime), QueryConstants.LESS_THAN);
            DataAccess.delete("ReportBIDeletedData", olderCriteria);
            LOGGER.log(Level.INFO, "Deleted ReportBI deletion records older than {0}", lastSuccessfulSyncTime);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to clean up ReportBIDeletedData", ex);
        }
    }
}
