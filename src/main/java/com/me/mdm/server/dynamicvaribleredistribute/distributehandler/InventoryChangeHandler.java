package com.me.mdm.server.dynamicvaribleredistribute.distributehandler;

import com.me.mdm.server.dynamicvaribleredistribute.model.InventoryChangeModel;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class InventoryChangeHandler {
    protected static Logger logger = Logger.getLogger("MDMLogger");
    public static final int DYNAMIC_VAR_PHONENUMBER = 1;
    public static InventoryChangeHandler inventoryChangesHandler = null;
    public static InventoryChangeModel inventoryChangeModel;

    /**
     * Each call for a phone-number type builds a new handler; any other type returns the handler
     * stored by an earlier call, or null if none was ever built.
     */
    public static InventoryChangeHandler getInstance(int inventoryType){
        switch (inventoryType) {
            case DYNAMIC_VAR_PHONENUMBER:
                inventoryChangesHandler = new PhoneNumberHandler();
                break;
            default:
                logger.log(Level.WARNING,"No Case configured for Inventory Handler");
                break;
        }
        return inventoryChangesHandler;
    }

    public void proccessOperactions(InventoryChangeModel inventoryChangeVal)
    {
        // The field is static, so every handler instance shares the last model passed in.
        this.inventoryChangeModel = inventoryChangeVal;
    }
}
