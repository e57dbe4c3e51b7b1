package com.me.ems.framework.summaryscope.listener;

/**
 * Told of changes to the summary scopes so that a module can build or queue its summaries.
 */
public interface SummaryScopeListener {
    void scopeAdded(SummaryScopeEvent scopeEvent);

    void scopeDeleted(SummaryScopeEvent scopeEvent);

    void scopeModified(SummaryScopeEvent scopeEvent);

    void invokeSummaryForAllManaged(SummaryScopeEvent scopeEvent);
}
