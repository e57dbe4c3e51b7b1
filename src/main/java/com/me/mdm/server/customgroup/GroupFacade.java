/*
 * Answers a group listing with one SQL statement over CustomGroup and Resource, using a correlated
 * subquery to count each group's members in CustomGroupMemberRel. Optional type and customer
 * filters are added as placeholders, and the rows are read through a JDBC connection from
 * RelationalAPI. Filter values are collected in the same order as their placeholders are appended
 * and then bound by position, so the two must stay in step.
 */
package com.me.mdm.server.customgroup;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device-management groups as the REST layer asks for them: a request whose msg_header
 * carries filters (group_type: one type or a comma-separated list, customer_id: -1 for every
 * customer).
 */
public class GroupFacade {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /** {"groups": [{group_id, name, group_type, member_count}], "count"} ordered by name. */
    public JSONObject getGroups(JSONObject request) throws Exception {
        JSONObject filters = request.getJSONObject("msg_header").getJSONObject("filters");
        // WHERE 1 = 1 lets every optional filter begin with AND.
        StringBuilder sql = new StringBuilder("SELECT g.RESOURCE_ID, r.NAME, g.GROUP_TYPE,"
                + " (SELECT COUNT(*) FROM CustomGroupMemberRel m WHERE m.GROUP_RESOURCE_ID = g.RESOURCE_ID)"
                + " FROM CustomGroup g JOIN Resource r ON r.RESOURCE_ID = g.RESOURCE_ID WHERE 1 = 1");
        List<Object> values = new ArrayList<>();
        // Read as text so that a number or a comma-separated string both work: "1, 2" gives two
        // placeholders bound to 1 and 2. A part that is not an integer throws
        // NumberFormatException out of the method.
        String groupTypes = String.valueOf(filters.opt("group_type"));
        // The has check is needed because String.valueOf of an absent value gives the text "null",
        // which would fail the integer parse.
        if (filters.has("group_type") && !groupTypes.isEmpty()) {
            sql.append(" AND g.GROUP_TYPE IN (");
            String[] types = groupTypes.split(",");
            for (int i = 0; i < types.length; i++) {
                sql.append(i == 0 ? "?" : ", ?");
                values.add(Integer.valueOf(types[i].trim()));
            }
            sql.append(')');
        }
        // A missing customer_id defaults to -1, which, like an explicit -1, leaves out the
        // customer filter.
        long customerID = filters.optLong("customer_id", -1L);
        if (customerID != -1L) {
            sql.append(" AND r.CUSTOMER_ID = ?");
            values.add(customerID);
        }
        sql.append(" ORDER BY r.NAME");
        JSONArray groups = new JSONArray();
        // try-with-resources closes the statement and connection even on failure; exceptions still
        // propagate to the caller.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            // JDBC parameters are numbered from 1, hence i + 1.
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    JSONObject group = new JSONObject();
                    // Columns are read by position in SELECT order: id, name, type, member count.
                    group.put("group_id", resultSet.getLong(1));
                    group.put("name", resultSet.getString(2));
                    group.put("group_type", resultSet.getInt(3));
                    group.put("member_count", resultSet.getLong(4));
                    groups.put(group);
                }
            }
        }
        LOGGER.fine("Groups for " + filters + ": " + groups.length());
        return new JSONObject().put("groups", groups).put("count", groups.length());
    }
}
