/*
 * Checks a signed-in user's password, then manages the database's read-only user and the computers
 * allowed to use it. Each grant or revoke changes two places in a fixed order: the
 * RemoteDBComputers table first, then the host entry through RemoteDBAccessUtil. The password rule
 * in resetRemoteDBAccessPassword is the same rule that getRemoteDBUserDetails uses for
 * isPasswordSet. Failures reach the caller as APIException with a REMOTEDB code, or as a wrapped
 * cause.
 */
package com.me.ems.onpremise.server.api.v1.service;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.admin.RemoteDBAccessUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * Read access to the database from named computers (RemoteDBComputers): the signed-in user's
 * password check before the settings open, the read-only user and its computers, granting,
 * revoking and the user's password.
 */
public class RemoteDBAccessService {

    private static final Logger LOGGER = Logger.getLogger(RemoteDBAccessService.class.getName());

    /** The given password must be the signed-in user's own. */
    public Response getLoginUserPermission(String loginName, String domainName, Map userInfo) throws APIException {
        try {
            // A null userInfo, or one without "password", leaves password null, and the call then
            // ends in the 401 below.
            String password = userInfo == null ? null : (String) userInfo.get("password");
            // The account's AaaPassword row holds the stored hash with its SALT and ALGORITHM; a
            // null row also ends in the 401.
            Row passRow = AuthDBUtil.getAccountDO(loginName, domainName).getRow("AaaPassword");
            if (password != null && passRow != null) {
                // Hashing the given password with the stored salt and algorithm makes it
                // comparable byte for byte with the stored PASSWORD.
                String given = AuthUtil.getEncryptedPassword(password, (String) passRow.get("SALT"), (String) passRow.get("ALGORITHM"));
                if (MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), ((String) passRow.get("PASSWORD")).getBytes(StandardCharsets.UTF_8))) {
                    Map<String, Object> permission = new HashMap<>();
                    permission.put("isAuthenticated", true);
                    return Response.ok(permission).build();
                }
            }
        } catch (Exception e) {
            // A lookup error is logged and then gets the same 401 as a wrong password, so the
            // caller cannot tell the two apart.
            LOGGER.log(Level.WARNING, "Exception while checking the password of " + loginName, e);
        }
        // Reached on a missing password, a missing row, a mismatch or an exception.
        throw new APIException(Response.Status.UNAUTHORIZED, "REMOTEDB001", "ems.remotedb.auth_failed");
    }

    public Hashtable getRemoteDBUserDetails() throws APIException {
        try {
            Hashtable details = new Hashtable();
            String userName = RemoteDBAccessUtil.getRemoteDBUserName();
            String password = RemoteDBAccessUtil.getRemoteDBPassword();
            details.put("userName", userName);
            // Gives false for a null or empty password, or one equal to the user name: user
            // "dbuser" with password "dbuser" gives false.
            details.put("isPasswordSet", password != null && !password.isEmpty() && !password.equals(userName));
            List<Map<String, Object>> computers = new ArrayList<>();
            // A null criteria reads every granted computer; an empty table gives an empty list.
            Iterator rows = SyMUtil.getPersistence().get("RemoteDBComputers", (Criteria) null).getRows("RemoteDBComputers");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Map<String, Object> computer = new HashMap<>();
                computer.put("computerId", row.get("COMPUTER_ID"));
                computer.put("computerName", row.get("COMPUTER_NAME"));
                computers.add(computer);
            }
            details.put("computers", computers);
            return details;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting the remote DB user details", e);
            throw new APIException(e);
        }
    }

    /** A computer is granted once; its host entry goes to the database server. */
    public Hashtable saveRemoteComputerName(String userName, Long userID, String computerName) throws APIException {
        // computerName must not be null; trimming makes " pc1 " and "pc1" the same name for the
        // duplicate check and the host entry.
        String name = computerName.trim();
        try {
            // The last argument turns off case sensitivity, so an existing "PC1" blocks granting
            // "pc1".
            DataObject existing = SyMUtil.getPersistence().get("RemoteDBComputers", new Criteria(Column.getColumn("RemoteDBComputers", "COMPUTER_NAME"), name, QueryConstants.EQUAL, false));
            if (!existing.isEmpty()) {
                throw new APIException("REMOTEDB006", "ems.remotedb.computer_exists");
            }
            Row row = new Row("RemoteDBComputers");
            row.set("COMPUTER_NAME", name);
            row.set("ADDED_BY", userID);
            row.set("ADDED_TIME", System.currentTimeMillis());
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            // The DataObject returned by add carries the generated COMPUTER_ID that is read below,
            // so the reassignment is needed.
            dataObject = SyMUtil.getPersistence().add(dataObject);
            // Runs only after the row is stored, so a failed insert leaves no host entry behind.
            RemoteDBAccessUtil.addHostEntry(name);
            LOGGER.log(Level.INFO, "{0} granted database read access to {1}", new Object[]{userName, name});
            Hashtable status = new Hashtable();
            status.put("computerId", dataObject.getFirstRow("RemoteDBComputers").get("COMPUTER_ID"));
            status.put("computerName", name);
            status.put("status", "success");
            return status;
        } catch (APIException e) {
            // Rethrown as it is, so REMOTEDB006 is not wrapped by the generic handler below.
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while granting database read access to " + name, e);
            throw new APIException(e);
        }
    }

    /** The new password may be neither empty nor the read-only user's name. */
    public Hashtable resetRemoteDBAccessPassword(String userName, String newPassword) throws APIException {
        // The same rule that makes isPasswordSet false; the user-name comparison applies only when
        // a user name is set.
        if (newPassword == null || newPassword.isEmpty() || newPassword.equals(RemoteDBAccessUtil.getRemoteDBUserName())) {
            throw new APIException("REMOTEDB004", "ems.remotedb.password_invalid");
        }
        try {
            RemoteDBAccessUtil.setRemoteDBPassword(newPassword);
            LOGGER.log(Level.INFO, "{0} reset the password of the remote DB user", userName);
            Hashtable status = new Hashtable();
            status.put("status", "success");
            return status;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while resetting the remote DB password", e);
            throw new APIException(e);
        }
    }

    public Hashtable revokeRemoteDBAccess(String userName, String computerId) throws APIException {
        try {
            // A non-numeric computerId such as "abc" throws NumberFormatException here, which is
            // answered below as REMOTEDB007, not found.
            Criteria criteria = new Criteria(Column.getColumn("RemoteDBComputers", "COMPUTER_ID"), Long.valueOf(computerId), QueryConstants.EQUAL);
            DataObject existing = SyMUtil.getPersistence().get("RemoteDBComputers", criteria);
            if (existing.isEmpty()) {
                throw new APIException(Response.Status.NOT_FOUND, "REMOTEDB007", "ems.remotedb.computer_not_found");
            }
            // The name is read before the delete because the host entry is removed by name
            // afterwards.
            String name = (String) existing.getFirstRow("RemoteDBComputers").get("COMPUTER_NAME");
            // Deletes with the same criteria that found the row, so only that computer is removed.
            SyMUtil.getPersistence().delete(criteria);
            RemoteDBAccessUtil.removeHostEntry(name);
            LOGGER.log(Level.INFO, "{0} revoked database read access of {1}", new Object[]{userName, name});
            Hashtable status = new Hashtable();
            status.put("computerName", name);
            status.put("status", "success");
            return status;
        } catch (APIException e) {
            // Keeps the not-found error as it is, rather than letting the generic handler wrap it.
            throw e;
        } catch (NumberFormatException e) {
            throw new APIException(Response.Status.NOT_FOUND, "REMOTEDB007", "ems.remotedb.computer_not_found");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while revoking database read access of " + computerId, e);
            throw new APIException(e);
        }
    }
}
