/*
 * Writes, reads and deletes stored target filters. constructFilterDO first adds the Filter row for
 * its generated id, then for each component an expression row whose generated id links that
 * component's value rows; the stored rows are gathered into one DataObject. getFilterDO reads the
 * same three tables back, and deleteFilter removes value rows, expressions, collection and task
 * links and then the Filter row.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores target filters: a Filter row, a FilterComponentExpr row per component (its type and
 * whether it excludes) and FilterComponentValue rows with the component's values and parameters.
 */
public class FilterHandler {
    private static Logger logger = Logger.getLogger(FilterHandler.class.getName());
    private static FilterHandler filterHandler = null;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FilterHandler getInstance() {
        if (filterHandler == null) {
            filterHandler = new FilterHandler();
        }
        return filterHandler;
    }

    /** Filter category of a filter class: computer (1) and user (2) filters keep their number. */
    public int getCategory(int classId) {
        // Any class id other than 2 falls to 1: 2 gives 2, while 1, 3 and 0 give 1.
        return classId == 2 ? 2 : 1;
    }

    /** Stores a filter of the components (Vector under key 100) and returns its rows. */
    public DataObject constructFilterDO(Hashtable filters) throws Exception {
        WritableDataObject filterRowDO = new WritableDataObject();
        filterRowDO.addRow(PersistFilter.getInstance().setFilterRow());
        // Stored first, so the generated FILTER_ID is known before any component row refers to it.
        DataObject filterDO = DataAccess.add(filterRowDO);
        Long filterId = (Long) filterDO.getFirstValue("Filter", "FILTER_ID");
        // The components must be a Vector under the Integer key 100; a missing key gives null and
        // the loop throws NullPointerException.
        Vector components = (Vector) filters.get(100);
        for (Object component : components) {
            FilterComponent fc = (FilterComponent) component;
            Row exprRow = addExpression(filterDO, filterId, fc.getFilterType(), fc.isNegate());
            // Copied so the component's own parameters keep no VALUE entries; a common parameter
            // named VALUE is overwritten by the component's value.
            Hashtable params = new Hashtable(fc.getCommonFCParams());
            // Hashtable rejects a null value, so every component needs a value, while its id and
            // namespace are optional.
            params.put("VALUE", fc.getValue());
            if (fc.getValueId() != null) {
                params.put("VALUE_ID", fc.getValueId());
            }
            if (fc.getNameSpace() != null) {
                params.put("NAMESPACE", fc.getNameSpace());
            }
            constructFilterCompParamsRow(filterDO, exprRow, params, fc.getFilterIndex());
        }
        return filterDO;
    }

    /**
     * Adds each expression on its own so the returned row carries the generated
     * FILTER_COMP_EXPR_ID that its value rows need.
     */
    static Row addExpression(DataObject filterDO, Long filterId, String filterType, boolean isExclude) throws Exception {
        Row exprRow = new Row("FilterComponentExpr");
        exprRow.set("FILTER_ID", filterId);
        exprRow.set("FILTER_TYPE", filterType);
        exprRow.set("IS_EXCLUDE", isExclude);
        WritableDataObject exprDO = new WritableDataObject();
        exprDO.addRow(exprRow);
        Row added = DataAccess.add(exprDO).getFirstRow("FilterComponentExpr");
        filterDO.addRow(added);
        return added;
    }

    /** Stores each parameter as a FilterComponentValue of the component; usagePattern orders them. */
    public static DataObject constructFilterCompParamsRow(DataObject filterDO, Row fcExprRow, Hashtable fcParams, Integer usagePattern) throws Exception {
        WritableDataObject valueDO = new WritableDataObject();
        for (Object entry : fcParams.entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            Row valueRow = new Row("FilterComponentValue");
            // The expression row must be a stored one, since its generated id is the link.
            valueRow.set("FILTER_COMP_EXPR_ID", fcExprRow.get("FILTER_COMP_EXPR_ID"));
            valueRow.set("PARAM_NAME", String.valueOf(param.getKey()));
            // String.valueOf stores any non-String value as its text, and a null as "null".
            valueRow.set("PARAM_VALUE", String.valueOf(param.getValue()));
            valueRow.set("USAGE_PATTERN", usagePattern);
            valueDO.addRow(valueRow);
        }
        DataObject added = DataAccess.add(valueDO);
        // The stored rows are merged into filterDO, so the caller gets filter, expression and
        // value rows in one DataObject.
        for (Iterator it = added.getRows("FilterComponentValue"); it.hasNext();) {
            filterDO.addRow((Row) it.next());
        }
        return filterDO;
    }

    /** The stored filter with its components and values. */
    public DataObject getFilterDO(Long filterId) throws Exception {
        WritableDataObject filterDO = new WritableDataObject();
        DataObject filter = DataAccess.get("Filter", new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        // An unknown id gives an empty DataObject instead of an error.
        if (filter.isEmpty()) {
            return filterDO;
        }
        filterDO.addRow(filter.getFirstRow("Filter"));
        DataObject exprDO = DataAccess.get("FilterComponentExpr", new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        List exprIds = new ArrayList();
        for (Iterator it = exprDO.getRows("FilterComponentExpr"); it.hasNext();) {
            Row exprRow = (Row) it.next();
            exprIds.add(exprRow.get("FILTER_COMP_EXPR_ID"));
            filterDO.addRow(exprRow);
        }
        // Skips the value query when there are no expressions, so no IN is built over an empty
        // array.
        if (!exprIds.isEmpty()) {
            DataObject valueDO = DataAccess.get("FilterComponentValue", new Criteria(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"), exprIds.toArray(), QueryConstants.IN));
            for (Iterator it = valueDO.getRows("FilterComponentValue"); it.hasNext();) {
                filterDO.addRow((Row) it.next());
            }
        }
        return filterDO;
    }

    public void deleteFilter(long filterId) throws Exception {
        DataObject exprDO = DataAccess.get("FilterComponentExpr", new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        List exprIds = new ArrayList();
        for (Iterator it = exprDO.getRows("FilterComponentExpr"); it.hasNext();) {
            exprIds.add(((Row) it.next()).get("FILTER_COMP_EXPR_ID"));
        }
        // Value rows go first because they are found only through the expression ids, which the
        // next delete removes.
        if (!exprIds.isEmpty()) {
            DataAccess.delete(new Criteria(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"), exprIds.toArray(), QueryConstants.IN));
        }
        DataAccess.delete(new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        DataAccess.delete(new Criteria(Column.getColumn("FilterToCollection", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        DataAccess.delete(new Criteria(Column.getColumn("FilterToTask", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        // The Filter row goes last, after the expression, collection and task rows that hold its
        // id; for an unknown id the deletes match no rows.
        DataAccess.delete(new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterId, QueryConstants.EQUAL));
        logger.log(Level.INFO, "Filter {0} deleted", filterId);
    }
}
