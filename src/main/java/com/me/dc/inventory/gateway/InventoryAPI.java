package com.me.dc.inventory.gateway;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;

/**
 * Inventory lookups offered to other modules.
 */
public interface InventoryAPI {
    List getProcessorInfo(Long resourceID) throws SyMException;
}
