/*
 * Seeds a last Windows release time of 1000 and three patches, two released at 2000 and one at
 * 500. It then expects the patch API to report "3" patches in all and "2" new ones, which are
 * those released after the stored time. Both counts come back as strings.
 */
package com.me.dc.som.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.server.factory.PatchDependenciesApi;
import com.me.dc.server.factory.SoMApiFactoryProvider;

import org.junit.jupiter.api.Test;

class PatchDependenciesApiImplTest {

    @Test
    void somModuleCountsPatchesThroughTheRegistry() throws Exception {
        DataObject patches = new WritableDataObject();
        Row lastSync = new Row("StaticCrawlerParams");
        lastSync.set("PARAM_NAME", "WINDOWS_LAST_RELEASE_TIME");
        lastSync.set("PARAM_VALUE", "1000");
        patches.addRow(lastSync);
        for (long id = 9001L; id <= 9003L; id++) {
            Row patch = new Row("Patch");
            patch.set("PATCHID", id);
            patches.addRow(patch);
            Row details = new Row("PatchDetails");
            details.set("PATCHID", id);
            // Patch 9003 is released at 500, before the stored 1000, so it counts toward all
            // patches but not new ones.
            details.set("RELEASEDTIME", id == 9003L ? 500L : 2000L);
            patches.addRow(details);
        }
        DataAccess.add(patches);

        PatchDependenciesApi api = SoMApiFactoryProvider.getPatchDependenciesApi();
        assertEquals("3", api.getAllPatchesCount());
        // released since the last sync
        assertEquals("2", api.getNewPatchesCount());
    }
}
