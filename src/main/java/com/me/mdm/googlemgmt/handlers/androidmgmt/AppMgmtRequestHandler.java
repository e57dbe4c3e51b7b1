/*
 * Turns a queued app command into a change of the "applications" field of each resource's policy.
 * processRequest reads the queue data. The inherited initializePolicyForResources then fills
 * commandResponse, resourceToPolicyName and policyResponse, which every later step reads, so it
 * must run first. Each fetched policy is edited in place and handed to PolicyHandler.updatePolicy
 * with a mask of that one field. One package list, read once, is used for every resource.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.ApplicationPolicy;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * InstallApplication, RemoveApplication and AFW_DEVICE_POLICY_UPDATE: the Android apps of the
 * collections (MdAppToCollection, MdAppDetails) are put into, or for RemoveApplication taken out
 * of, the applications of each resource's policy, installed by force; the patched policies' result
 * becomes the command status of each resource.
 */
public class AppMgmtRequestHandler extends ProcessRequestHandler {

	@Override
	public void processRequest(String queueDataStr) {
		try {
			BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
			initializePolicyForResources(queueData);
			// The list is read once per request, so every resource gets the same packages.
			List<String> packageNames = getPackageNames(queueData.getCollectionIds());
			// Only "RemoveApplication" removes. InstallApplication, AFW_DEVICE_POLICY_UPDATE and
			// any other command name add the packages.
			boolean isRemoval = "RemoveApplication".equals(queueData.getCommandName());
			Map<String, Policy> policyIDToPolicy = new HashMap<>();
			// Only resources whose policy was fetched are edited. Failed ones reach updatePolicy
			// only through the failure maps.
			for (Long resourceId : commandResponse.getSuccessResourceIds()) {
				String policyId = resourceToPolicyName.get(resourceId);
				Policy policy = policyResponse.getPolicyIDToPolicy().get(policyId);
				// A policy without applications gets a new list, which is set back on the policy
				// at 154 so it is not lost.
				List<ApplicationPolicy> applications = policy.getApplications() == null ? new ArrayList<>() : policy.getApplications();
				// Existing entries for these packages are dropped first, so adding them never
				// leaves duplicates. For example, with com.a already listed under another install
				// type and packageNames [com.a], an install ends with one FORCE_INSTALLED com.a
				// and a removal ends with none.
				applications.removeIf(application -> packageNames.contains(application.getPackageName()));
				if (!isRemoval) {
					for (String packageName : packageNames) {
						applications.add(new ApplicationPolicy().setPackageName(packageName).setInstallType("FORCE_INSTALLED"));
					}
				}
				// The edit gives the same result when repeated. Resources sharing a policy name
				// edit the same policy object and leave one map entry with each package once.
				policyIDToPolicy.put(policyId, policy.setApplications(applications));
			}
			// The "applications" mask limits the patch to that field, leaving the rest of each
			// policy as fetched.
			new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(),
					commandResponse.getFailedResourceIds(), policyIDToPolicy, new HashSet<>(Arrays.asList("applications")), queueData.getCustomerID());
			// Reached only after updatePolicy returns. An exception anywhere above skips it, and
			// at 160 the exception is only logged.
			postDataToCommandProcessor(queueData, null);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in AppMgmtRequestHandler - {0}", ex);
		}
	}

	@Override
	public Object getQueueDataFromStr(String queueDataStr) throws Exception {
		// A new ObjectMapper has Jackson's defaults, so a JSON property that BaseQueueData lacks
		// makes readValue throw.
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(queueDataStr, BaseQueueData.class);
	}

	/** The package names of the Android apps of the collections. */
	private List<String> getPackageNames(List<Long> collectionIds) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppToCollection"));
		query.addJoin(new Join("MdAppToCollection", "MdAppDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
		// Platform type 2 is the same value ApplicationReportHandler stores for the apps it adds.
		query.setCriteria(new Criteria(Column.getColumn("MdAppToCollection", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN)
				.and(new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL)));
		query.addSelectColumn(Column.getColumn("MdAppDetails", "APP_ID"));
		query.addSelectColumn(Column.getColumn("MdAppDetails", "IDENTIFIER"));
		DataObject appDO = DataAccess.get(query);
		List<String> packageNames = new ArrayList<>();
		for (Iterator<Row> rows = appDO.getRows("MdAppDetails"); rows.hasNext(); ) {
			String packageName = (String) rows.next().get("IDENTIFIER");
			// An app found through several collections gives its identifier once. For example,
			// collections 1 and 2 both holding com.x give ["com.x"].
			if (!packageNames.contains(packageName)) {
				packageNames.add(packageName);
			}
		}
		return packageNames;
	}
}
