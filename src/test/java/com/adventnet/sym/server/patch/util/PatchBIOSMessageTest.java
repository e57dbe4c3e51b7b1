/*
 * Checks how PatchMsgHandler fills the BIOS credential console message. Three managed computers,
 * 11 to 13, are added, and only 11 gets a ResourceCredentialRel row, so the title's {0} must
 * become 2. After 12 and 13 are linked too, modifyMessageContent must return null.
 */
package com.adventnet.sym.server.patch.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.webclient.patch.PatchMsgHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The console message asking to map BIOS credentials counts the computers still without one. */
class PatchBIOSMessageTest {

    /**
     * Adds one row of table to data from alternating column name and value arguments, without
     * writing it; an odd-length list throws ArrayIndexOutOfBoundsException.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /**
     * Builds a fresh ConsoleMessage row each call, with {0} in the title as the count placeholder,
     * and passes a list holding only 1L with the other arguments null.
     */
    private static Map biosMessage() throws Exception {
        Row message = new Row("ConsoleMessage");
        message.set("MSG_NAME", "PATCH_BIOS_MSG");
        message.set("MSG_TITLE", "{0} systems have no BIOS credential");
        message.set("MSG_CONTENT", "Map them <a>now</a>");
        return new PatchMsgHandler().modifyMessageContent(message, null, new ArrayList<>(List.of(1L)), null);
    }

    @Test
    void onlyUnmappedComputersAreCountedAndNoneHidesTheMessage() throws Exception {
        DataObject data = new WritableDataObject();
        // Inclusive loop: ids 11, 12 and 13, each a Resource with a ManagedComputer row at status
        // 61.
        for (long id = 11; id <= 13; id++) {
            row(data, "Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
        }
        // Only 11 is linked, so 3 computers minus 1 gives the expected count of 2.
        row(data, "ResourceCredentialRel", "RESOURCE_ID", 11L, "CREDENTIAL_ID", 7L);
        DataAccess.add(data);

        Map shown = biosMessage();
        assertNotNull(shown);
        // The whole map's text is searched because only the filled title matters here; it is also
        // the failure message.
        assertTrue(shown.toString().contains("2 systems have no BIOS credential"), shown.toString());

        // Only the two new links are added, since the first rows are already stored.
        DataObject rest = new WritableDataObject();
        row(rest, "ResourceCredentialRel", "RESOURCE_ID", 12L, "CREDENTIAL_ID", 7L);
        row(rest, "ResourceCredentialRel", "RESOURCE_ID", 13L, "CREDENTIAL_ID", 7L);
        DataAccess.add(rest);
        // With all three computers linked, none is left to count and no message is returned.
        assertNull(biosMessage());
    }
}
