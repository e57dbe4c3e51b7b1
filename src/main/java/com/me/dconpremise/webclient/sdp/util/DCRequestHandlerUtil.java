/*
 * Handles console users and customer data for the help desk integration, using JDBC through
 * RelationalAPI connections. getInstance builds one shared instance, and its constructor caches
 * every role name once. User creation and user updates run their statements through the private
 * insert and update helpers, which bind values in order and return the generated key or the row
 * count. Only addPluginUserToDC wraps its steps in a transaction. The asset-state methods form a
 * pipeline: getAssetStateFromSDP fetches a page from the help desk's REST API, updateAssetStates
 * merges it into SDPAssetState, and getAssetState and isAssetStateActive read it back.
 */
package com.me.dconpremise.webclient.sdp.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.sdpconnection.SdpConnectionHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.me.dc.som.core.RemoteOfficeDAOUtil;
import com.me.devicemanagement.framework.server.api.DCSDPRequestAPI;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Console users that come from the integrated help desk: a help desk technician is a console
 * user with an IntegratedApplicationUsers row, STATUS 1 while hidden from the user
 * administration and 2 once shown there. Also the help desk's accounts mapped to customers
 * (IntegratedProductCustomerMapping), its branch offices and its asset states (SDPAssetState).
 */
public class DCRequestHandlerUtil implements DCSDPRequestAPI {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    /**
     * These values go into IntegratedApplicationUsers.STATUS.
     * unmappingCustomersForIntegrationUsers removes mappings only for users with HIDDEN_USER, so
     * shown users keep their customers.
     */
    private static final int HIDDEN_USER = 1;
    private static final int ACTIVE_USER = 2;
    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static DCRequestHandlerUtil instance = null;

    /**
     * The console role that a help desk role name stands for: dcRole for users shown in the
     * console, sdpRole for users kept hidden. The help desk sends the console's role names, in any
     * case, so both read the same map.
     */
    public Map<String, String> dcRole = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public Map<String, String> sdpRole = dcRole;

