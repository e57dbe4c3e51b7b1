/*
 * Checks configuration targets against a technician's scope. managesAll lets an administrator, or
 * a user in the All_Managed_Computer role, through at once. Otherwise collectIds walks the target
 * structure and gathers every number or numeric string found as a value, and allMapped requires
 * each gathered id to be one of the login's mapped computers or custom groups.
 * validateTargetforTechnicianScope returns the outcome as a boolean, while
 * validateTargetSuggestionScopeForTechnician throws a forbidden error instead.
 */
package com.me.dc.configuration.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.api.v1.service.DCCoreUserService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks of configuration targets. A technician who does not manage all computers may target only
 * the computers (UserResourceMapping) and custom groups (UserCustomGroupMapping) given to him: every
 * id named in the targets must be one of them.
 */
public class TargetUtil {

    /**
     * Present means a non-empty map, or a value whose trimmed text is neither empty nor "{}"; a
     * null map or a missing key gives false.
     */
    public static Boolean validateTarget(HashMap targetData) {
        Object targets = targetData == null ? null : targetData.get("targetData");
        if (targets instanceof Map) {
            return !((Map) targets).isEmpty();
        }
        return targets != null && !String.valueOf(targets).trim().isEmpty() && !"{}".equals(String.valueOf(targets).trim());
    }

    /**
     * A login with no user record counts as not managing all computers, so it falls through to the
     * mapping check.
     */
    private static boolean managesAll(Long loginId) throws Exception {
        DCUser user = DCCoreUserService.getInstance().getLoginDataForUser(loginId);
        return user != null && (user.isAdminUser() || user.isUserInRole("All_Managed_Computer"));
    }

    /**
     * Only values are gathered, never JSONObject or map keys; booleans, nulls and non-numeric
     * strings add nothing, and a decimal number is cut to its long part, e.g. 12.7 becomes 12.
     */
    private static void collectIds(Object value, Set<Long> ids) {
        if (value instanceof JSONObject) {
            for (String key : ((JSONObject) value).keySet()) {
                collectIds(((JSONObject) value).get(key), ids);
            }
        } else if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                collectIds(item, ids);
            }
        } else if (value instanceof Map) {
            for (Object item : ((Map) value).values()) {
                collectIds(item, ids);
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection) value) {
                collectIds(item, ids);
            }
        } else if (value instanceof Number) {
            ids.add(((Number) value).longValue());
        } else if (value instanceof String) {
            // A string such as " 42 " is trimmed and kept as 42; "abc" is skipped.
            try {
                ids.add(Long.parseLong(((String) value).trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
    }

    /**
     * Both tables are read for the login and merged into one set, since a target id may be either
     * a computer or a custom group. An empty id set passes, because containsAll of nothing is
     * true.
     */
    private static boolean allMapped(Long loginId, Set<Long> ids) throws Exception {
        Set<Long> mapped = new HashSet<>();
        Iterator rows = DataAccess.get("UserResourceMapping", new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL)).getRows("UserResourceMapping");
        while (rows.hasNext()) {
            mapped.add((Long) ((Row) rows.next()).get("RESOURCE_ID"));
        }
        rows = DataAccess.get("UserCustomGroupMapping", new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL)).getRows("UserCustomGroupMapping");
        while (rows.hasNext()) {
            mapped.add((Long) ((Row) rows.next()).get("GROUP_RESOURCE_ID"));
        }
        return mapped.containsAll(ids);
    }

    public static boolean validateTargetforTechnicianScope(ConfigCollection configColl, Long loginId) {
        try {
            if (managesAll(loginId)) {
                return true;
            }
            Set<Long> ids = new HashSet<>();
            if (configColl.targetData != null && !configColl.targetData.isEmpty()) {
                // If targetData cannot be wrapped in a JSONObject, the exception is caught below
                // and becomes an internal error rather than a false result.
                collectIds(new JSONObject(configColl.targetData), ids);
            }
            return allMapped(loginId, ids);
        } catch (Exception e) {
            throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    public static void validateTargetSuggestionScopeForTechnician(Map targetParams, Long loginId) throws Exception {
        if (managesAll(loginId)) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        // A missing scopeList collects nothing, so the check passes.
        collectIds(targetParams.get("scopeList"), ids);
        if (!allMapped(loginId, ids)) {
            throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "dc.rest.api_resource_not_in_scope");
        }
    }
}
