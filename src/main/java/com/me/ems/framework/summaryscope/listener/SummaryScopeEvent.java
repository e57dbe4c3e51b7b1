package com.me.ems.framework.summaryscope.listener;

/**
 * A summary scope (SummaryScopeDefn row) that was added, modified or deleted.
 */
public class SummaryScopeEvent {
    private Long summaryScopeID;
    private int summaryScopeType;

    public SummaryScopeEvent(Long summaryScopeID, int summaryScopeType) {
        this.summaryScopeID = summaryScopeID;
        this.summaryScopeType = summaryScopeType;
    }

    public Long getSummaryScopeID() {
        return summaryScopeID;
    }

    public int getSummaryScopeType() {
        return summaryScopeType;
    }
}
