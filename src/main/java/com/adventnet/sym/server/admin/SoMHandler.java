/*
 * Holds the registered SoM listeners and writes ManagedComputer and CompToDeviceMapping rows.
 * addOrUpdateManagedComputer inserts or updates a computer's row from properties. Only on insert
 * does it pass one SoMEvent through notifyListeners to each listener's computersAdded.
 * changeManagedComputerId re-keys a row by copying it, deleting the old row and adding the copy.
 * The domain reads share getDomainQuery, which joins ManagedDomain to Resource.
 */
package com.adventnet.sym.server.admin;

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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds and changes the managed computers and tells the registered SoM listeners.
 */
public class SoMHandler {
    private static Logger logger = Logger.getLogger(SoMHandler.class.getName());
    private static SoMHandler somHandler = null;
    /**
     * Copy-on-write, so listeners can be added or removed while notifyListeners runs; each pass
     * sees the list as it was when the pass began.
     */
    private final List<SoMListener> somListeners = new CopyOnWriteArrayList<SoMListener>();

    public static synchronized SoMHandler getInstance() {
        if (somHandler == null) {
            somHandler = new SoMHandler();
        }
        return somHandler;
    }

    public void addSoMListener(SoMListener listener) {
        // Registering the same listener twice keeps a single entry, so it is not notified twice.
        if (!somListeners.contains(listener)) {
            somListeners.add(listener);
        }
    }

    public void removeSoMListener(SoMListener listener) {
        somListeners.remove(listener);
    }

