/*
 * Each public method runs inside a try block. A DCAPIException raised on purpose (not found, bad
 * or taken name, deleting the default) passes through internalError unchanged. Any other exception
 * becomes an internal-error DCAPIException, and every method except checkPolicyNameExists logs the
 * failure first. Existence and name checks come before any write, and successful writes answer a
 * small map built by status.
 */
package com.me.dc.softwaredeployment.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.softwaredeployment.api.v1.model.AutoUpdatePolicy;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * Adds, modifies and deletes the auto-update policies of software packages (AutoUpdatePolicy).
 * One policy is the default; software whose policy is deleted falls back to it, and the default
 * itself can't be deleted.
 */
public class AutoUpdatePolicyService {
    /**
     * Uses the same logger name as AutoUpdateService, so both classes write to one log.
     */
    private Logger swDeployLogger = Logger.getLogger("SWDeploymentLogger");

    private static Criteria policy(Long policyId) {
        return new Criteria(Column.getColumn("AutoUpdatePolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL);
    }

    /**
     * Throws a 404 DCAPIException instead of returning null, so modify and changeDefault can call
     * it just to check that the policy exists.
     */
    private Row getPolicyRow(Long policyId) throws Exception {
        Row row = DataAccess.get("AutoUpdatePolicy", policy(policyId)).getRow("AutoUpdatePolicy");
        if (row == null) {
            throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.NOT_FOUND, "dc.sw.autoupdate.policy_not_found");
        }
        return row;
    }

    /**
     * Keeps the status and message of exceptions thrown on purpose, so a 404 from getPolicyRow is
     * not wrapped as SW_INTERNAL_ERROR.
     */
    private static DCAPIException internalError(Exception e) {
        return e instanceof DCAPIException ? (DCAPIException) e : new DCAPIException(e, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    public Map getAutoUpdatePolicyDetails(Long policyId) throws DCAPIException {
        try {
            Row row = getPolicyRow(policyId);
            Map<String, Object> details = new HashMap<String, Object>();
            details.put("policyId", row.get("POLICY_ID"));
            details.put("policyName", row.get("POLICY_NAME"));
            details.put("description", row.get("DESCRIPTION"));
            details.put("isDefault", row.get("IS_DEFAULT"));
            // softwareCount counts the AutoUpdateSoftware rows on this policy for all customers
            // together, since the criteria names no customer.
            details.put("softwareCount", DataAccess.get("AutoUpdateSoftware", new Criteria(Column.getColumn("AutoUpdateSoftware", "POLICY_ID"), policyId, QueryConstants.EQUAL)).size("AutoUpdateSoftware"));
            return details;
        } catch (Exception e) {
            swDeployLogger.log(Level.WARNING, "Exception while reading the auto-update policy " + policyId, e);
            throw internalError(e);
        }
    }

    public Map addAutoUpdatePolicy(AutoUpdatePolicy autoUpdatePolicy, DCUser dcUser) throws DCAPIException {
        try {
            // Passing null as the id means any existing policy with the same trimmed name is a
            // conflict.
            checkName(autoUpdatePolicy, null);
            DataObject policyDO = new WritableDataObject();
            Row row = new Row("AutoUpdatePolicy");
            // The name is stored trimmed, matching the trimmed lookup in getPolicyIdByName. The
            // description is stored as given, null included.
            row.set("POLICY_NAME", autoUpdatePolicy.getPolicyName().trim());
            row.set("DESCRIPTION", autoUpdatePolicy.getDescription());
            // New policies are never the default; only changeDefaultAutoUpdatePolicy sets
            // IS_DEFAULT to true.
            row.set("IS_DEFAULT", false);
            row.set("CREATED_BY", dcUser.getUserID());
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            policyDO.addRow(row);
            policyDO = DataAccess.add(policyDO);
            swDeployLogger.log(Level.INFO, "Auto-update policy {0} added by {1}", new Object[]{autoUpdatePolicy.getPolicyName(), dcUser.getName()});
            // No POLICY_ID is set on the row, so the id in the response is read from the object
            // that DataAccess.add returned.
            return status("policyId", policyDO.getFirstValue("AutoUpdatePolicy", "POLICY_ID"));
        } catch (Exception e) {
            swDeployLogger.log(Level.WARNING, "Exception while adding the auto-update policy", e);
            throw internalError(e);
        }
    }

    public Map modifyAutoUpdatePolicy(AutoUpdatePolicy autoUpdatePolicy, DCUser dcUser) throws DCAPIException {
        try {
            // Checks existence first, so an unknown id answers 404 before the name is checked. The
            // returned row itself is not used.
            getPolicyRow(autoUpdatePolicy.getPolicyId());
            // Passing the policy's own id lets it keep its name. For example, policy 7 named
            // "Weekly" sent back as "Weekly " trims to "Weekly", finds id 7, and is allowed.
            checkName(autoUpdatePolicy, autoUpdatePolicy.getPolicyId());
            UpdateQuery updateQuery = new UpdateQueryImpl("AutoUpdatePolicy");
            updateQuery.setCriteria(policy(autoUpdatePolicy.getPolicyId()));
            updateQuery.setUpdateColumn("POLICY_NAME", autoUpdatePolicy.getPolicyName().trim());
            // The description is written as sent, even when it is null.
            updateQuery.setUpdateColumn("DESCRIPTION", autoUpdatePolicy.getDescription());
            updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
            DataAccess.update(updateQuery);
            swDeployLogger.log(Level.INFO, "Auto-update policy {0} modified by {1}", new Object[]{autoUpdatePolicy.getPolicyId(), dcUser.getName()});
            return status("policyId", autoUpdatePolicy.getPolicyId());
        } catch (Exception e) {
            swDeployLogger.log(Level.WARNING, "Exception while modifying the auto-update policy", e);
            throw internalError(e);
        }
    }

    public Map deleteAutoUpdatePolicyDetails(Long policyId, DCUser dcUser) throws DCAPIException {
        try {
            // Deleting the default answers 400 before anything is changed, and an unknown id
            // answers 404 from getPolicyRow.
            if (Boolean.TRUE.equals(getPolicyRow(policyId).get("IS_DEFAULT"))) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "dc.sw.autoupdate.default_policy_not_deletable");
            }
            Object defaultPolicyId = DataAccess.get("AutoUpdatePolicy", new Criteria(Column.getColumn("AutoUpdatePolicy", "IS_DEFAULT"), true, QueryConstants.EQUAL)).getFirstValue("AutoUpdatePolicy", "POLICY_ID");
            UpdateQuery moveSoftware = new UpdateQueryImpl("AutoUpdateSoftware");
            moveSoftware.setCriteria(new Criteria(Column.getColumn("AutoUpdateSoftware", "POLICY_ID"), policyId, QueryConstants.EQUAL));
            moveSoftware.setUpdateColumn("POLICY_ID", defaultPolicyId);
            // Software on the policy is moved to the default before the policy row is deleted.
            // Because of this order, no AutoUpdateSoftware row is left naming the deleted id.
            DataAccess.update(moveSoftware);
            DataAccess.delete("AutoUpdatePolicy", policy(policyId));
            swDeployLogger.log(Level.INFO, "Auto-update policy {0} deleted by {1}", new Object[]{policyId, dcUser.getName()});
            return status("policyId", policyId);
        } catch (Exception e) {
            swDeployLogger.log(Level.WARNING, "Exception while deleting the auto-update policy " + policyId, e);
            throw internalError(e);
        }
    }

    /**
     * Runs two updates in order: it first clears IS_DEFAULT on every other policy, then sets it on
     * this one. For example, with policy 1 as default, a call with 2 sets 1 to false and then 2 to
     * true. Calling it with the current default writes the same values again.
     */
    public Map changeDefaultAutoUpdatePolicy(Long policyId) throws DCAPIException {
        try {
            getPolicyRow(policyId);
            UpdateQuery clearDefault = new UpdateQueryImpl("AutoUpdatePolicy");
            clearDefault.setCriteria(new Criteria(Column.getColumn("AutoUpdatePolicy", "POLICY_ID"), policyId, QueryConstants.NOT_EQUAL));
            clearDefault.setUpdateColumn("IS_DEFAULT", false);
            DataAccess.update(clearDefault);
            UpdateQuery setDefault = new UpdateQueryImpl("AutoUpdatePolicy");
            setDefault.setCriteria(policy(policyId));
            setDefault.setUpdateColumn("IS_DEFAULT", true);
            DataAccess.update(setDefault);
            return status("policyId", policyId);
        } catch (Exception e) {
            swDeployLogger.log(Level.WARNING, "Exception while changing the default auto-update policy to " + policyId, e);
            throw internalError(e);
        }
    }

    public Map checkPolicyNameExists(String policyName) throws DCAPIException {
        try {
            Map<String, Object> result = new HashMap<String, Object>();
            // A null name answers false without a query. Otherwise the name is looked up the same
            // way checkName does it.
            result.put("isPolicyNameExists", policyName != null && getPolicyIdByName(policyName) != null);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    private Object getPolicyIdByName(String policyName) throws Exception {
        // The name is trimmed before the comparison, so " Weekly" and "Weekly" match. getRow gives
        // one row even if several share the name.
        Criteria nameCriteria = new Criteria(Column.getColumn("AutoUpdatePolicy", "POLICY_NAME"), policyName.trim(), QueryConstants.EQUAL, false);
        Row row = DataAccess.get("AutoUpdatePolicy", nameCriteria).getRow("AutoUpdatePolicy");
        return row == null ? null : row.get("POLICY_ID");
    }

    /** A name is required and may be held by no other policy. */
    private void checkName(AutoUpdatePolicy autoUpdatePolicy, Long policyId) throws Exception {
        String policyName = autoUpdatePolicy.getPolicyName();
        // A name of only spaces counts as missing and answers 400.
        if (policyName == null || policyName.trim().isEmpty()) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "ems.rest.api.invalid_input");
        }
        Object existingId = getPolicyIdByName(policyName);
        // When policyId is null, any match is a conflict and answers 409. On modify, a match with
        // the policy's own id is allowed.
        if (existingId != null && !existingId.equals(policyId)) {
            throw new DCAPIException(Response.Status.CONFLICT, DCAPIErrorCodes.INVALID_DATA, "dc.sw.autoupdate.policy_name_exists");
        }
    }

    /**
     * Every success response carries status "success" plus one key, which in this class is always
     * policyId.
     */
    private static Map status(String key, Object value) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", "success");
        result.put(key, value);
        return result;
    }
}
