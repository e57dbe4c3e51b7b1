/*
 * Checks the product-specific header banner about old agent binaries: a stored parameter switches
 * it on, a technician gets nothing, and an admin gets it on the first call only.
 */
package com.me.dcop.headerbanner.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.server.HeaderBanner.factory.HeaderBannerServiceAPI;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class HeaderBannerServiceImplTest {

    @Test
    void anAdminIsToldOnceAboutOldAgentFiles() throws Exception {
        // The SoMParams row is stored through DataAccess, so the service finds
        // isOldAgentBinariesUsed set to "true" in the database.
        Row param = new Row("SoMParams");
        param.set("PARAM_NAME", "isOldAgentBinariesUsed");
        param.set("PARAM_VALUE", "true");
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(param);
        DataAccess.add(dataObject);

        HeaderBannerServiceAPI service = new HeaderBannerServiceImpl();
        User technician = new User(501L, 501L, "tech", "-", "local", Set.of("Common_Write"));
        // The technician holds only the Common_Write role and gets an empty map.
        assertTrue(service.getProductSpecificHeaderBannerDetail(technician).isEmpty());

        User admin = new User(502L, 502L, "somadmin", "-", "local", Set.of("SOM_Admin"));
        Map<String, Object> banner = service.getProductSpecificHeaderBannerDetail(admin);
        assertEquals(Boolean.TRUE, banner.get("isAlertMsgRequired"));
        assertEquals(Boolean.TRUE, banner.get("showCloseOption"));
        // A second call for the same admin returns an empty map, while isHeaderBannerApplicable
        // still answers true.
        assertTrue(service.getProductSpecificHeaderBannerDetail(admin).isEmpty());
        assertTrue(service.isHeaderBannerApplicable());
    }
}
