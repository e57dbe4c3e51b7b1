/*
 * Callback contract for changes to the scope of management: each method receives a batch of
 * SoMEvent objects for the affected computers or domains. SoMHandler.notifyListeners calls
 * computersAdded or computersDeleted on each registered listener and logs any exception it throws.
 * An implementing class has to provide every method.
 */
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

/**
 * Told by SoMHandler of changes to the scope of management (computers and domains).
 */
public interface SoMListener {
    void computerDuplicated(SoMEvent[] somEventArr);

    void computersAgentStatusChanged(SoMEvent[] somEventArr);

    void computersAdded(SoMEvent[] somEventArr);

    void firstComputerAdded(SoMEvent[] somEventArr);

    void computersDeleted(SoMEvent[] somEventArr);

    void allComputersDeleted(SoMEvent[] somEventArr);

    void computersNotManaged(SoMEvent[] somEventArr);

    void computersManaged(SoMEvent[] somEventArr);

    void computerAgentMoved(SoMEvent[] somEventArr);

    void domainsAdded(SoMEvent[] somEventArr);

    void domainsDeleted(SoMEvent[] somEventArr);

    void domainsUpdated(SoMEvent[] somEventArr);

    void computerRenamed(SoMEvent[] somEventArr);

    void domainsManaged(SoMEvent[] somEventArr);

    void domainsNotManaged(SoMEvent[] somEventArr);

    void firstMacComputerAdded(SoMEvent[] somEventArr);
}
