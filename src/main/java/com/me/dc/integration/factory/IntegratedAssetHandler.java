/*
 * Fans out asset events to the registered AssetHandlerInterface objects and reads computer
 * inventory rows for them. A single shared instance, created when the class loads, holds the
 * handler set. Register handlers with registerAssetHandler before events arrive, because
 * addToIntegrationQueues and handleAssetDeletion reach only the handlers already in the set. Both
 * dispatch methods catch exceptions per handler, so one failing handler does not stop the rest.
 * getComputerDetailsFromDB and getLoggedOnUser query the persistence layer by resource ID: the
 * first swallows errors and the second passes them to the caller.
 */
package com.me.dc.integration.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.dc.integration.core.handler.AssetHandlerInterface;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegratedAssetHandler {

    private static Logger logger = Logger.getLogger("IntegAssetHandlerLogger");

    /**
     * Cached instance. This field must stay declared above the static block, because static
     * initializers run in text order and a later "= null" would wipe out the instance the block
     * created.
     */
    private static IntegratedAssetHandler integratedAssetHandler = null;
    /**
     * A HashSet keeps the handlers, so registering an object equal to one already present is
     * ignored, and dispatch order is not defined.
     */
    private HashSet<AssetHandlerInterface> assetHandlerClasses = new HashSet<>();

    static {
        // Creates the instance eagerly at class load, so the null check in getInstance normally
        // finds it already set.
        getInstance();
    }

    public static IntegratedAssetHandler getInstance() {
        if (integratedAssetHandler == null) {
            integratedAssetHandler = new IntegratedAssetHandler();
        }
        return integratedAssetHandler;
    }

    private IntegratedAssetHandler() {
        /* singleton; obtain the instance through getInstance() */
    }

    /**
     * A null argument is ignored without logging.
     */
    public void registerAssetHandler(AssetHandlerInterface assetHandlerImpl) {
        if (assetHandlerImpl != null) {
            assetHandlerClasses.add(assetHandlerImpl);
            logger.log(Level.INFO, "IntegratedAssetHandler ::: New Asset Handler registered - {0}", new Object[]{assetHandlerImpl});
        }
    }

    /**
     * Each handler is asked on every call whether sync is enabled, and queueData and
     * additionalParams are passed unchanged only to the handlers that say yes.
     */
    public void addToIntegrationQueues(DCQueueData queueData, Map additionalParams) {
        for (AssetHandlerInterface assetHandler : assetHandlerClasses) {
            try {
                if (assetHandler.isAssetDataSyncEnabled()) {
                    assetHandler.addToQueue(queueData, additionalParams);
                } else {
                    logger.log(Level.INFO, "{0} - Asset Data sync is disabled, Skipping asset data sync", new Object[]{assetHandler});
                }
            } catch (Exception ex) {
                // After logging, the loop goes on with the next handler, and the exception is not
                // rethrown.
                logger.log(Level.SEVERE, "Exception when adding asset data to Queue for handler - {0}", new Object[]{assetHandler});
            }
        }
    }

    /**
     * Every registered handler receives the same event array, whether or not its sync is enabled,
     * unlike addToIntegrationQueues.
     */
    public void handleAssetDeletion(SoMEvent[] somEventArr) {
        for (AssetHandlerInterface assetHandler : assetHandlerClasses) {
            try {
                assetHandler.handleAssetDeletion(somEventArr);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception when handling asset deletion for integration - {0}", new Object[]{assetHandler});
            }
        }
    }

    /**
     * Builds one query on InvComputer filtered by COMPUTER_ID, and InvReportsUtil turns the result
     * into key/value pairs. On any failure it logs and returns whatever was filled so far,
     * possibly an empty map, instead of throwing.
     */
    public java.util.Map getComputerDetailsFromDB(Long resourceID) {
        Hashtable computerHash = new Hashtable();
        try {
            // Resource and InvManufacturer are inner joins, so a computer with no matching row in
            // either yields no data. The left joins let missing agent, extension or OS rows simply
            // leave those columns empty.
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
            // join types: 2 = inner join, 1 = left join
            query.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer", "AgentContact", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("InvComputer", "InvComputerOSRel", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("InvComputerOSRel", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("InvComputer", "MODEL"));
            query.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
            query.addSelectColumn(Column.getColumn("InvComputer", "TOTAL_RAM_MEMORY"));
            query.addSelectColumn(Column.getColumn("InvComputer", "PRIMARY_OWNER_NAME"));
            query.addSelectColumn(Column.getColumn("InvComputer", "ASSET_TAG"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            query.addSelectColumn(Column.getColumn("InvComputerExtn", "COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("InvComputerExtn", "SHIPPING_DATE"));
            query.addSelectColumn(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"));
            query.addSelectColumn(Column.getColumn("InvComputerOSRel", "COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("InvComputerOSRel", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvComputerOSRel", "OS_VERSION"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LOGGED_ON_USERS"));
            // comparator 0 = equal
            Criteria resourceCriteria = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
            // The filter compares COMPUTER_ID with the resource ID, consistent with the join that
            // treats InvComputer.COMPUTER_ID and Resource.RESOURCE_ID as the same key.
            query.setCriteria(resourceCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            InvReportsUtil obj = InvReportsUtil.getInstance();
            obj.getHashFromDO(dataObject, computerHash, "GENERAL");

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in fetching computer details from DB", ex);
        }

        // Copies the Hashtable into a HashMap for the caller.
        return new HashMap(computerHash);
    }

    /**
     * Returns "-" when AgentContact has no row for the resource, and with several rows only the
     * first is read. Persistence errors are thrown to the caller, unlike in
     * getComputerDetailsFromDB.
     */
    public String getLoggedOnUser(Long resourceID) throws Exception {
        String userName = "-";
        Criteria resourceCriteria = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("AgentContact", resourceCriteria);
        if (dataObject.containsTable("AgentContact")) {
            Row row = dataObject.getFirstRow("AgentContact");
            userName = row.getString("LOGGED_ON_USERS");
        }
        return userName;
    }
}
