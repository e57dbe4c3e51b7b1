/*
 * Adds and removes console logins of one domain so that they match the last synced members of its
 * provisioning groups. Member rows are first matched against the group settings into three maps
 * keyed by the lowercased user name: role, mail and the name as stored. When deletion is on,
 * logins of the domain missing from those maps are deleted. After that, when addition is on,
 * members without a login are added in map order until the licence's user limit is reached.
 */
package com.me.dc.uac.core.aduserprovision;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.uac.core.aduserprovision.util.ADUserSecGroupSettingsUtil;
import com.me.dc.uac.core.aduserprovision.util.ADUserSyncSettingsUtil;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.dcop.uac.core.UserAccountManagementUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.framework.uac.aduserprovision.ADUserProvisionAPI;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSecGroupSettings;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSyncSettings;
import com.me.idps.core.crud.DMDomainDataHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Console users of a domain follow the members of its provisioning groups as last synced
 * (ADUserSecGroupMembers): a login of the domain that no group has any more is removed, then a
 * member without a login gets one with the group's role (while the licence's user limit allows).
 */
public class ADUserProvisionAPIImpl implements ADUserProvisionAPI {

    private static final Logger LOGGER = Logger.getLogger("UserManagementLogger");

    @Override
    public Optional<ADUserSyncSettings> getAdUserSyncSettings() throws Exception {
        return ADUserSyncSettingsUtil.getAdUserSyncSettings();
    }

    @Override
    public Optional<List<ADUserSecGroupSettings>> getAdUserSecGroupsSettings() throws Exception {
        List<ADUserSecGroupSettings> groups = ADUserSecGroupSettingsUtil.getAdUserSecGroupsSettings();
        // An empty settings list is reported as no settings at all.
        return groups.isEmpty() ? Optional.empty() : Optional.of(groups);
    }

    @Override
    public void addOrRemoveUsers(ADUserSyncSettings adUserSyncSettings, List<ADUserSecGroupSettings> adUserSecGroupSettingsList, Long dmDomainID) throws Exception {
        String domainName = DMDomainDataHandler.getInstance().getDomainById(dmDomainID).getProperty("NAME");
        // LinkedHashMap keeps the query order (group, then user), which is the order users are
        // added in.
        Map<String, Long> roles = new LinkedHashMap<>();
        Map<String, String> mails = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT GROUP_NAME, USER_NAME, EMAIL_ADDRESS FROM ADUserSecGroupMembers WHERE UPPER(DOMAIN_NAME) = UPPER(?) ORDER BY GROUP_NAME, USER_NAME")) {
            statement.setString(1, domainName);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    for (ADUserSecGroupSettings group : adUserSecGroupSettingsList) {
                        if (domainName.equalsIgnoreCase(group.getDomainName()) && group.getGroupName().equalsIgnoreCase(resultSet.getString(1))) {
                            // putIfAbsent lets the first matching group keep the user. With rows
                            // sorted by group name, a member of both "Admins" and "Helpdesk" gets
                            // the Admins role.
                            roles.putIfAbsent(resultSet.getString(2).toLowerCase(), group.getRoleID());
                            // A member without a mail address is stored with an empty string, so
                            // later lookups never yield null.
                            mails.putIfAbsent(resultSet.getString(2).toLowerCase(), resultSet.getString(3) == null ? "" : resultSet.getString(3));
                            // The key is lowercased for case-insensitive matching, while the
                            // original spelling is kept for creating the login.
                            names.putIfAbsent(resultSet.getString(2).toLowerCase(), resultSet.getString(2));
                        }
                    }
                }
            }
        }
        // A deletion action of 0 turns removal off; any other value turns it on.
        if (adUserSyncSettings.getUserDeletionAction() != 0) {
            List<Long> removed = new ArrayList<>();
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                 PreparedStatement statement = connection.prepareStatement("SELECT LOGIN_ID, NAME FROM AaaLogin WHERE UPPER(DOMAINNAME) = UPPER(?)")) {
                statement.setString(1, domainName);
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        // Login names are lowercased to match the map keys, so "JDoe" and "jdoe"
                        // count as the same user.
                        if (!roles.containsKey(resultSet.getString(2).toLowerCase())) {
                            removed.add(resultSet.getLong(1));
                        }
                    }
                }
            }
            // Deletions run only after the result set and connection are closed.
            for (Long loginID : removed) {
                DCUserHandler.getInstance().deleteUser(new JSONObject().put("loginID", loginID));
            }
        }
        if (adUserSyncSettings.getUserAdditionAction() != 0) {
            for (Map.Entry<String, Long> member : roles.entrySet()) {
                String userName = names.get(member.getKey());
                // A member who already has a login of this domain is left unchanged.
                if (DMUserHandler.getLoginIdForUser(userName, domainName) != null) {
                    continue;
                }
                if (LicenseProvider.getInstance().isUserLimitReached()) {
                    LOGGER.log(Level.INFO, "User limit reached: {0} of {1} not added", new Object[]{userName, domainName});
                    // Reaching the limit stops all remaining additions, not just this one.
                    break;
                }
                new UserAccountManagementUtil().addUser(userName, domainName, member.getValue(), mails.get(member.getKey()));
                LOGGER.log(Level.INFO, "User {0} of {1} added", new Object[]{userName, domainName});
            }
        }
    }
}
