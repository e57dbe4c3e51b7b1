/*
 * Checks which patches and related rows getProductSPDO returns for a product and service pack. Two
 * patches are stored for product 77, service pack 1; one is superseded, and only the other's rows
 * should come back. The test also checks that colon-separated switch values come back separated by
 * semicolons.
 */
package com.adventnet.sym.server.patch.epm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import org.junit.jupiter.api.Test;

class ScanXmlGeneratorTest {

    /**
     * Builds a row from alternating column names and values; an odd-length list throws
     * ArrayIndexOutOfBoundsException.
     */
    static Row row(String table, Object... columnsAndValues) {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return row;
    }

    @Test
    void productScanDataKeepsCurrentPatchesWithTheirSwitches() throws Exception {
        WritableDataObject data = new WritableDataObject();
        data.addRow(row("PatchDetails", "PATCHID", 901L, "PATCHNAME", "KB901", "PRODUCTID", 77, "SERVICEPACKID", 1));
        data.addRow(row("PatchDetails", "PATCHID", 902L, "PATCHNAME", "KB902", "PRODUCTID", 77, "SERVICEPACKID", 1));
        data.addRow(row("Patch", "PATCHID", 901L, "ISSUPERCEDED", 0));
        // Patch 902 is superseded, so its rows should be left out.
        data.addRow(row("Patch", "PATCHID", 902L, "ISSUPERCEDED", 1));
        data.addRow(row("MSPatch", "PATCHID", 901L, "KBNUMBER", "901"));
        // The only file check belongs to patch 902, so none is returned.
        data.addRow(row("PatchFileCheck", "CHECK_ID", 1L, "PATCHID", 902L, "FILE_NAME", "a.dll"));
        // The colons are expected back as semicolons: "/quiet;/norestart".
        data.addRow(row("ISwitch", "PATCHID", 901L, "VALUE", "/quiet:/norestart"));
        data.addRow(row("ISwitch", "PATCHID", 902L, "VALUE", "/q"));
        DataAccess.add(data);

        // Product 77, service pack 1, the pair both patches share.
        DataObject scanData = ScanXmlGenerator.getProductSPDO(77, 1);

        assertEquals(1, scanData.size("ISwitch"));
        assertEquals("/quiet;/norestart", scanData.getFirstValue("ISwitch", "VALUE"));
        assertEquals(0, scanData.size("PatchFileCheck"));
        assertEquals(1, scanData.size("MSPatch"));
        assertEquals(1, scanData.size("PatchDetails"));
    }
}
