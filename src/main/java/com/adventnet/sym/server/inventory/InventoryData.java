package com.adventnet.sym.server.inventory;

/**
 * One posted inventory item as the populators pass it on: whose scan it is and how it ended.
 */
public class InventoryData {
    public Long resourceID = null;
    public Long customerID = null;
    public String computerName = null;
    public String domainName = null;
    public String fileName = null;
    public int scanStatus = InvClientScanStatusPopulator.SCAN_FAILED;
    public String remarks = null;
}
