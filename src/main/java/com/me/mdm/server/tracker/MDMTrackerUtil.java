package com.me.mdm.server.tracker;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;

/**
 * Counting columns of the MDM summaries.
 */
public class MDMTrackerUtil {

    /** How many rows the case expression gives a value for, as a column of the type (java.sql.Types) named by the alias. */
    public Column getCountCaseExpressionColumn(CaseExpression caseExpression, int type, String columnAlias) {
        Column column = caseExpression.count();
        column.setType(type);
        column.setColumnAlias(columnAlias);
        return column;
    }

    /** The largest value the case expression gives, as a column of the type (java.sql.Types) named by the alias. */
    public Column getMaxCaseExpressionColumn(CaseExpression caseExpression, int type, String columnAlias) {
        Column column = caseExpression.maximum();
        column.setType(type);
        column.setColumnAlias(columnAlias);
        return column;
    }
}
