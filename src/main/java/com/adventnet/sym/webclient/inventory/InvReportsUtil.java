/*
 * Reads inventory data for the reports. One method gathers a computer's processors by joining its
 * hardware components, processor details and hardware names; the other flattens a data object's
 * first rows into a hash keyed by column name. Both are reached through one shared instance
 * created on the first call. The processor lookup turns any failure into a SyMException, while the
 * flattening only logs its failures.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the inventory reports.
 */
public class InvReportsUtil {
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InvReportsUtil invReportsUtil = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized InvReportsUtil getInstance() {
        if (invReportsUtil == null) {
            invReportsUtil = new InvReportsUtil();
        }
        return invReportsUtil;
    }

    /**
     * The processors of the computer: per processor component, its name (InvHW) with its clock
     * speed, family and number of cores (InvProcessor).
     */
    public List getProcessorInfo(Long resourceID) throws SyMException {
        List processors = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            // The INNER join keeps only components that have a processor row.
            query.addJoin(new Join("InvHWComponent", "InvProcessor", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            // The LEFT join still keeps a processor whose HW_ID matches no InvHW row; its info
            // then has no HW_NAME.
            query.addJoin(new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("InvHWComponent", "*"));
            query.addSelectColumn(Column.getColumn("InvProcessor", "*"));
            query.addSelectColumn(Column.getColumn("InvHW", "*"));
            query.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(query);
            // Each processor row is matched back to its component by COMPONENT_ID, and to its
            // hardware by the component's HW_ID, inside the fetched data object rather than by new
            // queries.
            for (Iterator rows = dataObject.getRows("InvProcessor"); rows.hasNext();) {
                Row processor = (Row) rows.next();
                Row component = dataObject.getRow("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"), processor.get("COMPONENT_ID"), QueryConstants.EQUAL));
                Row hardware = dataObject.getRow("InvHW", new Criteria(Column.getColumn("InvHW", "HW_ID"), component.get("HW_ID"), QueryConstants.EQUAL));
                Hashtable info = new Hashtable();
                // Only non-null processor columns are copied, because a Hashtable rejects null
                // values; HW_NAME is added after them.
                for (Object column : processor.getColumns()) {
                    if (processor.get((String) column) != null) {
                        info.put(column, processor.get((String) column));
                    }
                }
                if (hardware != null && hardware.get("HW_NAME") != null) {
                    info.put("HW_NAME", hardware.get("HW_NAME"));
                }
                processors.add(info);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the processors of " + resourceID, e);
            // The failure is logged and wrapped with code 1001, so callers see SyMException
            // whatever went wrong in the query or the matching.
            throw new SyMException(1001, e);
        }
        return processors;
    }

    /**
     * Copies the values of the first row of each table in the data object into the hash, keyed by
     * column name; null values are left out (a Hashtable holds none). The category names the
     * report section the details are for.
     */
    public void getHashFromDO(DataObject dataObject, Hashtable hash, String category) {
        try {
            // Only the first row of each table is copied. A column name shared by two tables keeps
            // the value of the table read last; for example, a RESOURCE_ID in both tables ends up
            // with the second table's value.
            List<String> tables = dataObject.getTableNames();
            for (String table : tables) {
                Iterator rows = dataObject.getRows(table);
                if (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    for (Object column : row.getColumns()) {
                        Object value = row.get((String) column);
                        if (value != null) {
                            hash.put(column, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the hash keeps whatever was copied before the error and
            // the caller is not told.
            logger.log(Level.WARNING, "Exception while reading the " + category + " details", e);
        }
    }
}
