/*
 * Finds the profiles most recently given to one device whose configuration text contains any
 * dynamic variable of the given kind. It hands those profiles and their collections to
 * ProfileAssociateHandler as InstallProfile commands for that device. One query joins
 * RecentProfileForResource to CfgDataToCollection and ConfigData. The result is then walked in
 * memory, per recent profile and then per configuration of its collection. Any failure is logged,
 * not thrown.
 */
package com.me.mdm.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.util.DynamicConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Installs again, on a device whose value of a dynamic variable changed, the profiles whose
 * configurations use a variable of that kind (PHONE_NUMBER: the phone numbers).
 */
public class DynamicValueModifiedHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    /**
     * Only PHONE_NUMBER has variables; any other configIdsType gets an empty list, so no profile
     * matches and nothing is sent.
     */
    private static final Map<String, List<String>> VARIABLES_OF_TYPE = Collections.singletonMap("PHONE_NUMBER",
            Arrays.asList(DynamicConstants.DY_USER_PHONE_NUMBER, DynamicConstants.DY_PHONE_NUMBER_PRIMARY, DynamicConstants.DY_PHONE_NUMBER_SECONDARY));

    /**
     * resourceId picks the device, customerId is passed on to the association handler, and
     * configIdsType selects the variable list from VARIABLES_OF_TYPE.
     */
    public void redistributeProfileToDevice(Long resourceId, Long customerId, String configIdsType) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
            query.addJoin(new Join("RecentProfileForResource", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("RecentProfileForResource", "*"));
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA"));
            query.setCriteria(new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataObject profilesDO = MDMUtil.getPersistence().get(query);
            HashMap<Long, Long> profileCollectionMap = new HashMap<>();
            Iterator rows = profilesDO.getRows("RecentProfileForResource");
            while (rows.hasNext()) {
                Row recent = (Row) rows.next();
                // The fetched object holds the configurations of all the device's collections
                // together, so the rows are filtered again by this profile's COLLECTION_ID.
                Iterator configs = profilesDO.getRows("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), recent.get("COLLECTION_ID"), QueryConstants.EQUAL));
                while (configs.hasNext()) {
                    Row config = profilesDO.getRow("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), ((Row) configs.next()).get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
                    // A configuration whose ConfigData row or text is missing is skipped instead
                    // of failing.
                    String configData = config == null ? null : (String) config.get("CONFIG_DATA");
                    // A plain substring test: the configuration matches if its text contains any
                    // of the variable strings anywhere.
                    if (configData != null && VARIABLES_OF_TYPE.getOrDefault(configIdsType, Collections.emptyList()).stream().anyMatch(configData::contains)) {
                        // Keyed by profile, so a profile matched through several configurations is
                        // stored once; a later put for the same profile replaces the collection
                        // with the one from that row.
                        profileCollectionMap.put((Long) recent.get("PROFILE_ID"), (Long) recent.get("COLLECTION_ID"));
                    }
                }
            }
            // Returning here avoids calling the association handler with an empty map.
            if (profileCollectionMap.isEmpty()) {
                LOGGER.log(Level.INFO, "No profile of {0} uses a {1} variable", new Object[]{resourceId, configIdsType});
                return;
            }
            // The properties give a one-device resource list, the InstallProfile command, the
            // profile-to-collection map and the customer, which associateCollectionForResource
            // reads.
            Properties properties = new Properties();
            properties.put("resourceList", Collections.singletonList(resourceId));
            properties.put("commandName", "InstallProfile");
            properties.put("profileCollectionMap", profileCollectionMap);
            properties.put("customerId", customerId);
            ProfileAssociateHandler.getInstance().associateCollectionForResource(properties);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while redistributing the profiles of " + resourceId, ex);
        }
    }
}
