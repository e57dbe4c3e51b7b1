package com.me.dc.server.addons.listener;

/**
 * Told when the computers that the free edition of the security add-on covers change.
 */
public interface FreeAddOnsComputerListener {

    void computersModified(Long[] resourceIds);
}
