/*
 * Tests DeprovisionService's wipe checks for customer 81. validateWipeStatus sorts the requested
 * ids into unmanaged, personal and corporate devices and reports which wipe options may be shown.
 * Its remark codes change with the privacy settings and the signed-in user. saveRemoteWipeOptions
 * stores a DeviceWipeOptions row only when the device allows a wipe, and otherwise throws
 * APIHTTPException carrying an error code. The current user is set through AuthUtilAccessAPIImpl
 * and cleared after each test.
 */
package com.me.mdm.server.device.api.service;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsRequestModel;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsResponseModel;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DeprovisionServiceTest {

    static final Long CUSTOMER = 81L;
    /**
     * Login id of the built-in admin, looked up once before the tests.
     */
    static Long adminLogin;

    /** A managed device of the customer: platform (1 iOS, 2 Android, 3 Windows), ownership (1 corporate, 2 personal). */
    private static Long device(long resourceId, int platform, int ownedBy) throws Exception {
        // The caller's resource id is used as given, and the database is shared between tests, so
        // each test uses its own id range (81xx, 82xx).
        add("Resource", "RESOURCE_ID", resourceId, "NAME", "device " + resourceId, "RESOURCE_TYPE", 120, "CUSTOMER_ID", CUSTOMER);
        add("ManagedDevice", "RESOURCE_ID", resourceId, "UDID", "d" + resourceId, "PLATFORM_TYPE", platform, "MANAGED_STATUS", 2, "OWNED_BY", ownedBy, "IS_PROFILE_OWNER", false);
        return resourceId;
    }

    @BeforeAll
    static void deprovisionAdmin() throws Exception {
        Row login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), "admin", QueryConstants.EQUAL)).getRow("AaaLogin");
        adminLogin = (Long) login.get("LOGIN_ID");
        // admin holds MDM_Deprovision_Admin, one of the Administrator role's starting roles
        // personal devices of the customer may not be wiped completely
        add("MDMPrivacySettings", "CUSTOMER_ID", CUSTOMER, "OWNED_BY", 2, "DISABLE_WIPE", 2);
    }

    @AfterEach
    void signOut() {
        // Clearing the user after each test keeps one test's login out of the next.
        AuthUtilAccessAPIImpl.setCurrentUser(null);
    }

    private static void signIn(Long loginId) {
        // Makes the given login the current user. Every other field is the same for both logins
        // used here.
        AuthUtilAccessAPIImpl.setCurrentUser(new User(1L, loginId, "admin", "-", "local", Collections.emptySet()));
    }

    private static DeprovisionWipeOptionsResponseModel validate(Long... deviceIds) {
        DeprovisionWipeOptionsRequestModel request = new DeprovisionWipeOptionsRequestModel();
        request.setDeviceIds(Arrays.asList(deviceIds));
        return new DeprovisionService().validateWipeStatus(request);
    }

    @Test
    void theWipeOptionsFollowPrivacyAccessRightsAndTheCallersRoles() throws Exception {
        Long iphone = device(8101L, 1, 1);
        // 8 | 16 sets both bits, giving 24. Device 8201 below has only 8 and is saved, while 8203
        // has only 16 and is refused with CMD0004.
        add("IOSAccessRights", "RESOURCE_ID", iphone, "ACCESS_RIGHTS", 8 | 16);
        // The iPhone has an EID, and the response below shows wipe_but_retain_esim.
        add("MdDeviceInfo", "RESOURCE_ID", iphone, "EID", "89049032000001000000");
        Long android = device(8102L, 2, 2);
        Long windows = device(8103L, 3, 1);

        signIn(adminLogin);
        // 8199 has no rows at all and comes back among the unmanaged ids.
        DeprovisionWipeOptionsResponseModel options = validate(iphone, android, windows, 8199L);
        assertEquals(Arrays.asList(8199L), options.getUnManagedDeviceIds());
        // The personal count of 1 is the Android device, and the iPhone and the Windows device
        // make up the corporate 2.
        assertEquals("1 2", options.getPersonalDevicesCount() + " " + options.getCorporateDevicesCount());
        assertEquals(true, options.getIsCompleteWipeEnabled());
        assertEquals("Corporate Device with Wipe Enabled present, Hence Complete Wipe has been enabled", options.getCompleteWipeEnabledRemarks());
        // The overall flag is true because a corporate device allows a wipe. The all-devices flag
        // is false because of the personal Android.
        assertEquals(false, options.getIsCompleteWipeEnabledForAllDevices(), "the personal Android device may not be wiped");
        assertEquals(true, options.getShowWipeOptions().get("wipe_but_retain_esim"));
        // The lock PIN and SD card options stay hidden for this mix of devices.
        assertEquals(false, options.getShowWipeOptions().get("wipe_lock_pin"));
        assertEquals(false, options.getShowWipeOptions().get("wipe_sd_card"));
        // A TreeSet sorts the returned ids, so the check does not depend on list order. The
        // personal Android is left out.
        assertEquals(Arrays.asList(iphone, windows), new java.util.TreeSet<>(new DeprovisionService().getCompleteWipeSupportedDevicesList(Arrays.asList(iphone, android, windows))).stream().toList());

        DeprovisionWipeOptionsResponseModel single = validate(android);
        // With the personal Android alone, the disabled remark code is WIP0006.
        assertEquals("WIP0006", single.getCompleteWipeDisabledRemarksCode());

        // Switching to login -1 instead of admin turns complete wipe off with WIP0009, though the
        // devices are the same.
        signIn(-1L);
        DeprovisionWipeOptionsResponseModel unauthorized = validate(iphone, windows);
        assertEquals("WIP0009", unauthorized.getCompleteWipeDisabledRemarksCode());
        assertEquals(false, unauthorized.getIsCompleteWipeEnabled());
        // The iOS flag is still reported when the caller may not wipe.
        assertEquals(true, unauthorized.getIosDeviceExist());
    }

    /**
     * Builds the request shape the service reads, with the device and customer in msg_header.
     * msg_body is left out when body is null.
     */
    private static JSONObject request(Long deviceId, JSONObject body) {
        JSONObject request = new JSONObject().put("msg_header", new JSONObject()
                .put("resource_identifier", new JSONObject().put("device_id", deviceId))
                .put("filters", new JSONObject().put("customer_id", CUSTOMER)));
        return body == null ? request : request.put("msg_body", body);
    }

    private static Row wipeOptions(Long deviceId) throws Exception {
        return DataAccess.get("DeviceWipeOptions", new Criteria(Column.getColumn("DeviceWipeOptions", "RESOURCE_ID"), deviceId, QueryConstants.EQUAL)).getRow("DeviceWipeOptions");
    }

    @Test
    void wipeOptionsAreStoredOnlyWhereTheDeviceAllowsAWipe() throws Exception {
        Long iphone = device(8201L, 1, 1);
        add("IOSAccessRights", "RESOURCE_ID", iphone, "ACCESS_RIGHTS", 8);
        add("MdDeviceInfo", "RESOURCE_ID", iphone, "EID", "89049032000001000001");
        // The body key is lower case here and upper case in the Android call below, and both
        // values end up stored.
        new DeprovisionService().saveRemoteWipeOptions(request(iphone, new JSONObject().put("wipe_but_retain_esim", true)));
        assertEquals(true, wipeOptions(iphone).get("WIPE_BUT_RETAIN_ESIM"));

        Long android = device(8202L, 2, 1);
        new DeprovisionService().saveRemoteWipeOptions(request(android, new JSONObject().put("WIPE_SD_CARD", true)));
        assertEquals(true, wipeOptions(android).get("WIPE_SD_CARD"));

        Long noErase = device(8203L, 1, 1);
        add("IOSAccessRights", "RESOURCE_ID", noErase, "ACCESS_RIGHTS", 16);
        assertTrue(assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request(noErase, new JSONObject()))).getMessage().contains("CMD0004"));

        Long personal = device(8204L, 2, 2);
        assertTrue(assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request(personal, new JSONObject()))).getMessage().contains("CMD0001"));
        // TRACKING_STATUS 2 in LostModeTrackInfo lets this same personal device, refused with
        // CMD0001 just above, be saved on the next try.
        add("LostModeTrackInfo", "RESOURCE_ID", personal, "TRACKING_STATUS", 2);
        new DeprovisionService().saveRemoteWipeOptions(request(personal, new JSONObject()));
        assertEquals(false, wipeOptions(personal).get("WIPE_SD_CARD"), "a lost device may be wiped whatever the privacy settings");

        // 8299 was never created, so the service throws with COM0008.
        assertTrue(assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request(8299L, new JSONObject()))).getMessage().contains("COM0008"));
    }
}
