/*
 * Keeps the AndroidConfigToDevicePolicy rows of one configuration id. associateRestrictionConfig
 * adds a row per device for each collection whose configuration list contains that id.
 * dissociateRestrictionConfig deletes the rows of each such collection's applicable devices. Both
 * skip collections whose list lacks the id, and both log exceptions instead of throwing.
 */
package com.me.mdm.server.profiles.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Which collections' configuration of one type (e.g. 186, restrictions) each Android device has,
 * so that its policy is made of all of them (AndroidConfigToDevicePolicy: RESOURCE_ID,
 * COLLECTION_ID, CONFIG_ID, CUSTOMER_ID).
 */
public class AndroidConfigToDevicePolicyHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    /**
     * Every row written, matched or deleted is limited to this id; List.contains compares it by
     * equals, so Integer 186 does not match a list holding Long 186.
     */
    private final Integer configId;

    public AndroidConfigToDevicePolicyHandler(Integer configId, Long customerId) {
        this.configId = configId;
    }

    /** Each collection holding the configuration now applies it to each device. */
    public void associateRestrictionConfig(List resourceList, Map<Long, List> collnToConfigIds, Long customerId) {
        try {
            // New rows are gathered here and written in a single add after the loops.
            DataObject dataObject = new WritableDataObject();
            for (Map.Entry<Long, List> collnConfigs : collnToConfigIds.entrySet()) {
                // Collections with no configuration list, or one without this configuration, add
                // nothing.
                if (collnConfigs.getValue() == null || !collnConfigs.getValue().contains(configId)) {
                    continue;
                }
                for (Object resourceId : resourceList) {
                    // A row is added only when none exists for this collection, device and
                    // configuration, so repeated calls do not duplicate rows; 2 collections and 3
                    // devices mean 6 lookups and at most 6 new rows.
                    if (MDMUtil.getPersistence().get("AndroidConfigToDevicePolicy", criteria(collnConfigs.getKey(), (Long) resourceId)).isEmpty()) {
                        Row row = new Row("AndroidConfigToDevicePolicy");
                        row.set("RESOURCE_ID", resourceId);
                        row.set("COLLECTION_ID", collnConfigs.getKey());
                        row.set("CONFIG_ID", configId);
                        row.set("CUSTOMER_ID", customerId);
                        dataObject.addRow(row);
                    }
                }
            }
            // No write is made when every pair already had a row.
            if (!dataObject.isEmpty()) {
                MDMUtil.getPersistence().add(dataObject);
            }
        } catch (Exception ex) {
            // The cast to Long or a failing lookup lands here before the add runs, so then no rows
            // of this call are written.
            LOGGER.log(Level.SEVERE, "Exception while associating configuration " + configId + " to " + resourceList, ex);
        }
    }

    /** The collections' configuration no longer applies to their devices. */
    public void dissociateRestrictionConfig(Map<Long, List> collnToConfigIds, Long customerId, Map<Long, List> collectionToApplicableRes) {
        try {
            for (Map.Entry<Long, List> collnConfigs : collnToConfigIds.entrySet()) {
                // The devices come from collectionToApplicableRes; a collection missing there or
                // mapped to an empty list deletes nothing.
                List devices = collectionToApplicableRes.get(collnConfigs.getKey());
                if (collnConfigs.getValue() == null || !collnConfigs.getValue().contains(configId) || devices == null || devices.isEmpty()) {
                    continue;
                }
                // One delete per collection, narrowed by IN to the listed devices, so rows of the
                // collection's other devices stay.
                MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "COLLECTION_ID"), collnConfigs.getKey(), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "CONFIG_ID"), configId, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "RESOURCE_ID"), devices.toArray(), QueryConstants.IN)));
            }
        } catch (Exception ex) {
            // The loop stops at the first exception, so collections after it are not processed.
            LOGGER.log(Level.SEVERE, "Exception while dissociating configuration " + configId, ex);
        }
    }

    /**
     * Matches the one row of a collection, device and this configuration.
     */
    private Criteria criteria(Long collectionId, Long resourceId) {
        return new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "CONFIG_ID"), configId, QueryConstants.EQUAL));
    }
}
