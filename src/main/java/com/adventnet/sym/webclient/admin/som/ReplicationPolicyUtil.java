package com.adventnet.sym.webclient.admin.som;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The replication policies of the remote offices (ReplicationPolicy): how an office's distribution
 * server replicates; each customer has a default one that its new offices take.
 */
public class ReplicationPolicyUtil {

    /** The id of the customer's default replication policy, null when it has none. */
    public static Long getDefaultRepPolicyId(long customerId) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT REPLICATION_POLICY_ID FROM ReplicationPolicy WHERE CUSTOMER_ID = ? AND IS_DEFAULT = TRUE ORDER BY REPLICATION_POLICY_ID")) {
            statement.setLong(1, customerId);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getLong(1) : null;
            }
        }
    }
}
