/*
 * Reads and writes DCMArchiveSettings rows through DataAccess, filtering every query by archive
 * module and, in the single-customer methods, also by customer. Both reads convert rows with toMap
 * and log failures instead of throwing, returning an empty or partly filled map, while the write
 * rethrows. Callers fetch a setting, test it with isArchiveEnabled, and save changes with
 * addupdateArchiveSetting.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The audit archive settings (DCMArchiveSettings: CUSTOMER_ID, ARCHIVE_MODULE_ID,
 * IS_ARCHIVE_ENABLED, ARCHIVE_LOCATION), each as a map of its columns.
 */
public class ArchiveDataProvider implements IArchiveDataProvider {

    private static final Logger LOGGER = Logger.getLogger("DCMLogger");
    private static final String TABLE = "DCMArchiveSettings";
    private static final String[] COLUMNS = {"CUSTOMER_ID", "ARCHIVE_MODULE_ID", "IS_ARCHIVE_ENABLED", "ARCHIVE_LOCATION"};
    /**
     * Created on the first getInstance call and returned on later ones; getInstance is
     * synchronized so concurrent first calls build one object.
     */
    private static ArchiveDataProvider instance = null;

    public static synchronized ArchiveDataProvider getInstance() {
        if (instance == null) {
            instance = new ArchiveDataProvider();
        }
        return instance;
    }

    /**
     * Every map gets all four COLUMNS keys even when the row's value is null, so a present key
     * does not mean the column is set.
     */
    private HashMap<String, Object> toMap(Row row) {
        HashMap<String, Object> setting = new HashMap<String, Object>();
        for (String column : COLUMNS) {
            setting.put(column, row.get(column));
        }
        return setting;
    }

    private Criteria moduleCriteria(Integer archiveModuleId) {
        return new Criteria(Column.getColumn(TABLE, "ARCHIVE_MODULE_ID"), archiveModuleId, QueryConstants.EQUAL);
    }

    @Override
    public HashMap<Long, HashMap<String, Object>> getArchiveSettings(Integer archiveModuleId) {
        HashMap<Long, HashMap<String, Object>> settings = new HashMap<Long, HashMap<String, Object>>();
        try {
            Iterator rows = DataAccess.get(TABLE, moduleCriteria(archiveModuleId)).getRows(TABLE);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Keyed by CUSTOMER_ID: if two rows shared a customer for the same module, the one
                // read later would replace the earlier.
                settings.put((Long) row.get("CUSTOMER_ID"), toMap(row));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting the archive settings of module " + archiveModuleId, e);
        }
        return settings;
    }

    @Override
    public HashMap<String, Object> getArchiveSettings(Long customerId, Integer archiveModuleId) {
        try {
            Criteria criteria = moduleCriteria(archiveModuleId).and(new Criteria(Column.getColumn(TABLE, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(TABLE, criteria);
            if (!dataObject.isEmpty()) {
                return toMap(dataObject.getFirstRow(TABLE));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting the archive setting of customer " + customerId, e);
        }
        // An empty map means either no saved setting or a failed read; isArchiveEnabled treats
        // both as disabled.
        return new HashMap<String, Object>();
    }

    @Override
    public boolean isArchiveEnabled(HashMap<String, Object> archiveSetting) {
        // Only a Boolean TRUE counts: a null map, a missing key or a null value all give false.
        return archiveSetting != null && Boolean.TRUE.equals(archiveSetting.get("IS_ARCHIVE_ENABLED"));
    }

    @Override
    public void addupdateArchiveSetting(HashMap<String, Object> archiveMap) {
        try {
            Criteria criteria = moduleCriteria((Integer) archiveMap.get("ARCHIVE_MODULE_ID"))
                    .and(new Criteria(Column.getColumn(TABLE, "CUSTOMER_ID"), archiveMap.get("CUSTOMER_ID"), QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(TABLE, criteria);
            // An existing row for this customer and module is changed in place, otherwise a new
            // row is built; e.g. a map holding only CUSTOMER_ID, ARCHIVE_MODULE_ID and
            // ARCHIVE_LOCATION changes the location and keeps the stored IS_ARCHIVE_ENABLED.
            Row row = dataObject.isEmpty() ? new Row(TABLE) : dataObject.getFirstRow(TABLE);
            for (String column : COLUMNS) {
                if (archiveMap.containsKey(column)) {
                    row.set(column, archiveMap.get(column));
                }
            }
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while saving the archive setting " + archiveMap, e);
            // Unlike the reads, a failed save is rethrown unchecked after logging, so callers
            // learn the setting was not stored.
            throw new RuntimeException("Could not save the archive setting " + archiveMap, e);
        }
    }
}
