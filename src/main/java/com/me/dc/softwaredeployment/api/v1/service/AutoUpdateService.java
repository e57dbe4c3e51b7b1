/*
 * Two methods act on a customer id passed as a string, which toCustomerId parses before any query.
 * Two others act on the customer that CustomerInfoUtil gives, and listing the candidate software
 * ignores customers. Each AutoUpdateSoftware row ties a patch id to a customer and to the policy
 * that was the default when the row was added. Database failures are logged as SEVERE and rethrown
 * as SW_INTERNAL_ERROR, and writes answer a map whose status is success.
 */
package com.me.dc.softwaredeployment.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * Keeps software up to date on its own: the software of the package templates (SWPackage rows
 * with a PATCH_ID) that a customer turned auto-update on for (AutoUpdateSoftware), each under the
 * default auto-update policy when turned on.
 */
public class AutoUpdateService {
    private Logger swDeployLogger = Logger.getLogger("SWDeploymentLogger");

    /**
     * Every query and the delete on AutoUpdateSoftware in this class start from this criteria, so
     * they only reach rows of the given customer.
     */
    private static Criteria ofCustomer(Long customerId) {
        return new Criteria(Column.getColumn("AutoUpdateSoftware", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
    }

    /**
     * A non-numeric id such as "abc" answers 400, not an internal error. A null id fails the same
     * way, because Long.valueOf(null) throws NumberFormatException.
     */
    private static Long toCustomerId(String customerIDStr) throws DCAPIException {
        try {
            return Long.valueOf(customerIDStr);
        } catch (NumberFormatException e) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "ems.rest.api.invalid_input");
        }
    }