    /** Adds the ManagedComputer row of the properties, or updates it; listeners hear of added ones. */
    public void addOrUpdateManagedComputer(Properties mcProps) throws Exception {
        // RESOURCE_ID is required: a missing one throws NullPointerException and a non-numeric one
        // NumberFormatException, both before anything is written.
        Long resourceId = Long.valueOf(mcProps.get("RESOURCE_ID").toString());
        DataObject dataObject = DataAccess.get("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        boolean added = dataObject.isEmpty();
        Row row = added ? new Row("ManagedComputer") : dataObject.getFirstRow("ManagedComputer");
        row.set("RESOURCE_ID", resourceId);
        // Only non-null properties are written, so an update keeps the stored value of every
        // column the properties leave out.
        if (mcProps.get("FULL_NAME") != null) {
            row.set("FULL_NAME", mcProps.get("FULL_NAME"));
        }
        if (mcProps.get("MANAGED_STATUS") != null) {
            row.set("MANAGED_STATUS", Integer.valueOf(mcProps.get("MANAGED_STATUS").toString()));
        }
        if (mcProps.get("INSTALLATION_STATUS") != null) {
            row.set("INSTALLATION_STATUS", Integer.valueOf(mcProps.get("INSTALLATION_STATUS").toString()));
        }
        if (mcProps.get("REMARKS") != null) {
            row.set("REMARKS", mcProps.get("REMARKS"));
        }
        if (added) {
            // ADDED_TIME is set only on a new row: taken from the properties when present,
            // otherwise the current time in milliseconds.
            row.set("ADDED_TIME", mcProps.get("ADDED_TIME") != null ? Long.valueOf(mcProps.get("ADDED_TIME").toString()) : System.currentTimeMillis());
            WritableDataObject newDO = new WritableDataObject();
            newDO.addRow(row);
            DataAccess.add(newDO);
            Long customerId = mcProps.get("CUSTOMER_ID") == null ? null : Long.valueOf(mcProps.get("CUSTOMER_ID").toString());
            // Listeners hear of a computer only after its row is added and never on an update;
            // deleted=false routes the event to computersAdded.
            notifyListeners(new SoMEvent[]{new SoMEvent(resourceId, customerId, mcProps)}, false);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }

    /** Tells the SoM listeners that the computers were added, or deleted. */
    public void notifyListeners(SoMEvent[] events, boolean deleted) {
        for (SoMListener listener : somListeners) {
            // Each listener runs inside its own try, so an exception from one is logged and the
            // remaining listeners are still told.
            try {
                if (deleted) {
                    listener.computersDeleted(events);
                } else {
                    listener.computersAdded(events);
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in SoM listener " + listener, ex);
            }
        }
    }

    /** Moves the ManagedComputer row of one resource id onto another. */
    public void changeManagedComputerId(Long oldResourceId, Long newResourceId) throws Exception {
        // Throws SyMException before anything changes when the old id has no row.
        DataObject dataObject = DataAccess.get("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), oldResourceId, QueryConstants.EQUAL));
        if (dataObject.isEmpty()) {
            throw new SyMException(1002, "No managed computer with resource id " + oldResourceId, null);
        }
        Row oldRow = dataObject.getFirstRow("ManagedComputer");
        Row newRow = new Row("ManagedComputer");
        // Every column of the old row is copied before RESOURCE_ID is replaced, so the moved row
        // keeps its status, times and remarks.
        for (Object column : oldRow.getColumns()) {
            newRow.set((String) column, oldRow.get((String) column));
        }
        newRow.set("RESOURCE_ID", newResourceId);
        // The old row is deleted before the copy is added in a separate call, so if the add
        // throws, the old row is already gone.
        DataAccess.delete(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), oldResourceId, QueryConstants.EQUAL));
        WritableDataObject newDO = new WritableDataObject();
        newDO.addRow(newRow);
        DataAccess.add(newDO);
    }

    public void addOrUpdateCompToDeviceMapping(Long resourceId, String serviceTag, String udid) {
        try {
            DataObject dataObject = DataAccess.get("CompToDeviceMapping", new Criteria(Column.getColumn("CompToDeviceMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // SERVICE_TAG and UDID are written every time, even when null.
            Row row = dataObject.isEmpty() ? new Row("CompToDeviceMapping") : dataObject.getFirstRow("CompToDeviceMapping");
            row.set("RESOURCE_ID", resourceId);
            row.set("SERVICE_TAG", serviceTag);
            row.set("UDID", udid);
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while mapping computer " + resourceId + " to its device", ex);
        }
    }

    /** The ManagedDomain row of the customer's domain as properties; null when it is not managed. */
    public Properties getDomainInfoForCustomer(String domainName, Long customerId) throws Exception {
        // Matches the domain's Resource NAME together with CUSTOMER_ID, so the same domain name
        // under another customer is not returned.
        DataObject dataObject = DataAccess.get(getDomainQuery(new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))));
        if (dataObject.isEmpty()) {
            return null;
        }
        Row row = dataObject.getFirstRow("ManagedDomain");
        Properties domainInfo = new Properties();
        // Null columns are left out because Properties, a Hashtable, rejects null values.
        for (Object column : row.getColumns()) {
            if (row.get((String) column) != null) {
                domainInfo.put(column, row.get((String) column));
            }
        }
        return domainInfo;
    }

    /** Names of the managed Active Directory domains (workgroups left out). */
    public List getRealManagedDomains() throws SyMException {
        List domains = new ArrayList();
        try {
            // Only domains flagged IS_AD_DOMAIN TRUE; any failure is rethrown as SyMException, so
            // callers cannot mistake it for an empty list.
            DataObject dataObject = DataAccess.get(getDomainQuery(new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), Boolean.TRUE, QueryConstants.EQUAL)));
            for (Iterator it = dataObject.getRows("Resource"); it.hasNext();) {
                domains.add(((Row) it.next()).get("NAME"));
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
        return domains;
    }

    /** A branch office is a remote office with a distribution server when it has a master agent. */
    public static boolean isRemoteOfficedBranch(Long branchId) {
        try {
            DataObject dataObject = DataAccess.get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL));
            // An unknown branch, a null HAS_MASTERAGENT and a failed lookup all give false.
            return !dataObject.isEmpty() && Boolean.TRUE.equals(dataObject.getFirstValue("BranchOfficeDetails", "HAS_MASTERAGENT"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking branch office " + branchId, ex);
        }
        return false;
    }

    /**
     * Selects every column of both tables, so callers can read the ManagedDomain row as well as
     * the joined Resource row with the domain NAME.
     */
    private SelectQuery getDomainQuery(Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDomain", "*"));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.setCriteria(criteria);
        return query;
    }
}
