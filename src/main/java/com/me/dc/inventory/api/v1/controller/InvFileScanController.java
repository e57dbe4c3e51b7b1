package com.me.dc.inventory.api.v1.controller;

/**
 * The inventory resources of file scans. InventoryJerseyController lists this class in the inventory
 * controller set; none of its resource methods is in this code base, so Jersey serves nothing
 * under it.
 */
public class InvFileScanController {
}
