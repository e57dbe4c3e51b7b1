/*
 * Looks up, renames, deletes and updates DCFiles rows through SyMUtil's persistence. Each method
 * builds on fileCriteria, which matches by FILE_ID. Lookups return the stored FILE_SYSTEM_LOCATION
 * or the raw DataObject, and deleteFile removes the file on disk before its row. modifyDbUpdate is
 * a generic one-column update on any table.
 */
package com.me.ems.framework.common.api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Files uploaded through the REST APIs (DCFiles: id, module, customer, name, location, size).
 */
public class FileAccess {
    private static final Logger LOGGER = Logger.getLogger(FileAccess.class.getName());

    private static Criteria fileCriteria(Long fileId) {
        return new Criteria(Column.getColumn("DCFiles", "FILE_ID"), fileId, QueryConstants.EQUAL);
    }

    /** Where the file lies; null when the id is unknown. */
    public static String getFilePath(Long fileId) throws Exception {
        // Matches by id only, with no customer or module check.
        DataObject dobj = SyMUtil.getPersistence().get("DCFiles", fileCriteria(fileId));
        return dobj.isEmpty() ? null : (String) dobj.getFirstRow("DCFiles").get("FILE_SYSTEM_LOCATION");
    }

    /** Where the customer's file of the module lies; null when there is none. */
    public String getFilePath(Long fileId, Long customerId, String moduleName) throws com.adventnet.persistence.DataAccessException {
        // The id, customer and module must all match. A file of another customer or module gives
        // null, just as an unknown id does.
        Criteria criteria = fileCriteria(fileId)
                .and(new Criteria(Column.getColumn("DCFiles", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DCFiles", "MODULE_NAME"), moduleName, QueryConstants.EQUAL));
        DataObject dobj = SyMUtil.getPersistence().get("DCFiles", criteria);
        return dobj.isEmpty() ? null : (String) dobj.getFirstRow("DCFiles").get("FILE_SYSTEM_LOCATION");
    }

    public DataObject getFileDetailsDOWithoutCustomerID(Long fileId, String moduleName) throws Exception {
        // The DataObject is returned as it is and is empty when nothing matches. Callers must
        // check isEmpty.
        return SyMUtil.getPersistence().get("DCFiles", fileCriteria(fileId)
                .and(new Criteria(Column.getColumn("DCFiles", "MODULE_NAME"), moduleName, QueryConstants.EQUAL)));
    }

    public void updateFilePathAndName(Long fileId, String filePath, String fileName) throws Exception {
        // One update sets both columns together. If no row has the id, nothing changes and no
        // error is raised.
        UpdateQueryImpl query = new UpdateQueryImpl("DCFiles");
        query.setUpdateColumn("FILE_SYSTEM_LOCATION", filePath);
        query.setUpdateColumn("FILE_NAME", fileName);
        query.setCriteria(fileCriteria(fileId));
        SyMUtil.getPersistence().update(query);
    }

    /** Deletes the file from the disk and its DCFiles row. */
    public boolean deleteFile(Long fileId) throws Exception {
        DataObject dobj = SyMUtil.getPersistence().get("DCFiles", fileCriteria(fileId));
        if (dobj.isEmpty()) {
            // false means there is no row for the id, and nothing on disk or in the table is
            // touched.
            return false;
        }
        Row row = dobj.getFirstRow("DCFiles");
        String location = (String) row.get("FILE_SYSTEM_LOCATION");
        // A null location or a file already gone skips the disk step. A file that cannot be
        // deleted is only logged and does not stop the row deletion.
        if (location != null && new File(location).exists() && !new File(location).delete()) {
            LOGGER.log(Level.WARNING, "Could not delete file {0}", location);
        }
        // The row is deleted even when the disk delete failed, so true means the row is gone, not
        // that the file is.
        SyMUtil.getPersistence().delete(fileCriteria(fileId));
        return true;
    }

    /** Sets the column of the rows whose criteria column has the value. */
    public static void modifyDbUpdate(String tableName, String columnName, String criteriaColumn, Long criteriaValue, long value) throws com.adventnet.persistence.DataAccessException {
        UpdateQueryImpl query = new UpdateQueryImpl(tableName);
        // Every row whose criteria column equals criteriaValue gets the value. If none match,
        // nothing changes.
        query.setUpdateColumn(columnName, value);
        query.setCriteria(new Criteria(Column.getColumn(tableName, criteriaColumn), criteriaValue, QueryConstants.EQUAL));
        SyMUtil.getPersistence().update(query);
    }
}
