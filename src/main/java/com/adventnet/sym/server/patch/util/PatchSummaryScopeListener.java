/*
 * Reacts to summary-scope events for technician scopes only. When one is added and no
 * ScopePatchReports row exists for it yet, it looks up the scope's first technician and generates
 * that one scope's patch summary at once, but only if PatchUtil says that technician needs summary
 * generation. A modified technician scope is only recorded with PatchUtil and is not summarized
 * here. Deletion and all-managed events do nothing.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.report.ScopePatchReportHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.ems.framework.summaryscope.listener.SummaryScopeEvent;
import com.me.ems.framework.summaryscope.listener.SummaryScopeListener;
import com.me.ems.framework.summaryscope.utils.SummaryScopeConstants;

public class PatchSummaryScopeListener implements SummaryScopeListener {

    @Override
    public void scopeAdded(final SummaryScopeEvent scopeEvent) {
        final Long scopeId = scopeEvent.getSummaryScopeID();
        final int scopeType = scopeEvent.getSummaryScopeType();
        // The type check comes first, so the database lookup in isSummaryNeeded runs only for
        // technician scopes.
        if ((scopeType == SummaryScopeConstants.TECHNICIAN.intValue()) && isSummaryNeeded(scopeId)) {
            final Long techId = PatchUtil.getInstance().getFirstTechIdForScopeId(scopeId);
            // Despite its name, isTechReportPresent holds whether PatchUtil reports that summary
            // generation is required for this technician.
            final boolean isTechReportPresent = PatchUtil.getInstance().isPatchSummaryGenerationRequired(techId);
            if (isTechReportPresent) {
                final ScopePatchReportHandler reportHandler = new ScopePatchReportHandler();
                // A one-element array limits generation to the newly added scope, tagged with the
                // technician scope type.
                reportHandler.generateScopeSummary(new Long[] { scopeId }, SummaryScopeConstants.TECHNICIAN.intValue());
            }
        }
    }

    @Override
    public void scopeDeleted(final SummaryScopeEvent scopeEvent) {
        //No Options
    }

    @Override
    public void scopeModified(final SummaryScopeEvent scopeEvent) {
        final Long scopeId = scopeEvent.getSummaryScopeID();
        final int scopeType = scopeEvent.getSummaryScopeType();
        if (scopeType == SummaryScopeConstants.TECHNICIAN.intValue()) {
            // The scope ID is only recorded with PatchUtil here; no summary is generated inside
            // this event.
            PatchUtil.getInstance().addToSummaryRequiredScopes(scopeId);
        }
    }

    @Override
    public void invokeSummaryForAllManaged(SummaryScopeEvent summaryScopeEvent) {
        //No Options
    }

    /**
     * Returns true unless a ScopePatchReports row already exists for scopeId. Any exception during
     * the query leaves the default true, so a failed lookup counts as "no report" and scopeAdded
     * goes on to generate.
     */
    private boolean isSummaryNeeded(final Long scopeId) {
        boolean summaryNeeded = Boolean.TRUE;
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopePatchReports"));
            selectQuery.addSelectColumn(Column.getColumn("ScopePatchReports", "*"));
            // Matches rows whose SUMMARY_SCOPE_ID equals the given scope ID; all columns are
            // selected, but only the row's presence is checked.
            selectQuery.setCriteria(new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL));
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if ((dataObject != null) && (!dataObject.isEmpty())) {
                final Row scopePatchReportRow = dataObject.getRow("ScopePatchReports");
                if (scopePatchReportRow != null) {
                    // A report already exists for this scope
                    summaryNeeded = Boolean.FALSE;
                }
            }
        } catch (final Exception ex) {
        }
        return summaryNeeded;
    }

}