    /** The template software that auto-update can be turned on for: patch id and name. */
    public Map autoUpdateListNames() throws DCAPIException {
        List<Map> software = new ArrayList<Map>();
        try {
            // A criteria of PATCH_ID not equal to null selects only the template packages.
            Criteria templates = new Criteria(Column.getColumn("SWPackage", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
            List<Object> patchIds = new ArrayList<Object>();
            for (Iterator it = DataAccess.get("SWPackage", templates).getRows("SWPackage"); it.hasNext();) {
                Row row = (Row) it.next();
                // Several packages can share a patch id. The first row seen gives the name, and
                // later rows with that id are skipped.
                if (!patchIds.contains(row.get("PATCH_ID"))) {
                    patchIds.add(row.get("PATCH_ID"));
                    Map<String, Object> entry = new HashMap<String, Object>();
                    entry.put("patchId", row.get("PATCH_ID"));
                    entry.put("softwareName", row.get("SOFTWARE_NAME"));
                    software.add(entry);
                }
            }
        } catch (Exception e) {
            swDeployLogger.log(Level.SEVERE, "Exception while listing the software for auto-update", e);
            throw new DCAPIException(e, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("softwareList", software);
        return result;
    }

    /** Turns auto-update on for the given patch ids of the customer, under the default policy. */
    public Map autoUpdateAdd(ArrayList softwareIds, String userName, String customerIDStr, Long userId) throws DCAPIException {
        Long customerId = toCustomerId(customerIDStr);
        try {
            // The default policy is read once, before the loop, and every new row gets it. A later
            // change of default does not move rows that already exist.
            Object defaultPolicyId = DataAccess.get("AutoUpdatePolicy", new Criteria(Column.getColumn("AutoUpdatePolicy", "IS_DEFAULT"), true, QueryConstants.EQUAL)).getFirstValue("AutoUpdatePolicy", "POLICY_ID");
            // Holds the customer's already-enabled patch ids, and the loop adds each new id to it.
            // So an id repeated in the request, such as [5, 5], gives only one row.
            List enabled = DBUtil.getColumnValuesAsList(DataAccess.get("AutoUpdateSoftware", ofCustomer(customerId)).getRows("AutoUpdateSoftware"), "PATCH_ID");
            DataObject softwareDO = new WritableDataObject();
            for (Object softwareId : softwareIds) {
                // Ids may arrive as numbers or strings, and String.valueOf accepts both. A
                // non-numeric id throws NumberFormatException inside the try, so it answers an
                // internal error rather than 400.
                Long patchId = Long.valueOf(String.valueOf(softwareId));
                if (!enabled.contains(patchId)) {
                    enabled.add(patchId);
                    Row row = new Row("AutoUpdateSoftware");
                    row.set("PATCH_ID", patchId);
                    row.set("CUSTOMER_ID", customerId);
                    row.set("POLICY_ID", defaultPolicyId);
                    row.set("ENABLED_BY", userId);
                    row.set("ENABLED_TIME", System.currentTimeMillis());
                    softwareDO.addRow(row);
                }
            }
            // All new rows are added in one call. If every id was already enabled, the object has
            // no rows.
            DataAccess.add(softwareDO);
            swDeployLogger.log(Level.INFO, "Auto-update turned on for {0} by {1}", new Object[]{softwareIds, userName});
        } catch (Exception e) {
            swDeployLogger.log(Level.SEVERE, "Exception while turning auto-update on for " + softwareIds, e);
            throw new DCAPIException(e, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", "success");
        return result;
    }

    /** Turns auto-update off for the patch ids under "softwareIds" of the customer. */
    public Map disableAutoUpdate(Map softwareIds, String userName, String customerIDStr) throws DCAPIException {
        Long customerId = toCustomerId(customerIDStr);
        // The ids are read from the "softwareIds" key of the request map. A missing or empty list
        // answers 400 before anything is deleted.
        List ids = (List) softwareIds.get("softwareIds");
        if (ids == null || ids.isEmpty()) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "ems.rest.api.invalid_input");
        }
        List<Long> patchIds = new ArrayList<Long>();
        for (Object id : ids) {
            // These ids are parsed outside the try, so a non-numeric id throws
            // NumberFormatException as is, not wrapped in a DCAPIException.
            patchIds.add(Long.valueOf(String.valueOf(id)));
        }
        try {
            // A single delete removes this customer's rows whose patch id is in the list. Ids that
            // were not enabled match nothing and cause no error.
            DataAccess.delete("AutoUpdateSoftware", ofCustomer(customerId).and(new Criteria(Column.getColumn("AutoUpdateSoftware", "PATCH_ID"), patchIds.toArray(), QueryConstants.IN)));
            swDeployLogger.log(Level.INFO, "Auto-update turned off for {0} by {1}", new Object[]{patchIds, userName});
        } catch (Exception e) {
            swDeployLogger.log(Level.SEVERE, "Exception while turning auto-update off for " + patchIds, e);
            throw new DCAPIException(e, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", "success");
        return result;
    }

    /** Whether the current customer has auto-update on for the patch. */
    public Map checkAutoUpdateEnabled(long patchid) throws DCAPIException {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            Criteria criteria = ofCustomer(CustomerInfoUtil.getInstance().getCustomerId()).and(new Criteria(Column.getColumn("AutoUpdateSoftware", "PATCH_ID"), patchid, QueryConstants.EQUAL));
            // The answer is true when at least one row matches both the customer and the patch.
            result.put("isAutoUpdateEnabled", !DataAccess.get("AutoUpdateSoftware", criteria).isEmpty());
        } catch (Exception e) {
            swDeployLogger.log(Level.SEVERE, "Exception while checking auto-update of " + patchid, e);
            throw new DCAPIException(e, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return result;
    }

    /** The patch ids the current customer has auto-update on for. */
    public Map getAutoUpdateEnabledSWList() throws DCAPIException {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // Reads the PATCH_ID values of the current customer's rows through DBUtil, without any
            // filtering of its own.
            result.put("softwareIds", DBUtil.getColumnValuesAsList(DataAccess.get("AutoUpdateSoftware", ofCustomer(CustomerInfoUtil.getInstance().getCustomerId())).getRows("AutoUpdateSoftware"), "PATCH_ID"));
        } catch (Exception e) {
            swDeployLogger.log(Level.SEVERE, "Exception while listing the software with auto-update on", e);
            throw new DCAPIException(e, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return result;
    }
}
