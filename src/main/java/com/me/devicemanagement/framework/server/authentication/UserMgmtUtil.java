/*
 * Stores user management settings as name and value text rows in UserMgmtParams. paramCriteria
 * builds the name match that reads, upserts and deletes all use. Every method logs a failure
 * instead of throwing; a failed read answers null.
 */
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parameters of user management (UserMgmtParams), e.g. the state of the AD user sync.
 */
public class UserMgmtUtil {
    private static final Logger LOGGER = Logger.getLogger(UserMgmtUtil.class.getName());

    /**
     * An Object[] becomes an IN match over every name and anything else an EQUAL match; a String[]
     * is an Object[], so deleteUserMgmtParameter removes all the given names in one call.
     */
    private static Criteria paramCriteria(Object paramNames) {
        return new Criteria(Column.getColumn("UserMgmtParams", "PARAM_NAME"), paramNames,
                paramNames instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    public static String getUserMgmtParameter(String paramName) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("UserMgmtParams", paramCriteria(paramName));
            // Null for both a missing name and a failed read, so callers cannot tell the two
            // apart; when several rows share the name, the first row's value is returned.
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("UserMgmtParams").get("PARAM_VALUE");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading user management parameter " + paramName, ex);
            return null;
        }
    }

    public static void updateUserMgmtParameter(String paramName, String paramValue) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("UserMgmtParams", paramCriteria(paramName));
            // Insert when no row has the name, otherwise change the first row's value; the read
            // and the write are separate calls.
            if (dobj.isEmpty()) {
                Row row = new Row("UserMgmtParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj = new WritableDataObject();
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow("UserMgmtParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating user management parameter " + paramName, ex);
        }
    }

    public static void addOrUpdateUserMgmtParameters(Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Values are stored as text through String.valueOf, e.g. Boolean.TRUE becomes "true"
            // and 42 becomes "42"; a null value stays null. Each entry is its own upsert, so a
            // failure on one is logged and the rest still run.
            updateUserMgmtParameter(param.getKey(), param.getValue() == null ? null : String.valueOf(param.getValue()));
        }
    }

    public static void deleteUserMgmtParameter(String[] paramNames) {
        try {
            SyMUtil.getPersistence().delete(paramCriteria(paramNames));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while deleting user management parameters", ex);
        }
    }
}
