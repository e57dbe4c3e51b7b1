/*
 * Answers, through the enum's single INSTANCE, whether Active Directory user sync is set up, as a
 * map with one key.
 */
package com.me.dc.uac.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings of the sync of users from Active Directory (ADUserSyncSettings). The sync is configured
 * when a settings row adds or removes users; ADUserSyncTask skips its run otherwise.
 */
public enum ADUserSyncSettingsService {
    INSTANCE;

    private static final Logger LOGGER = Logger.getLogger("UserManagementLogger");

    public Map isADUserSyncConfigured() throws DCAPIException {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // Configured means at least one settings row has a non-zero addition or deletion
            // action. Rows with 0 in both columns, or no rows at all, give false.
            Criteria criteria = new Criteria(Column.getColumn("ADUserSyncSettings", "USER_ADDITION_ACTION"), 0, QueryConstants.NOT_EQUAL)
                    .or(new Criteria(Column.getColumn("ADUserSyncSettings", "USER_DELETION_ACTION"), 0, QueryConstants.NOT_EQUAL));
            result.put("isADUserSyncConfigured", !DataAccess.get("ADUserSyncSettings", criteria).isEmpty());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading the AD user sync settings", e);
            // The database error goes only to the log; the caller sees INTERNAL_ERROR without the
            // cause.
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return result;
    }
}
