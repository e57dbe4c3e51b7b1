/*
 * Base for listeners of computer and domain changes: each callback receives the affected items as
 * a SoMEvent array and returns at once, keeping no state.
 */
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

/**
 * A SoMListener that ignores every change; listeners override the ones they handle.
 */
public abstract class AbstractSoMListenerImpl implements SoMListener {
    /**
     * Being abstract, the class is never registered on its own; an event that a subclass does not
     * override is dropped without any effect.
     */
    public void computerDuplicated(SoMEvent[] somEventArr) {
    }

    public void computersAgentStatusChanged(SoMEvent[] somEventArr) {
    }

    public void computersAdded(SoMEvent[] somEventArr) {
    }

    public void firstComputerAdded(SoMEvent[] somEventArr) {
    }

    public void computersDeleted(SoMEvent[] somEventArr) {
    }

    public void allComputersDeleted(SoMEvent[] somEventArr) {
    }

    public void computersNotManaged(SoMEvent[] somEventArr) {
    }

    public void computersManaged(SoMEvent[] somEventArr) {
    }

    public void computerAgentMoved(SoMEvent[] somEventArr) {
    }

    public void domainsAdded(SoMEvent[] somEventArr) {
    }

    public void domainsDeleted(SoMEvent[] somEventArr) {
    }

    public void domainsUpdated(SoMEvent[] somEventArr) {
    }

    public void computerRenamed(SoMEvent[] somEventArr) {
    }

    public void domainsManaged(SoMEvent[] somEventArr) {
    }

    public void domainsNotManaged(SoMEvent[] somEventArr) {
    }

    public void firstMacComputerAdded(SoMEvent[] somEventArr) {
    }
}
