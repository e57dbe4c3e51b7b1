package com.me.ems.onpremise.uac.core;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Console users of the on-premise server, as the user administration lists them.
 */
public class UserManagementUtil extends CoreUserUtil {

    /** The e-mail addresses (as stored) that more than one user has, compared without case. */
    public List<String> getDuplicateUserEmails() throws Exception {
        String sql = "SELECT DISTINCT c.EMAILID FROM AaaContactInfo c WHERE c.EMAILID IS NOT NULL AND c.EMAILID <> ''"
                + " AND (SELECT COUNT(*) FROM AaaContactInfo d WHERE LOWER(d.EMAILID) = LOWER(c.EMAILID)) > 1";
        List<String> emails = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                emails.add(rs.getString(1));
            }
        }
        return emails;
    }
}
