/*
 * Guards bulk operations on configuration collections. Each public isMultiple check reads ids from
 * a request body map, queries the database, and either returns true or throws the exception built
 * by denied(), so callers use these checks as assertions. Template ids are first turned into
 * collection ids through SingleConfigUtil, and the checks share the helpers ids, customerOf and
 * count. The instance methods decide template deletion and load a collection's details or schedule
 * task, and clearLogs deletes its status log.
 */
package com.me.dc.configuration.api.v1.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigService;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Response;

/**
 * Access checks on collections and templates named in a request ("collectionIds", "templateIds"):
 * they must belong to the request's customer (X-Customer), be within the technician's scope (made by
 * him unless he manages all computers) and his role must allow configurations. A failed check throws.
 * Also the deployment log of a collection (CollectionStatusLog) and its schedule (TaskToCollection).
 */
public class ConfigurationUtil {

    private static final Logger LOGGER = Logger.getLogger("ConfigurationLogger");
    private static ConfigurationUtil instance = null;

    public static synchronized ConfigurationUtil getInstance() {
        if (instance == null) {
            instance = new ConfigurationUtil();
        }
        return instance;
    }

    /**
     * Accepts only a List under the key; numbers and numeric strings both convert through
     * String.valueOf, so [5, "6"] gives [5, 6], while a non-numeric entry throws
     * NumberFormatException. A missing map, key or non-list value gives an empty list.
     */
    private static List<Long> ids(Map map, String key) {
        List<Long> ids = new ArrayList<>();
        Object value = map == null ? null : map.get(key);
        if (value instanceof List) {
            for (Object id : (List) value) {
                ids.add(Long.valueOf(String.valueOf(id)));
            }
        }
        return ids;
    }

    /**
     * A missing property or "all" in any case yields null, which turns the customer check off.
     */
    private static Long customerOf(ContainerRequestContext requestContext) {
        String customer = (String) requestContext.getProperty("X-Customer");
        return customer == null || customer.equalsIgnoreCase("all") ? null : Long.valueOf(customer);
    }

    private static DCAPIException denied() {
        return new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
    }

    /**
     * Counts matching rows; any persistence failure is rethrown as an unchecked DCAPIException
     * with the internal error code instead of being read as zero.
     */
    private static int count(String table, Criteria criteria) {
        try {
            return DataAccess.get(table, criteria).size(table);
        } catch (Exception e) {
            throw new DCAPIException(e, DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    /**
     * Passes only if every id has a relation row to the customer: ids [7, 8] with one matching row
     * give 1 against 2 and fail. A repeated id, as in [7, 7], also fails because it matches one
     * row. No customer or no ids passes without a query.
     */
    private static boolean relatedToCustomer(List<Long> collectionIds, Long customerId) {
        if (customerId == null || collectionIds.isEmpty()) {
            return true;
        }
        Criteria crit = new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        return count("CollnToCustomerRel", crit) == collectionIds.size();
    }

    public static boolean isMultipleCollectionsRelToCustomer(Map collectionIdMap, ContainerRequestContext requestContext) {
        if (!relatedToCustomer(ids(collectionIdMap, "collectionIds"), customerOf(requestContext))) {
            throw denied();
        }
        return true;
    }

    public static boolean isMultipleTemplatesRelToCustomer(Map templateMap, ContainerRequestContext requestContext) {
        // A template with no CollectionTemplate row maps to -1 here and is then checked like any
        // other collection id; repeated template ids collapse into one map entry.
        List<Long> collectionIds = new ArrayList<>(SingleConfigUtil.getInstance().getCollectionIds(ids(templateMap, "templateIds")).values());
        if (!relatedToCustomer(collectionIds, customerOf(requestContext))) {
            throw denied();
        }
        return true;
    }

    public static boolean isMultipleCollectionAccesibleToTechScope(Map collectionIdMap, DCUser user) {
        // Administrators and users in the All_Managed_Computer role skip the creator check
        // entirely.
        if (user.isAdminUser() || user.isUserInRole("All_Managed_Computer")) {
            return true;
        }
        List<Long> collectionIds = ids(collectionIdMap, "collectionIds");
        if (collectionIds.isEmpty()) {
            return true;
        }
        Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Collection", "CREATED_BY"), user.getLoginID(), QueryConstants.EQUAL));
        // Every listed collection must have been created by this login; one made by someone else
        // lowers the count and the whole request is refused.
        if (count("Collection", crit) != collectionIds.size()) {
            throw denied();
        }
        return true;
    }

    public static boolean isMultipleCollectionAccesibleToTechRole(Map collectionIdMap, DCUser user) {
        // Passes for administrators or holders of Configurations_Write or Configurations_Admin;
        // others get the same unauthorized error as the other checks.
        if (!user.isAdminUser() && !user.isUserInRole("Configurations_Write") && !user.isUserInRole("Configurations_Admin")) {
            throw denied();
        }
        return true;
    }

    /** Templates made by other users may be deleted only by an administrator or once the user confirmed it. */
    public Map checkForTemplateDeletion(HashMap templateMap, DCUser user) {
        Map result = new HashMap();
        // Confirmation counts only when the value is a Boolean true; a string "true" is not
        // accepted.
        boolean confirmed = Boolean.TRUE.equals(templateMap.get("isOtherUserValidation"));
        List<Long> collectionIds = new ArrayList<>(SingleConfigUtil.getInstance().getCollectionIds(ids(templateMap, "templateIds")).values());
        Criteria othersCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Collection", "CREATED_BY"), user.getLoginID(), QueryConstants.NOT_EQUAL));
        // With no templates the count is skipped and deletion is allowed. Otherwise, one template
        // whose collection another login created is enough to require confirmation or
        // administrator rights.
        boolean othersTemplates = !collectionIds.isEmpty() && count("Collection", othersCrit) > 0;
        result.put("canDelete", !othersTemplates || confirmed || user.isAdminUser());
        return result;
    }

    public Hashtable getConfiguredCollection(Long collectionId) {
        return new ConfigService().getCollectionDetails(collectionId, new Hashtable(), null);
    }

    public Long getScheduleTaskIdFromCollectionId(Long collectionId) {
        try {
            DataObject taskDO = DataAccess.get("TaskToCollection", new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            // Returns null both when no task row exists and when reading fails; with several rows
            // the first row's TASK_ID is returned.
            return taskDO.isEmpty() ? null : (Long) taskDO.getFirstRow("TaskToCollection").get("TASK_ID");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the task of collection " + collectionId, e);
            return null;
        }
    }

    /** Drops the collection's deployment log, e.g. when it is modified and deployed anew. */
    public static void clearLogs(Long collectionId) {
        try {
            // Failures are logged and swallowed, so callers continue even when old log rows
            // remain.
            DataAccess.delete(new Criteria(Column.getColumn("CollectionStatusLog", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while clearing the log of collection " + collectionId, e);
        }
    }
}
