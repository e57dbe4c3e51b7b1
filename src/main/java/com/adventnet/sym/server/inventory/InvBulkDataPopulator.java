package com.adventnet.sym.server.inventory;

/**
 * The shared populator of inventory that the server itself adds for computers (tools data):
 * created once, on first use.
 */
public class InvBulkDataPopulator {

    private static InvBulkDataPopulator invBulkDataPopulator = null;

    public static synchronized InvBulkDataPopulator getInstance() {
        if (invBulkDataPopulator == null) {
            invBulkDataPopulator = new InvBulkDataPopulator();
        }
        return invBulkDataPopulator;
    }
}
