/*
 * Chooses a handler for an inventory change by integer type and gives each handler a field holding
 * the model it last processed; subclasses override the processing method and call up to it first.
 */
package com.me.mdm.server.dynamicvaribleredistribute.distributehandler;

import com.me.mdm.server.dynamicvaribleredistribute.model.InventoryChangeModel;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class InventoryChangeHandler {
    protected static Logger logger = Logger.getLogger("MDMLogger");
    public static final int DYNAMIC_VAR_PHONENUMBER = 1;
    public static InventoryChangeHandler inventoryChangesHandler = null;
    public InventoryChangeModel inventoryChangeModel;

    public static InventoryChangeHandler getInstance(int inventoryType){
        // An unknown type falls back to the handler stored by an earlier call, so it returns null
        // until type 1 has been requested at least once.
        InventoryChangeHandler handler = inventoryChangesHandler;
        switch (inventoryType) {
            case DYNAMIC_VAR_PHONENUMBER:
                handler = new PhoneNumberHandler();
                inventoryChangesHandler = handler;
                break;
            default:
                logger.log(Level.WARNING,"No Case configured for Inventory Handler");
                break;
        }
        return handler;
    }

    public void proccessOperactions(InventoryChangeModel inventoryChangeVal)
    {
        // Each handler instance keeps the last model passed to it.
        this.inventoryChangeModel = inventoryChangeVal;
    }
}
