package com.me.dc.inventory.api.v1.service;

import com.adventnet.sym.server.inventory.InvDBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inventory settings changed on the server's behalf, such as the software component flow that a
 * patch-database sync switches on or off.
 */
public class InventoryService {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /** Stores whether the software component flow is on ("true") or off. */
    public void changeSWComponentFlow(String enableValue) {
        InvDBUtil.getInstance().updateInvParameter("SWComponentFlowEnabled", String.valueOf(Boolean.parseBoolean(enableValue)));
        logger.log(Level.INFO, "Software component flow set to {0}", enableValue);
    }
}
