package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.profiles.api.model.AppStatusModel;
import com.me.mdm.server.profiles.api.model.ProfileStatusModel;
import org.junit.jupiter.api.Test;

class ApiStatusDataHandlerTest {

    private static void profile(Long customerId, int type, boolean trashed) throws Exception {
        Long profileId = (Long) add("Profile", "PROFILE_NAME", "p", "PROFILE_TYPE", type, "IS_MOVED_TO_TRASH", trashed).get("PROFILE_ID");
        add("ProfileToCustomerRel", "PROFILE_ID", profileId, "CUSTOMER_ID", customerId);
    }

    private static ProfileStatusModel status(int profileType, Long customerId) {
        ProfileStatusModel model = new ProfileStatusModel();
        model.setCustomerId(customerId);
        return ApiStatusDataHandler.getInstance(profileType).getProfileStatus(model);
    }

    @Test
    void profileCountsAreByTheTypesOfTheHandlerAndCountTheTrashToo() throws Exception {
        profile(7701L, 1, false);
        profile(7701L, 1, true);
        profile(7701L, 10, false);
        profile(7701L, 9, false);
        profile(7702L, 1, false);
        ProfileStatusModel configurations = status(10, 7701L);
        assertEquals(3, configurations.getProfileCount());
        assertEquals(1, configurations.getTrashProfileCount());
        assertEquals(1, status(9, 7701L).getProfileCount());
        assertEquals(0, status(5, 7701L).getProfileCount());
        assertThrows(APIHTTPException.class, () -> ApiStatusDataHandler.getInstance(6));
    }

    @Test
    void appCountsAddUpdatesAndTheStoresSetUp() throws Exception {
        profile(7703L, 2, false);
        Long storeApp = (Long) add("MdAppGroupDetails", "CUSTOMER_ID", 7703L).get("APP_GROUP_ID");
        Long enterpriseApp = (Long) add("MdAppGroupDetails", "CUSTOMER_ID", 7703L).get("APP_GROUP_ID");
        add("MdPackageToAppGroup", "PACKAGE_ID", 1L, "APP_GROUP_ID", storeApp, "PACKAGE_TYPE", 0);
        add("MdPackageToAppGroup", "PACKAGE_ID", 2L, "APP_GROUP_ID", enterpriseApp, "PACKAGE_TYPE", 2);
        add("MdAppCatalogToResourceExtn", "RESOURCE_ID", 1L, "APP_GROUP_ID", storeApp, "IS_UPDATE_AVAILABLE", true);
        add("MdAppCatalogToResourceExtn", "RESOURCE_ID", 2L, "APP_GROUP_ID", storeApp, "IS_UPDATE_AVAILABLE", true);
        add("MdAppCatalogToResourceExtn", "RESOURCE_ID", 1L, "APP_GROUP_ID", enterpriseApp, "IS_UPDATE_AVAILABLE", true);
        add("WindowsBusinessStoreDetails", "CUSTOMER_ID", 7703L, "DOMAIN_NAME", "example.com");

        AppStatusModel apps = (AppStatusModel) status(2, 7703L);
        assertEquals(1, apps.getProfileCount());
        assertEquals(2, apps.getUpdateCount());
        assertEquals(1, apps.getStoreAppUpdateCount());
        assertTrue(apps.isBstoreConfigured());
        assertEquals(Boolean.FALSE, apps.getVppConfigured());
    }
}
