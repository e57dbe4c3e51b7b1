package com.me.dc.uac.core.aduserprovision.util;

import com.adventnet.db.api.RelationalAPI;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSecGroupSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The security groups whose members become console users (ADUserSecGroupSettings), and their
 * members as the directory last gave them (ADUserSecGroupMembers).
 */
public class ADUserSecGroupSettingsUtil {

    public static List<ADUserSecGroupSettings> getAdUserSecGroupsSettings() throws Exception {
        List<ADUserSecGroupSettings> groups = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT DOMAIN_NAME, GROUP_NAME, UM_ROLE_ID FROM ADUserSecGroupSettings ORDER BY SEC_GROUP_ID");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                groups.add(new ADUserSecGroupSettings(resultSet.getString(1), resultSet.getString(2), resultSet.getLong(3)));
            }
        }
        return groups;
    }

    /** The id of the directory domain of that name (DMDomain); null when there is none. */
    public static Long getDMDomainID(String domainName) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT DOMAIN_ID FROM DMDomain WHERE UPPER(NAME) = UPPER(?) ORDER BY DOMAIN_ID")) {
            statement.setString(1, domainName);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getLong(1) : null;
            }
        }
    }
}
