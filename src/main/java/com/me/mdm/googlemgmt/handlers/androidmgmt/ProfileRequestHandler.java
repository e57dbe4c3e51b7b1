/*
 * Builds one new Policy from all configurations of the queued collections and copies its fields
 * into every fetched policy before PolicyHandler.updatePolicy patches them. Each configuration id
 * is loaded by getConfigDO as a DataObject. An empty update mask and Properties go into
 * createPayload and are reused by the later calls, so the mask PolicyHandler gets is whatever
 * createPayload leaves in it. Since newPolicy is built once, all resources receive the same
 * fields.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.googlemgmt.transform.android.AndroidDO2PolicyHandler;
import com.me.mdm.server.config.MDMConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * InstallProfile and RemoveProfile: the configurations of the collections (ConfigData with their
 * items and the rows of each configuration's table) become policy fields through
 * AndroidDO2PolicyHandler, for RemoveProfile their defaults; those fields of each resource's policy
 * are patched, and the result becomes the command status of each resource.
 */
public class ProfileRequestHandler extends ProcessRequestHandler {

	/** The table of each configuration AndroidDO2PolicyHandler turns into policy fields. */
	private static final Map<Integer, String> CONFIG_TABLES = Map.of(185, "AndroidPasscodePolicy", 186, "AndroidRestrictionsPolicy",
			556, "AndroidWifiPolicy", 564, "AndroidVPNPolicy", 568, "AndroidWorkDataSecurityPolicy");

	@Override
	public void processRequest(String queueDataStr) {
		try {
			BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
			// Fills the inherited resourceToPolicyName, policyResponse and commandResponse read at
			// 420-426, so it must come first.
			initializePolicyForResources(queueData);
			List<DataObject> configDOs = new ArrayList<>();
			for (Long collectionId : queueData.getCollectionIds()) {
				for (Object configId : MDMConfigUtil.getConfigIds(collectionId)) {
					// Ids are cast to Integer. An id of another type throws, and at 429 the
					// exception is only logged.
					configDOs.add(getConfigDO((Integer) configId, collectionId));
				}
			}
			Set<String> updateMask = new HashSet<>();
			Properties properties = new Properties();
			AndroidDO2PolicyHandler do2PolicyHandler = new AndroidDO2PolicyHandler();
			// Any command name other than "RemoveProfile" builds the configured values rather than
			// the defaults.
			Policy newPolicy = do2PolicyHandler.createPayload(configDOs, "RemoveProfile".equals(queueData.getCommandName()), updateMask, properties);
			Map<String, Policy> policyIDToPolicy = new HashMap<>();
			for (Long resourceId : commandResponse.getSuccessResourceIds()) {
				String policyId = resourceToPolicyName.get(resourceId);
				// These are the policy objects held by policyResponse, so the copy at 424 changes
				// them in place.
				policyIDToPolicy.put(policyId, policyResponse.getPolicyIDToPolicy().get(policyId));
			}
			// Each DO2PolicyHandler's updatePolicy copies its fields from newPolicy into every map
			// value.
			do2PolicyHandler.updatePolicy(policyIDToPolicy, newPolicy, properties);
			new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(),
					commandResponse.getFailedResourceIds(), policyIDToPolicy, updateMask, queueData.getCustomerID());
			// Runs only if the patch call returns without throwing.
			postDataToCommandProcessor(queueData, null);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in ProfileRequestHandler - {0}", ex);
		}
	}

	/** The configuration of the collection with its items and the rows of its table for those items. */
	private static DataObject getConfigDO(Integer configId, Long collectionId) throws Exception {
		DataObject configDO = MDMConfigUtil.getConfigDataItemDOByCollectionId(configId, collectionId);
		List<Object> itemIds = new ArrayList<>();
		// The item ids select this configuration's rows in its own table.
		for (Iterator rows = configDO.getRows("ConfigDataItem"); rows.hasNext(); ) {
			itemIds.add(((Row) rows.next()).get("CONFIG_DATA_ITEM_ID"));
		}
		// Only the five ids in CONFIG_TABLES get table rows; any other configuration carries just
		// its ConfigData and items. For example, 185 adds AndroidPasscodePolicy rows.
		String table = CONFIG_TABLES.get(configId);
		// With no items, the lookup is skipped rather than run with an empty IN list.
		if (table != null && !itemIds.isEmpty()) {
			for (Iterator rows = DataAccess.get(table, new Criteria(Column.getColumn(table, "CONFIG_DATA_ITEM_ID"), itemIds.toArray(), QueryConstants.IN)).getRows(table); rows.hasNext(); ) {
				// Rows are added under their own table name, where the DO2 handlers look them up
				// with getRow or getRows.
				configDO.addRow((Row) rows.next());
			}
		}
		return configDO;
	}

	@Override
	public Object getQueueDataFromStr(String queueDataStr) throws Exception {
		// A JSON property missing from BaseQueueData makes readValue throw under Jackson's
		// defaults.
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(queueDataStr, BaseQueueData.class);
	}
}
