/*
 * Extends the workspace security form bean's clone step for configurations copied into a different
 * customer. In that case the app group references in the copied MDConfigToApps rows are switched
 * from the source customer's app groups to the target customer's matching ones. The base clone
 * runs first, and the remapping then edits the clone data object in place.
 */
package com.me.mdm.server.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.mdm.config.formbean.CloneGlobalConfigHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class WorkSpaceSecurityFormBeanExtn extends WorkSpaceSecurityFormBean 
{

    /**
     * Builds a map from the source's configured app groups to the clone's counterparts. It then
     * rewrites APP_GROUP_ID on each clone row that belongs to this config's data item. Rows whose
     * group has no entry in the map keep the source ID.
     */
    private void cloneWorkSpaceSecurityApps(Integer configID,DataObject configDOFromDB, DataObject cloneConfigDO)
            throws Exception {
        String cloneTableName = "MDConfigToApps";
        // There is nothing to remap when the clone carries no app rows for this table.
        if (cloneConfigDO.containsTable(cloneTableName)) {
            String appGroupTable = "MdAppGroupDetails";
            String column = "APP_GROUP_ID";
            List configuredApps = CloneGlobalConfigHandler.getInstance().getProfileConfiguredApps(configDOFromDB,
                    appGroupTable, column);
            HashMap<Long, Object> parentChildUVHMap =
                    CloneGlobalConfigHandler.getInstance().getParentChildAppsUVHMap(cloneConfigDO, configuredApps);
                        
            Object configDataItem=CloneGlobalConfigHandler.getInstance().getConfigDataItemId(configID,cloneConfigDO);
            Criteria criteria = new Criteria(Column.getColumn(cloneTableName, "CONFIG_DATA_ITEM_ID"), configDataItem, QueryConstants.EQUAL);
            Iterator<Row> iterator = cloneConfigDO.getRows(cloneTableName, criteria);
            while(iterator.hasNext()) {
                Row appDetailsRow = iterator.next();
                Long parentAppGroupId = (Long) appDetailsRow.get("APP_GROUP_ID");
                Object childAppGroupId = parentChildUVHMap.get(parentAppGroupId);
                if (childAppGroupId != null) {
                    appDetailsRow.set("APP_GROUP_ID", childAppGroupId);
                    cloneConfigDO.updateRow(appDetailsRow);
                }
                
            }
        }
    }
    
    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException{
        super.cloneConfigDO(configID, configDOFromDB, cloneConfigDO);
        Long parentCustomerId = CloneGlobalConfigHandler.getInstance().getCustomerId(configDOFromDB);
        Long childCustomerId = CloneGlobalConfigHandler.getInstance().getCustomerId(cloneConfigDO);
        // Within one customer the app group IDs are shared, so remapping is only needed across
        // customers. A failure is logged, and the unmapped clone produced by the base class is
        // kept.
        if (!parentCustomerId.equals(childCustomerId)) {
            try {
                cloneWorkSpaceSecurityApps(configID, configDOFromDB, cloneConfigDO);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in cloneConfigDO of WorkSpaceSecurityFormBeanExtn", ex);
            }
        }
    }  
    
    
}
