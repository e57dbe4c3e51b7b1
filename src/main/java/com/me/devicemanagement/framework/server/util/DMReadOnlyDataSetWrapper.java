package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.SelectQuery;

/**
 * Runs a select query for reading only and hands back its rows.
 */
public class DMReadOnlyDataSetWrapper {

    public static DMDataSetWrapper executeQuery(SelectQuery selectQuery) throws Exception {
        return DMDataSetWrapper.executeQuery(selectQuery);
    }
}
