package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.Row;

import java.util.List;

import org.json.JSONObject;

/**
 * The computer's own inventory (InvComputer) from a posted entry of the computer class.
 */
public class InvComputerDataPopulator {

    /**
     * Sets on the computer's row every InvComputer column the entry gives a value for; the other
     * columns keep their values.
     */
    public static Row createComputerRow(JSONObject entry, List columnsList, Row computerRow) {
        Row posted = new InventoryDataHandler().createRow(entry, columnsList, "InvComputer", 0);
        for (Object column : posted.getColumns()) {
            Object value = posted.get((String) column);
            if (value != null && !(value instanceof com.adventnet.persistence.UniqueValueHolder)) {
                computerRow.set((String) column, value);
            }
        }
        return computerRow;
    }
}
