package com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.utils.LinuxOfflineMetaUtil;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class LinuxOfflineMetaControllerTest {

    @Test
    void statusShowsStoredParamsPerFlavorInNetwork() {
        LinuxOfflineMetaUtil util = LinuxOfflineMetaUtil.getInstance();
        // Ubuntu (flavor 1 when named in PatchConstants) failed, the whole run stays failed
        util.setOfflineMetaParam("FLAVORS_IN_NETWORK", "1,32");
        util.setOfflineMetaParam("offlineMetaDownloadStatus", "223");
        util.setOfflineMetaParam("syncInitiatedBy", "admin");

        Map<Object, Object> status = new LinuxOfflineMetaController().getOfflineMetaDownloadStatus(null);

        assertEquals(223, status.get("offlineMetaDownloadStatus"));
        assertEquals(Boolean.FALSE, status.get("inProgress"));
        // the Red Hat flavor 32 is left out of the per-flavor list
        assertEquals(1, ((List<?>) status.get("flavorWiseStatus")).size());
        assertEquals(224, ((Map<?, ?>) ((List<?>) status.get("flavorWiseStatus")).get(0)).get("status"));
    }
}
