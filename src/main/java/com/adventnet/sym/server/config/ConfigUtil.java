/*
 * Lookups about configurations made through DataAccess. Most methods query one table by a key and
 * return a single value, a flag or the fetched DataObject. The single-value lookups give null or
 * false on an empty result. In the visibility check, by contrast, a collection that is not found
 * counts as visible.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Lookups about configurations: their collections, definitions and scripts.
 */
public class ConfigUtil {

    /** The collection of the configuration data, null when none. */
    public static Long getCollectionId(Long configDataId) throws Exception {
        // When several mapping rows match, the first row's COLLECTION_ID is returned.
        DataObject dataObject = DataAccess.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID");
    }

    public static String getCollectionName(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("Collection", "COLLECTION_NAME");
    }

    /** Whether a repair (deployment) window applies to configurations of the definition. */
    public static boolean getRWApplicableStatus(Integer configId) throws Exception {
        DataObject dataObject = DataAccess.get("ConfigDefinition", new Criteria(Column.getColumn("ConfigDefinition", "CONFIG_ID"), configId, QueryConstants.EQUAL));
        // Boolean.TRUE.equals makes a null or missing RW_APPLICABLE read as false.
        return !dataObject.isEmpty() && Boolean.TRUE.equals(dataObject.getFirstValue("ConfigDefinition", "RW_APPLICABLE"));
    }

    /**
     * Another user's configuration is visible when configuration sharing is on
     * (CONFIG_DATA_SHARING) or the user is an administrator; one's own always is.
     */
    public static Boolean isConfigurationVisibleToUser(Long collectionId, Long userId) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // A collection that is not found, or a null userId, also yields true, before any setting
        // or role is checked.
        if (dataObject.isEmpty() || userId == null || userId.equals(dataObject.getFirstValue("Collection", "CREATED_BY"))) {
            return Boolean.TRUE;
        }
        // Boolean.parseBoolean gives false for a null or non-true parameter, so an unset
        // CONFIG_DATA_SHARING falls through to the role check.
        if (Boolean.parseBoolean(SyMUtil.getSyMParameter("CONFIG_DATA_SHARING"))) {
            return Boolean.TRUE;
        }
        Long loginId = DCCoreUserHandler.getLoginIdForUserId(userId);
        // A user with no login id is never treated as an administrator here.
        return loginId != null && DCCoreUserHandler.isUserInAdminRole(loginId);
    }

    /** The scripts of the script repository. */
    public static DataObject getScriptNamesDataObject() throws Exception {
        return DataAccess.get("ScriptRepository", (Criteria) null);
    }

    /** The scripts of the customers (by customer name, as the help desk sends them) with their customer relation rows. */
    public static DataObject fetchCustomerToScriptDetails(String[] customerNames) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptRepository"));
        // Both joins are inner joins. Scripts without a customer relation row are left out, and so
        // are relations to customers missing from CustomerInfo.
        query.addJoin(new Join("ScriptRepository", "ScriptRepoToCustomerRel", new String[]{"SCRIPT_ID"}, new String[]{"SCRIPT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ScriptRepoToCustomerRel", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
        // Only the ScriptRepository and ScriptRepoToCustomerRel columns are selected; CustomerInfo
        // serves only the name filter.
        query.addSelectColumn(Column.getColumn("ScriptRepository", "*"));
        query.addSelectColumn(Column.getColumn("ScriptRepoToCustomerRel", "*"));
        // Names are trimmed before matching, so a padded name such as " north " matches north. A
        // null array gives an empty IN list, and a null element throws NullPointerException.
        String[] names = new String[customerNames == null ? 0 : customerNames.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = customerNames[i].trim();
        }
        query.setCriteria(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), names, QueryConstants.IN));
        return DataAccess.get(query);
    }
}