    /**
     * Maps each role name to itself. Because the keys ignore case, a stored role "Administrator"
     * is found by "ADMINISTRATOR" and returns the stored spelling "Administrator".
     */
    public DCRequestHandlerUtil() {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT UM_ROLE_NAME FROM UMRole");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                dcRole.put(resultSet.getString(1), resultSet.getString(1));
            }
        } catch (Exception ex) {
            // The exception is logged, not thrown, so the map stays empty or partly filled and
            // getInstance still returns a usable instance.
            logger.log(Level.WARNING, "Exception while reading the user roles", ex);
        }
    }

    /**
     * Synchronized so that concurrent first callers cannot each build an instance, since each
     * build runs the role query.
     */
    public static synchronized DCRequestHandlerUtil getInstance() {
        if (instance == null) {
            instance = new DCRequestHandlerUtil();
        }
        return instance;
    }

    /** Sets the user's account status and whether the help desk user stays hidden. */
    public void changeSDPUser(Long loginID, String status, boolean isHiddenUser, Properties userProps) throws Exception {
        // The integrated status the caller worked out ("status" 1 or 2) wins over the hidden flag.
        String integratedStatus = userProps == null ? null : userProps.getProperty("status");
        // Worked cases: props with status "1" give 1 whatever isHiddenUser is; null props with
        // isHiddenUser false give 2. A status that is not numeric throws NumberFormatException
        // before any update runs.
        int applicationStatus = integratedStatus != null ? Integer.parseInt(integratedStatus) : (isHiddenUser ? HIDDEN_USER : ACTIVE_USER);
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(
                    "UPDATE AaaUser SET STATUS = ? WHERE USER_ID = (SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?)")) {
                statement.setString(1, status);
                statement.setLong(2, loginID);
                statement.executeUpdate();
            }
            // This only updates an existing row. A login with no IntegratedApplicationUsers row
            // changes nothing here and does not get one.
            try (PreparedStatement statement = connection.prepareStatement(
                    "UPDATE IntegratedApplicationUsers SET STATUS = ? WHERE LOGIN_ID = ?")) {
                statement.setInt(1, applicationStatus);
                statement.setLong(2, loginID);
                statement.executeUpdate();
            }
        }
        logger.log(Level.INFO, "Help desk user {0} set to {1}, hidden: {2}", new Object[]{loginID, status, isHiddenUser});
    }

    /** Gives the help desk user the user role roleID and the e-mail address emailID. */
    public void modifyHiddenRole(Long loginID, String status, String roleID, String emailID, boolean isHiddenUser) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // A roleID that is not numeric throws here, before any statement runs.
            long umRoleID = Long.parseLong(roleID);
            // The MERGE is keyed on LOGIN_ID, so the login ends up with exactly one role row: an
            // existing one is replaced, a missing one is inserted.
            try (PreparedStatement statement = connection.prepareStatement("MERGE INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) KEY (LOGIN_ID) VALUES (?, ?)")) {
                statement.setLong(1, loginID);
                statement.setLong(2, umRoleID);
                statement.executeUpdate();
            }
            // The delete must come before the insert. Otherwise the AAA roles just copied from
            // UMRoleAaaRoleRel for the new role would be removed too.
            try (PreparedStatement statement = connection.prepareStatement(
                    "DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID = ?)")) {
                statement.setLong(1, loginID);
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID)"
                    + " SELECT a.ACCOUNT_ID, rel.ROLE_ID FROM AaaAccount a, UMRoleAaaRoleRel rel WHERE a.LOGIN_ID = ? AND rel.UM_ROLE_ID = ?")) {
                statement.setLong(1, loginID);
                statement.setLong(2, umRoleID);
                statement.executeUpdate();
            }
            // The contact info is linked by USER_ID, not LOGIN_ID, so the user is looked up from
            // the login first.
            Long userID = null;
            try (PreparedStatement statement = connection.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?")) {
                statement.setLong(1, loginID);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        userID = resultSet.getLong(1);
                    }
                }
            }
            int updated;
            try (PreparedStatement statement = connection.prepareStatement("UPDATE AaaContactInfo SET EMAILID = ?"
                    + " WHERE CONTACTINFO_ID IN (SELECT CONTACTINFO_ID FROM AaaUserContactInfo WHERE USER_ID = ?)")) {
                statement.setString(1, emailID);
                statement.setLong(2, userID);
                updated = statement.executeUpdate();
            }
            // A count of zero means no contact row is linked to the user. In that case one is
            // created with the address and then linked through AaaUserContactInfo.
            if (updated == 0) {
                long contactID;
                // Asks the driver to return the generated CONTACTINFO_ID so the link row can
                // reference it.
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaContactInfo (EMAILID) VALUES (?)", new String[]{"CONTACTINFO_ID"})) {
                    statement.setString(1, emailID);
                    statement.executeUpdate();
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        keys.next();
                        contactID = keys.getLong(1);
                    }
                }
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)")) {
                    statement.setLong(1, userID);
                    statement.setLong(2, contactID);
                    statement.executeUpdate();
                }
            }
        }
        // Null props let the hidden flag decide IntegratedApplicationUsers.STATUS: true sets 1,
        // false sets 2.
        changeSDPUser(loginID, status, isHiddenUser, (Properties) null);
    }

    /**
     * Creates the console user that mirrors a help desk user: login, account, role (by name) and
     * the customers in customerIDs (comma-joined). The login is marked as synchronized from the
     * plugin (DCAaaLogin); with a hidden role (bundled integration) it also becomes a user of the
     * integrated help desk.
     */
    public void addPluginUserToDC(HttpServletRequest request, String roleName, String userName, String domainName, String customerIDs, String hiddenRole) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // Auto-commit is turned off so that the user, login, account, role, markers and
            // customer mappings are committed together or not at all.
            connection.setAutoCommit(false);
            try {
                // Each insert returns its generated key, and the next row needs it: USER_ID for
                // the login, then LOGIN_ID for the account. The order cannot change.
                long userID = insert(connection, "INSERT INTO AaaUser (FIRST_NAME, STATUS) VALUES (?, ?)", "USER_ID", userName, "ACTIVE");
                // A null domain is stored as "-".
                long loginID = insert(connection, "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) VALUES (?, ?, ?)", "LOGIN_ID", userID, userName, domainName == null ? "-" : domainName);
                long accountID = insert(connection, "INSERT INTO AaaAccount (LOGIN_ID) VALUES (?)", "ACCOUNT_ID", loginID);
                // setRole throws when no role has that name. The catch below then rolls back every
                // row inserted so far.
                setRole(connection, loginID, accountID, roleName);
                update(connection, "INSERT INTO DCAaaLogin (LOGIN_ID) VALUES (?)", loginID);
                // Only whether hiddenRole is null matters here. The application id is chosen by
                // name, so if no IntegratedApplication row is named "HelpDesk" the insert adds
                // zero rows without an error.
                if (hiddenRole != null) {
                    update(connection, "INSERT INTO IntegratedApplicationUsers (LOGIN_ID, APPLICATION_ID, STATUS)"
                            + " SELECT ?, APPLICATION_ID, ? FROM IntegratedApplication WHERE APPLICATION_NAME = ?", loginID, HIDDEN_USER, "HelpDesk");
                }
                // A customer id that is not numeric throws here and rolls back the whole user.
                mapCustomers(connection, userID, customerIDs);
                connection.commit();
            } catch (Exception ex) {
                // The changes are rolled back before the exception is thrown again. The finally
                // block restores auto-commit before the connection is closed.
                connection.rollback();
                throw ex;
            } finally {
                connection.setAutoCommit(true);
            }
        }
        logger.log(Level.INFO, "Help desk user {0} added with role {1}, customers: {2}", new Object[]{userName, roleName, customerIDs});
    }

    /** Gives an existing console user the role and, when customerIDs is not empty, those customers. */
    public void updatePluginUserToDC(HttpServletRequest request, Properties userInfoProps, String roleName, String userName, String domainName, String customerIDs) throws Exception {
        // Precondition: userInfoProps holds LOGIN_ID as a Long; any other type fails this cast.
        Long loginID = (Long) userInfoProps.get("LOGIN_ID");
        // No transaction is opened here, so each statement below takes effect on its own.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            Long accountID = null;
            Long userID = null;
            // accountID and userID stay null when the login has no account.
            try (PreparedStatement statement = connection.prepareStatement("SELECT a.ACCOUNT_ID, l.USER_ID FROM AaaAccount a, AaaLogin l WHERE a.LOGIN_ID = l.LOGIN_ID AND l.LOGIN_ID = ?")) {
                statement.setLong(1, loginID);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        accountID = resultSet.getLong(1);
                        userID = resultSet.getLong(2);
                    }
                }
            }
            // A null roleName leaves the current role unchanged.
            if (roleName != null) {
                setRole(connection, loginID, accountID, roleName);
            }
            // MERGE keyed on LOGIN_ID marks the login as synchronized, and running it again adds
            // no second row.
            update(connection, "MERGE INTO DCAaaLogin (LOGIN_ID) KEY (LOGIN_ID) VALUES (?)", loginID);
            // A null or empty customerIDs keeps the current customers. Any other value replaces
            // the whole set: all mappings are deleted, then the listed ones are added.
            if (customerIDs != null && !customerIDs.isEmpty()) {
                update(connection, "DELETE FROM LoginUserCustomerMapping WHERE DC_USER_ID = ?", userID);
                mapCustomers(connection, userID, customerIDs);
            }
        }
        logger.log(Level.INFO, "Help desk user {0} updated with role {1}, customers: {2}", new Object[]{userName, roleName, customerIDs});
    }

    /**
     * The customers the help desk's accounts stand for under the integration productId: under 1L
     * the console's customer ids, under 2L the help desk's account ids, of the active mappings of
     * the given ids (the help desk's account ids, or the console's customer ids when
     * isDCCustomerIDs).
     */
    public HashMap<Long, List<Long>> getAssociatedCustomerID(Long[] customerIDs, Long productId, boolean isDCCustomerIDs, boolean unused, int scope) throws Exception {
        HashMap<Long, List<Long>> associated = new HashMap<>();
        // Both keys are always present, even for empty input, so callers can read get(1L) and
        // get(2L) without a null check.
        associated.put(1L, new ArrayList<>());
        associated.put(2L, new ArrayList<>());
        if (customerIDs == null || customerIDs.length == 0) {
            return associated;
        }
        // Chooses which column the given ids are matched against.
        String idColumn = isDCCustomerIDs ? "CUSTOMER_ID" : "INTEGRATED_CUSTOMER_ID";
        // One placeholder is added per id, so 3 ids give "IN (?, ?, ?)". The integration id takes
        // the first parameter, which is why the ids are bound from index 2.
        StringBuilder sql = new StringBuilder("SELECT CUSTOMER_ID, INTEGRATED_CUSTOMER_ID FROM IntegratedProductCustomerMapping WHERE INTEGRATION_ID = ? AND IS_ACTIVE = TRUE AND ")
                .append(idColumn).append(" IN (");
        for (int i = 0; i < customerIDs.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(")");
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            statement.setObject(1, productId);
            for (int i = 0; i < customerIDs.length; i++) {
                statement.setObject(i + 2, customerIDs[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // Each row adds to both lists, so index k of list 1L and index k of list 2L
                    // come from the same mapping row.
                    associated.get(1L).add(resultSet.getLong(1));
                    associated.get(2L).add(resultSet.getLong(2));
                }
            }
        }
        return associated;
    }

    /** The console's customers mapped (active) to the integration productId. */
    public List<Long> getAssociatedCustomerIDList(Long productId) throws Exception {
        List<Long> customerIDs = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT CUSTOMER_ID FROM IntegratedProductCustomerMapping WHERE INTEGRATION_ID = ? AND IS_ACTIVE = TRUE")) {
            statement.setObject(1, productId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    customerIDs.add(resultSet.getLong(1));
                }
            }
        }
        return customerIDs;
    }

    /** The id of the customer of that name, -1 when there is none. */
    public Long getCustomerID(String customerName) {
        return com.me.dconpremise.server.admin.CustomerInfoUtil.getInstance().getCustomerId(customerName);
    }

    /**
     * Adds a remote office (remoteOfficeName) to the customer (accountName, or customerId) when it
     * has none of that name, and answers in JSON with the status, the message and the office id.
     */
    public void addBranchOfficeJson(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JSONObject result = new JSONObject();
        String branchOfficeName = request.getParameter("remoteOfficeName");
        try {
            String customerIDParam = request.getParameter("customerId");
            // A non-empty customerId parameter wins over accountName. A value that is not numeric
            // throws, and the catch below answers with Failure.
            Long customerID = customerIDParam == null || customerIDParam.isEmpty() ? getCustomerID(request.getParameter("accountName")) : Long.valueOf(customerIDParam);
            // -1 means the customer has no office of that name.
            Long branchID = BranchOfficeUtil.getBranchOfficeID(branchOfficeName, customerID);
            // The customer is checked first. An office that already exists is reported as Success
            // with its id, so repeating the request does not add a second office.
            if (customerID == -1L) {
                result.put("status", "Failure").put("message", "Account not found");
            } else if (branchID != -1L) {
                result.put("status", "Success").put("message", "BranchOffice " + branchOfficeName + " already exists.").put("remoteOfficeID", branchID);
            } else {
                // A new office is created with no distribution server, no proxy, no OS deployment,
                // the description "--", and the customer's default replication policy, whose id is
                // passed as a string.
                Map<String, Object> branchDetails = new HashMap<>();
                branchDetails.put("remoteOfficeName", branchOfficeName);
                branchDetails.put("description", "--");
                branchDetails.put("hasDS", false);
                branchDetails.put("isProxyDefined", false);
                branchDetails.put("hasOSDeployment", false);
                Long replicationPolicyID = ReplicationPolicyUtil.getDefaultRepPolicyId(customerID);
                Map<String, Object> replicationDetails = new HashMap<>();
                replicationDetails.put("replicationPolicyID", String.valueOf(replicationPolicyID));
                branchDetails.put("replicationPolicy", replicationDetails);
                Map added = new RemoteOfficeDAOUtil().addOrUpdateRemoteOffice(branchDetails, null, customerID);
                // Only a Boolean TRUE under "status" counts as success. A missing or different
                // value gives Failure with the returned message.
                boolean status = Boolean.TRUE.equals(added.get("status"));
                result.put("status", status ? "Success" : "Failure")
                        .put("message", status ? "BranchOffice " + branchOfficeName + " added successfully." : String.valueOf(added.get("message")));
                if (status) {
                    result.put("remoteOfficeID", added.get("remoteOfficeID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding the branch office " + branchOfficeName, ex);
            // An error still produces a JSON answer, so the caller always receives status and
            // message.
            result.put("status", "Failure").put("message", "Problem while add/update branchOffice " + branchOfficeName);
        }
        response.setContentType("application/json");
        response.getWriter().write(result.toString());
    }

    /**
     * Customers no longer mapped to the help desk integration: their mappings to the help desk's
     * hidden users are removed.
     */
    @Override
    public void unmappingCustomersForIntegrationUsers(List<Long> customerIDs) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Long customerID : customerIDs) {
                // Only users with HIDDEN_USER lose the customer. Users with ACTIVE_USER and
                // console users without an IntegratedApplicationUsers row keep it.
                update(connection, "DELETE FROM LoginUserCustomerMapping WHERE CUSTOMER_ID = ? AND DC_USER_ID IN"
                        + " (SELECT l.USER_ID FROM AaaLogin l, IntegratedApplicationUsers u WHERE u.LOGIN_ID = l.LOGIN_ID AND u.STATUS = ?)", customerID, HIDDEN_USER);
            }
        }
        logger.log(Level.INFO, "Customers {0} unmapped from the help desk users", customerIDs);
    }

    /** Customers newly mapped to the help desk integration go to every user of the HelpDesk Admin role. */
    @Override
    public void helpDeskAdminCustomerMapping(Long[] customerIDs) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Long customerID : customerIDs) {
                // The MERGE is keyed on the user and customer pair, so a user who already has the
                // customer gets no second row. UPPER on the stored name matches "HelpDesk Admin"
                // in any case.
                update(connection, "MERGE INTO LoginUserCustomerMapping (DC_USER_ID, CUSTOMER_ID) KEY (DC_USER_ID, CUSTOMER_ID)"
                        + " SELECT l.USER_ID, ? FROM AaaLogin l, UsersRoleMapping m, UMRole r"
                        + " WHERE m.LOGIN_ID = l.LOGIN_ID AND r.UM_ROLE_ID = m.UM_ROLE_ID AND UPPER(r.UM_ROLE_NAME) = ?", customerID, "HELPDESK ADMIN");
            }
        }
        logger.log(Level.INFO, "Customers {0} mapped to the HelpDesk Admin users", Arrays.toString(customerIDs));
    }

    /**
     * Reads the help desk's asset states (/api/v3/asset_states, from startIndex, limit rows) into
     * SDPAssetState; true when the help desk answered with them.
     */
    @Override
    public boolean getAssetStateFromSDP(int startIndex, int limit) {
        try {
            String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            // The caller's index is shifted by one: startIndex 0 with limit 100 sends start_index
            // 1 and row_count 100. The JSON is URL-encoded into input_data for the GET call.
            JSONObject listInfo = new JSONObject().put("list_info", new JSONObject().put("start_index", startIndex + 1).put("row_count", limit));
            String reply = new SdpConnectionHandler().createSDPUrlConnection(baseURL + "/api/v3/asset_states?input_data=" + URLEncoder.encode(listInfo.toString(), "UTF-8"), "GET");
            JSONObject replyJSON = reply == null ? null : new JSONObject(reply);
            // A null reply or one without asset_states returns false, and nothing is stored.
            if (replyJSON == null || !replyJSON.has("asset_states")) {
                logger.log(Level.WARNING, "No asset states from the help desk: {0}", reply);
                return false;
            }
            JSONArray states = replyJSON.getJSONArray("asset_states");
            ArrayList<Hashtable> assetStates = new ArrayList<>();
            for (int i = 0; i < states.length(); i++) {
                Hashtable assetState = new Hashtable();
                // Reading the id through toString accepts both a numeric and a string id before
                // converting it to Long.
                assetState.put("ASSET_STATE_ID", Long.valueOf(states.getJSONObject(i).get("id").toString()));
                assetState.put("ASSET_STATE_NAME", states.getJSONObject(i).getString("name"));
                assetStates.add(assetState);
            }
            // updateAssetStates logs its own storage errors and does not throw them, so true means
            // the help desk answered with the states.
            updateAssetStates(assetStates);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while fetching the asset states", ex);
            return false;
        }
    }

    /** Stores the asset states (ASSET_STATE_ID, ASSET_STATE_NAME). */
    @Override
    public void updateAssetStates(ArrayList<Hashtable> assetStatesArray) {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Hashtable assetState : assetStatesArray) {
                // The MERGE is keyed on ASSET_STATE_ID: a known id takes the new name, an unknown
                // one is inserted. States the help desk no longer sends stay in the table.
                update(connection, "MERGE INTO SDPAssetState (ASSET_STATE_ID, ASSET_STATE_NAME) KEY (ASSET_STATE_ID) VALUES (?, ?)",
                        assetState.get("ASSET_STATE_ID"), assetState.get("ASSET_STATE_NAME"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while storing the asset states", ex);
        }
    }

    /** Whether the help desk has an asset state of that name (isActive), and its ASSET_STATE_ID. */
    @Override
    public Hashtable isAssetStateActive(String assetState) {
        Hashtable status = new Hashtable();
        status.put("isActive", false);
        // Only the first stored state whose name starts with assetState, in name order, is
        // checked. For example, with "In Repair" and "In Use" stored, asking for "In" reads "In
        // Repair", which does not equal "In", so the result is false.
        ArrayList states = getAssetState(assetState, "0", "1");
        for (Object state : states) {
            if (((Hashtable) state).get("ASSET_STATE_NAME").toString().equalsIgnoreCase(assetState)) {
                status.put("isActive", true);
                status.put("ASSET_STATE_ID", ((Hashtable) state).get("ASSET_STATE_ID"));
            }
        }
        return status;
    }

    /** The stored asset states whose name starts with assetStatusName (all when null), a page of them. */
    @Override
    public ArrayList getAssetState(String assetStatusName, String startIndex, String limit) {
        ArrayList states = new ArrayList();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT ASSET_STATE_ID, ASSET_STATE_NAME FROM SDPAssetState"
                     + " WHERE UPPER(ASSET_STATE_NAME) LIKE UPPER(?) ORDER BY ASSET_STATE_NAME LIMIT ? OFFSET ?")) {
            // The name is used as a LIKE prefix, and null becomes "%", which matches every row.
            // Any % or _ inside the name also acts as a wildcard.
            statement.setString(1, (assetStatusName == null ? "" : assetStatusName) + "%");
            // Text that is not numeric in limit or startIndex throws here. The error is logged and
            // an empty list is returned.
            statement.setInt(2, Integer.parseInt(limit));
            statement.setInt(3, Integer.parseInt(startIndex));
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Hashtable state = new Hashtable();
                    state.put("ASSET_STATE_ID", resultSet.getLong(1));
                    state.put("ASSET_STATE_NAME", resultSet.getString(2));
                    states.add(state);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the asset states", ex);
        }
        return states;
    }

    /**
     * Looks up the role by name, ignoring case, and throws when none exists. It then gives the
     * login that one role and replaces the account's AAA roles with those linked to the role.
     */
    private void setRole(Connection connection, Long loginID, Long accountID, String roleName) throws Exception {
        Long umRoleID = null;
        try (PreparedStatement statement = connection.prepareStatement("SELECT UM_ROLE_ID FROM UMRole WHERE UPPER(UM_ROLE_NAME) = UPPER(?)")) {
            statement.setString(1, roleName);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    umRoleID = resultSet.getLong(1);
                }
            }
        }
        if (umRoleID == null) {
            throw new Exception("No user role " + roleName);
        }
        update(connection, "MERGE INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) KEY (LOGIN_ID) VALUES (?, ?)", loginID, umRoleID);
        // The delete must come first, or the AAA roles just inserted for the new role would be
        // removed as well.
        update(connection, "DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID = ?", accountID);
        update(connection, "INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT ?, ROLE_ID FROM UMRoleAaaRoleRel WHERE UM_ROLE_ID = ?", accountID, umRoleID);
    }

    /**
     * Splits the comma-joined ids and trims each one, so " 3, 5" maps customers 3 and 5. An empty
     * entry such as in "3,,5" throws NumberFormatException. The MERGE keeps pairs that are already
     * mapped from being duplicated.
     */
    private void mapCustomers(Connection connection, Long userID, String customerIDs) throws Exception {
        if (customerIDs == null || customerIDs.isEmpty()) {
            return;
        }
        for (String customerID : customerIDs.split(",")) {
            update(connection, "MERGE INTO LoginUserCustomerMapping (DC_USER_ID, CUSTOMER_ID) KEY (DC_USER_ID, CUSTOMER_ID) VALUES (?, ?)", userID, Long.valueOf(customerID.trim()));
        }
    }

    /**
     * Binds the values to the placeholders in order, runs the insert, and returns the first
     * generated value of the column named by key.
     */
    private static long insert(Connection connection, String sql, String key, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql, new String[]{key})) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        }
    }

    /**
     * Binds the values to the placeholders in order and returns the number of rows changed.
     */
    private static int update(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }
}
