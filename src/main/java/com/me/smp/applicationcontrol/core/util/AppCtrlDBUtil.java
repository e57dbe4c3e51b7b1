/*
 * Builds and tidies up database queries over the application control add-on's groups. One method
 * extends a caller's query with the rule joins and columns, and another closes a data set and
 * connection the caller opened, logging failures instead of throwing them. The class keeps no
 * state beyond a lazily created shared instance.
 */
package com.me.smp.applicationcontrol.core.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queries of the application control add-on over its application groups.
 */
public class AppCtrlDBUtil {

    private static final Logger LOGGER = Logger.getLogger("AppCtrlLogger");
    private static AppCtrlDBUtil instance = null;

    /**
     * Synchronized so that concurrent first callers end up sharing one instance.
     */
    public static synchronized AppCtrlDBUtil getInstance() {
        if (instance == null) {
            instance = new AppCtrlDBUtil();
        }
        return instance;
    }

    /**
     * Adds to a query on ApplicationGroupDetails each group's rules: the group (APP_GROUP_ID,
     * GROUP_TYPE, GROUP_CATEGORY), the rule (APP_RULE_ID, APP_RULE_TYPE) and a file hash rule's
     * FILE_HASH_ID.
     */
    public void addApplicationGroupSQ(SelectQuery query) {
        // Both inner joins drop any group that has no rule, while the left join keeps rules that
        // are not file hash rules, whose FILE_HASH_ID then comes back null.
        query.addJoin(new Join("ApplicationGroupDetails", "ACPApplicationGroupToRulesRel", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ACPApplicationGroupToRulesRel", "ACPApplicationRules", new String[]{"APP_RULE_ID"}, new String[]{"APP_RULE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ACPApplicationRules", "ACPFileHashRules", new String[]{"APP_RULE_ID"}, new String[]{"APP_RULE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("ApplicationGroupDetails", "APP_GROUP_ID"));
        query.addSelectColumn(Column.getColumn("ApplicationGroupDetails", "GROUP_TYPE"));
        query.addSelectColumn(Column.getColumn("ApplicationGroupDetails", "GROUP_CATEGORY"));
        query.addSelectColumn(Column.getColumn("ACPApplicationRules", "APP_RULE_ID"));
        query.addSelectColumn(Column.getColumn("ACPApplicationRules", "APP_RULE_TYPE"));
        query.addSelectColumn(Column.getColumn("ACPFileHashRules", "FILE_HASH_ID"));
    }

    /**
     * Null arguments are skipped, and any exception is logged under the caller's sourceMethod name
     * and never rethrown, so callers can use this in a finally block.
     */
    public void safelyClosingConnection(DataSet dataSet, Connection connection, String sourceMethod) {
        try {
            if (dataSet != null) {
                dataSet.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, sourceMethod + ": exception while closing the connection", ex);
        }
    }
}
