package com.me.mdm.scalability.metaqueryfw;

import com.adventnet.client.components.table.web.TableViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;

/**
 * A table view whose query has two layers: the view's own tables (getBaseQuery), whose columns are
 * aliased "Table.COLUMN", become the derived table "baseQuery", and the lookup tables are joined to
 * it (getMetaQuery). Filters go on the inner query (getBaseQueryFromMetaQuery); the sorting on the
 * outer one, by those aliases. The reference query is the same view on the plain tables.
 */
public abstract class MDMMetaQueryVRAction extends TableViewController {

    protected abstract SelectQuery getBaseQuery(ViewContext viewCtx) throws Exception;

    protected abstract SelectQuery getMetaQuery(DerivedTable baseQueryDtab, ViewContext viewContext);

    protected abstract SelectQuery getReferenceQuery(ViewContext viewContext) throws Exception;

    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        SelectQuery metaQuery = getMetaQuery(new DerivedTable("baseQuery", getBaseQuery(viewCtx)), viewCtx);
        SelectQuery interChangedQuery = rearrangeJoins(metaQuery, getReferenceQuery(viewCtx), viewCtx);
        return interChangedQuery != null ? interChangedQuery : metaQuery;
    }

    /**
     * The query to use in place of the meta query, or null to keep it. No view here says
     * when its reference query is to be used instead: the meta query is kept.
     */
    protected SelectQuery rearrangeJoins(SelectQuery metaQuery, SelectQuery referenceQuery, ViewContext viewCtx) {
        return null;
    }

    /** The inner query of a meta query (its derived table "baseQuery"); a query without one is its own base. */
    protected SelectQuery getBaseQueryFromMetaQuery(SelectQuery metaQuery) {
        for (Object table : metaQuery.getTableList()) {
            if (table instanceof DerivedTable) {
                return (SelectQuery) ((DerivedTable) table).getSubQuery();
            }
        }
        return metaQuery;
    }

    /** Sets the inner query's criteria. */
    protected void setCriteriaForBaseQuery(SelectQuery baseQuery, com.adventnet.ds.query.Criteria criteria) {
        baseQuery.setCriteria(criteria);
    }

    /**
     * Sorts the outer query by the state parameter sortColumn, the alias "Table.COLUMN" of a column
     * of the derived table, descending when sortOrder is desc.
     */
    protected void setColumnSort(SelectQuery selectQuery, ViewContext viewCtx) {
        Object sortColumn = viewCtx.getStateParameter("sortColumn");
        if (sortColumn != null) {
            boolean ascending = !"desc".equalsIgnoreCase(String.valueOf(viewCtx.getStateParameter("sortOrder")));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("baseQuery", String.valueOf(sortColumn)), ascending));
        }
    }
}
