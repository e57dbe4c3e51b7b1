/*
 * Works out which remote-wipe choices a deprovision request may offer, and stores the per-device
 * wipe options picked for a wipe. validateWipeStatus takes a batch of devices and gets their
 * privacy-setting and lost-mode lists from PrivacySettingsHandler. It keeps only the iOS devices
 * that grant the erase access right, then turns the result into flags, counts, remarks and a map
 * of extra options for the response model. saveRemoteWipeOptions and the four-argument
 * saveWipeOptions both lead into the three-argument saveWipeOptions, which re-checks one device
 * and writes platform-specific options through RemoteWipeHandler.
 * getCompleteWipeSupportedDevicesList applies the same batch rule and returns the qualifying ids.
 */
package com.me.mdm.server.device.api.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.security.RemoteWipeHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.device.DeviceFacade;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsRequestModel;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsResponseModel;
import com.me.mdm.server.enrollment.EnrollmentSettingsHandler;
import com.me.mdm.server.enrollment.ios.AppleAccessRightsHandler;
import com.me.mdm.server.ios.apns.APNsCertificateHandler;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;
import com.me.mdm.server.privacy.PrivacySettingsHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeprovisionService {
    private static final Logger logger = Logger.getLogger("MDMEnrollment");
    /**
     * Builds the response in stages: first ownership counts and unmanaged ids for every caller,
     * then the complete-wipe analysis only for users holding a deprovision admin role. Any
     * exception is logged and swallowed, never thrown. The flags are copied into the model only at
     * the end, so a failure before that returns a model without them.
     */
    public DeprovisionWipeOptionsResponseModel validateWipeStatus(DeprovisionWipeOptionsRequestModel deprovisionWipeOptionsRequestModel) {
        DeprovisionWipeOptionsResponseModel deprovisionWipeOptionsResponseModel = new DeprovisionWipeOptionsResponseModel();
        try {
            logger.log(Level.INFO, "[Deprovision] Start of DeprovisionService - validateWipeStatus...");
            APIUtil apiUtil = new APIUtil();
            EnrollmentSettingsHandler enrollmentHandller = EnrollmentSettingsHandler.getInstance();
            int completeWipeSupportedDevicesCount = 0;
            List<Long> deviceIds = deprovisionWipeOptionsRequestModel.getDeviceIds();
            List<Long> unManagedDeviceIds = null;
            // The analysis below works only on devices that are managed or waiting for a wipe. Ids
            // from the request that are unmanaged are fetched separately and returned as their own
            // list.
            List<Long> managedOrWipePendingDeviceIds = enrollmentHandller.getListOfManagedOrWipePendingDevices(deviceIds);
            Map<Integer, Integer> personalAndCorporateDevicesMap = enrollmentHandller.getCountOfPersonalAndCorporateDevices(managedOrWipePendingDeviceIds);
            Boolean isIosDevicePlatformExist=Boolean.FALSE;
            Boolean isApnsExpired=Boolean.FALSE;
            Boolean isWindowsDevicePlatformExist=Boolean.FALSE;
            Boolean isWindowsAzureDeviceExist = Boolean.FALSE;
            Boolean isAndroidDeviceExist=Boolean.FALSE;
            Boolean isAndroidDeviceWithCompleteWipePresent=Boolean.FALSE;
            Boolean isIosAccessRightEnabled=Boolean.FALSE;
            Boolean isCompleteWipeEnabled=Boolean.FALSE;
            Boolean isCorporateWipeRestricted=Boolean.FALSE;
            Boolean isCompleteWipeEnabledForAllDevices=Boolean.FALSE;
            Boolean isWipeLockPinSupported=Boolean.FALSE;
            Boolean isEsimSupported=Boolean.FALSE;
            String completeWipeEnabledRemarks = null;
            String completeWipeDisabledRemarks = null;
            String completeWipeDisabledRemarksCode = null;
            // The iOS and APNs flags are computed before the role check, so they are reported even
            // to users without a deprovision role.
            isIosDevicePlatformExist = MDMUtil.getInstance().isIosPlatformPresentInResList(managedOrWipePendingDeviceIds);
            isApnsExpired = APNsCertificateHandler.getInstance().isApnsExpired();
            unManagedDeviceIds = enrollmentHandller.getListOfUnManagedDevices(deviceIds);
            // Only keys 1 and 2 are read, and any other ownership key is ignored. A key missing
            // from the map leaves that count unset in the model rather than set to zero.
            for (Map.Entry<Integer, Integer> ownedByMap : personalAndCorporateDevicesMap.entrySet()) {
                // 2 = employee owned, 1 = company owned
                if (2 == ownedByMap.getKey()) {
                    Long noOfDevices = (long) ownedByMap.getValue();
                    deprovisionWipeOptionsResponseModel.setPersonalDevicesCount(noOfDevices);
                } else if (1 == ownedByMap.getKey()){
                    Long noOfDevices = (long) ownedByMap.getValue();
                    deprovisionWipeOptionsResponseModel.setCorporateDevicesCount(noOfDevices);
                }
            }
            // Without either deprovision admin role the whole analysis below is skipped. Every
            // complete-wipe flag and wipe option stays FALSE, and only the authorization remark
            // with code WIP0009 is returned.
            if(apiUtil.checkRolesForCurrentUser(new String[]{"MDM_Deprovision_Admin", "ModernMgmt_Deprovision_Admin"})) {
                isWindowsDevicePlatformExist = MDMUtil.getInstance().isWindowsPlatformPresentInResList(managedOrWipePendingDeviceIds);
                isWindowsAzureDeviceExist = enrollmentHandller.checkIfWindowsAzureDeviceExist(managedOrWipePendingDeviceIds);
                isAndroidDeviceExist = enrollmentHandller.checkIfAndroidDeviceExist(managedOrWipePendingDeviceIds);
                // Each key of the returned map names one list of device ids. The code below calls
                // isEmpty, contains and addAll on every list, so each key is expected to be
                // present with a non-null list.
                HashMap<String, List<Long>> wipePrivacyAndLostModeEnabledDevicesMap = new PrivacySettingsHandler().findWipePrivacyAndLostModeEnabledDevices(managedOrWipePendingDeviceIds);
                List<Long> personalDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_ios_list");
                List<Long> personalDeviceWipeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_windows_list");
                List<Long> personalDeviceWipeEnabledAndroidDeviceOwnerResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_android_device_owner_list");
                List<Long> personalDeviceWipeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_chrome_list");
                List<Long> corporateDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_ios_list");
                List<Long> corporateDeviceWipeEnabledNonIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_non_ios_list");
                List<Long> lostModeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_ios_list");
                List<Long> lostModeEnabledAndroidResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_android_list");
                List<Long> lostModeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_windows_list");
                List<Long> lostModeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_chrome_list");
                HashMap<Long, Integer> resourceIosAccessRightsMap = null;
                // Corporate wipe is marked restricted only when the feature flag is on and the
                // user lacks both settings roles. The flag is only reported in the response;
                // nothing here blocks a wipe because of it.
                if (MDMFeatureParamsHandler.getInstance().isFeatureEnabled("RESTRICT_CORPORATE_WIPE") && !apiUtil.checkRolesForCurrentUser(new String[]{"MDM_Settings_Write", "MDM_Settings_Admin"})) {
                    isCorporateWipeRestricted = Boolean.TRUE;
                }
                // The first non-empty list in this chain decides the enabled remark. For example,
                // a batch holding both a corporate non-iOS wipe-enabled device and a lost-mode
                // Windows device reports only the corporate reason. iOS lists are left out of the
                // chain because iOS devices qualify only with the erase access right, which is
                // checked afterwards.
                if (!corporateDeviceWipeEnabledNonIosResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Corporate Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if(!personalDeviceWipeEnabledWindowsResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Personal Windows Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if(!personalDeviceWipeEnabledAndroidDeviceOwnerResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Personal Device Owner Android Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if(!personalDeviceWipeEnabledChromeResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Personal Chrome Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if(!lostModeEnabledAndroidResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Lost Mode enabled Android Device present, Hence Complete Wipe has been enabled";
                } else if(!lostModeEnabledWindowsResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Lost Mode enabled Windows Device present, Hence Complete Wipe has been enabled";
                } else if(!lostModeEnabledChromeResIdList.isEmpty()) {
                    isCompleteWipeEnabled=Boolean.TRUE;
                    completeWipeEnabledRemarks = "Lost Mode enabled Chrome Device present, Hence Complete Wipe has been enabled";
                }
                // The set drops ids that sit in more than one iOS list, such as a corporate
                // wipe-enabled device that is also in lost mode. Each device's access rights are
                // then fetched and counted once.
                Set<Long> iosWipeEnabledAndLostModeEnabledSet = new HashSet<>();
                iosWipeEnabledAndLostModeEnabledSet.addAll(corporateDeviceWipeEnabledIosResIdList);
                iosWipeEnabledAndLostModeEnabledSet.addAll(personalDeviceWipeEnabledIosResIdList);
                iosWipeEnabledAndLostModeEnabledSet.addAll(lostModeEnabledIosResIdList);
                List<Long> iosWipeEnabledAndLostModeEnabledList = new ArrayList<>(iosWipeEnabledAndLostModeEnabledSet);
                List<Long> iosAccessRightEnabledList = new ArrayList<>();
                if (!iosWipeEnabledAndLostModeEnabledList.isEmpty()) {
                    resourceIosAccessRightsMap = new AppleAccessRightsHandler().getResourceIosAccessRightsMapForResourceIds(iosWipeEnabledAndLostModeEnabledList);
                    for (Map.Entry<Long, Integer> resourceIosAccessRightMap : resourceIosAccessRightsMap.entrySet()) {
                        Long resourceId = resourceIosAccessRightMap.getKey();
                        Integer accessRight = resourceIosAccessRightMap.getValue();
                        // Only devices whose stored access rights include DEVICE_ERASE are kept.
                        // These alone count as iOS devices able to take a complete wipe.
                        if (AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRight)) {
                            iosAccessRightEnabledList.add(resourceId);
                        }
                    }
                    if (!iosAccessRightEnabledList.isEmpty()) {
                        isIosAccessRightEnabled = Boolean.TRUE;
                        // The iOS remark is used only when no rule in the chain above enabled
                        // complete wipe, so an earlier remark is never overwritten.
                        if (!isCompleteWipeEnabled) {
                            isCompleteWipeEnabled = Boolean.TRUE;
                            completeWipeEnabledRemarks = "IOS Device with Wipe or Lost Mode Enabled & Access Right present, Hence Complete Wipe has been enabled";
                        }
                    }
                }
                if (isCompleteWipeEnabled) {
                    logger.log(Level.INFO, "[Deprovision] Complete Wipe Enabled Final Remarks: {0}", new Object[]{completeWipeEnabledRemarks});
                }
                // A disabled reason is worked out only for a single-device request with complete
                // wipe still off; for larger batches the disabled remark and code stay null. With
                // one device, the platform flags describe that device, and the Android, iOS,
                // Windows order picks at most one branch.
                if (managedOrWipePendingDeviceIds.size() == 1 && !isCompleteWipeEnabled) {
                    Long resId = managedOrWipePendingDeviceIds.get(0);
                    // Privacy wipe here means membership in any wipe-enabled list except the
                    // personal Chrome one. Lost mode covers the iOS, Android and Windows lists. A
                    // device found in neither gets the privacy remark WIP0006 in the branches
                    // below.
                    boolean isWipePrivacyEnabled = personalDeviceWipeEnabledIosResIdList.contains(resId) || personalDeviceWipeEnabledWindowsResIdList.contains(resId) || personalDeviceWipeEnabledAndroidDeviceOwnerResIdList.contains(resId) || corporateDeviceWipeEnabledNonIosResIdList.contains(resId) || corporateDeviceWipeEnabledIosResIdList.contains(resId);
                    boolean isLostModeEnabled = lostModeEnabledIosResIdList.contains(resId) || lostModeEnabledAndroidResIdList.contains(resId) || lostModeEnabledWindowsResIdList.contains(resId);
                    if (isAndroidDeviceExist) {
                        // The profile-owner test comes before the privacy test, so a profile-owner
                        // Android device reports WIP0008 rather than WIP0006.
                        if (ManagedDeviceHandler.getInstance().isProfileOwner(resId)) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.dm.completewipe.profile_owner_not_applicable", new Object[0]);
                            completeWipeDisabledRemarksCode = "WIP0008";
                        } else if (!isWipePrivacyEnabled && !isLostModeEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.privacy_error", new Object[]{"/webclient#/uems/mdm/admin/privacy/deviceprivacy/dpdetails"});
                            completeWipeDisabledRemarksCode = "WIP0006";
                        }
                    } else if (isIosDevicePlatformExist) {
                        // For iOS the erase access right is checked first. A device lacking it
                        // reports WIP0007 whatever its privacy or lost-mode state.
                        Integer accessRights = AppleAccessRightsHandler.getInstance().getAccessRightsForResourceId(resId);
                        boolean checkIfIosAccessRightEnabled = AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRights);
                        if (!checkIfIosAccessRightEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.access_right_error", new Object[]{"https://www.manageengine.com/mobile-device-management/help/configuring_mobile_device_manager/mdm_device_privacy_settings.html"});
                            completeWipeDisabledRemarksCode = "WIP0007";
                        } else if (!isWipePrivacyEnabled && !isLostModeEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.privacy_error", new Object[]{"/webclient#/uems/mdm/admin/privacy/deviceprivacy/dpdetails"});
                            completeWipeDisabledRemarksCode = "WIP0006";
                        }
                    } else if (isWindowsDevicePlatformExist) {
                        if (!isWipePrivacyEnabled && !isLostModeEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.privacy_error", new Object[]{"/webclient#/uems/mdm/admin/privacy/deviceprivacy/dpdetails"});
                            completeWipeDisabledRemarksCode = "WIP0006";
                        }
                    }
                    // When no branch matched, the remark is still null and is logged as such.
                    logger.log(Level.INFO, "[Deprovision] Complete Wipe Disabled Remarks: {0}", new Object[]{completeWipeDisabledRemarks});
                }
                // Union of every list that lets a device take a complete wipe. iOS devices enter
                // only through the access-right filtered list, and a device found in several lists
                // counts once.
                Set<Long> completeWipeSupportedDevicesSet = new HashSet<>();
                completeWipeSupportedDevicesSet.addAll(corporateDeviceWipeEnabledNonIosResIdList);
                completeWipeSupportedDevicesSet.addAll(iosAccessRightEnabledList);
                completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledWindowsResIdList);
                completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledAndroidDeviceOwnerResIdList);
                completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledChromeResIdList);
                completeWipeSupportedDevicesSet.addAll(lostModeEnabledAndroidResIdList);
                completeWipeSupportedDevicesSet.addAll(lostModeEnabledWindowsResIdList);
                completeWipeSupportedDevicesSet.addAll(lostModeEnabledChromeResIdList);
                completeWipeSupportedDevicesCount = completeWipeSupportedDevicesSet.size();
                // Example: three managed devices whose ids all appear in the union give 3 == 3 and
                // set the all-devices flag, while a union of 2 leaves it FALSE. The isEmpty test
                // stops an empty batch from matching as 0 == 0.
                if ((completeWipeSupportedDevicesCount == managedOrWipePendingDeviceIds.size())&&!managedOrWipePendingDeviceIds.isEmpty()) {
                    isCompleteWipeEnabledForAllDevices = Boolean.TRUE;
                }
                // The corporate non-iOS list can also hold Windows or Chrome ids, so the Android
                // check below decides whether any listed device is actually Android before the
                // SD-card option is shown. Duplicates in this list do not matter because only
                // existence is tested.
                List<Long> androidCompleteWipeSupportedResIdList = new ArrayList<>();
                androidCompleteWipeSupportedResIdList.addAll(corporateDeviceWipeEnabledNonIosResIdList);
                androidCompleteWipeSupportedResIdList.addAll(personalDeviceWipeEnabledAndroidDeviceOwnerResIdList);
                androidCompleteWipeSupportedResIdList.addAll(lostModeEnabledAndroidResIdList);
                if (!androidCompleteWipeSupportedResIdList.isEmpty()) {
                    isAndroidDeviceWithCompleteWipePresent = enrollmentHandller.checkIfAndroidDeviceExist(androidCompleteWipeSupportedResIdList);
                }
                // The wipe-lock PIN and eSIM options are looked up only for iOS devices holding
                // the erase right. Without such a device both stay FALSE.
                if (isIosAccessRightEnabled) {
                    isWipeLockPinSupported = MDMUtil.getInstance().isPinRequiredForDeviceWipe(iosAccessRightEnabledList);
                    isEsimSupported = InventoryUtil.getInstance().isEsimAvailableInDevices(iosAccessRightEnabledList);
                }
            } else {
                completeWipeDisabledRemarks = I18N.getMsg("mdm.role.completewipe_authorization_error", new Object[0]);
                completeWipeDisabledRemarksCode = "WIP0009";
                logger.log(Level.INFO, "[Deprovision] Complete Wipe Disabled Remarks: {0}", new Object[]{completeWipeDisabledRemarks});
            }
            // Each key carries one flag computed above: Azure-joined Windows devices for
            // retain-MDM, Android complete-wipe devices for the SD card, and erase-right iOS
            // devices for PIN and eSIM. For a user without a deprovision role all four values are
            // FALSE.
            Map<String, Boolean> showWipeOptions = new HashMap<>();
            showWipeOptions.put("wipe_but_retain_mdm", isWindowsAzureDeviceExist);
            showWipeOptions.put("wipe_sd_card", isAndroidDeviceWithCompleteWipePresent);
            showWipeOptions.put("wipe_lock_pin", isWipeLockPinSupported);
            showWipeOptions.put("wipe_but_retain_esim", isEsimSupported);
            deprovisionWipeOptionsResponseModel.setUnManagedDeviceIds(unManagedDeviceIds);
            deprovisionWipeOptionsResponseModel.setShowWipeOptions(showWipeOptions);
            deprovisionWipeOptionsResponseModel.setIsIosDeviceExist(isIosDevicePlatformExist);
            deprovisionWipeOptionsResponseModel.setIsApnsExpired(isApnsExpired);
            deprovisionWipeOptionsResponseModel.setIsCompleteWipeEnabledForAllDevices(isCompleteWipeEnabledForAllDevices);
            deprovisionWipeOptionsResponseModel.setIsCompleteWipeEnabled(isCompleteWipeEnabled);
            deprovisionWipeOptionsResponseModel.setCorporateWipeRestricted(isCorporateWipeRestricted);
            deprovisionWipeOptionsResponseModel.setCompleteWipeEnabledRemarks(completeWipeEnabledRemarks);
            deprovisionWipeOptionsResponseModel.setCompleteWipeDisabledRemarksText(completeWipeDisabledRemarks);
            deprovisionWipeOptionsResponseModel.setCompleteWipeDisabledRemarksCode(completeWipeDisabledRemarksCode);
            logger.log(Level.INFO, "[Deprovision] End of DeprovisionService - validateWipeStatus...");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[Deprovision] Exception in DeprovisionService - validateWipeStatus : ", e);
        }
        return deprovisionWipeOptionsResponseModel;
    }
    /**
     * Single-device entry point. It resolves the device and customer ids from the request, checks
     * the device against the customer through DeviceFacade, loads its details and delegates to the
     * three-argument saveWipeOptions. An APIHTTPException passes through unchanged, and any other
     * failure becomes COM0004.
     */
    public void saveRemoteWipeOptions(JSONObject requestJSON){
        try{
            logger.log(Level.INFO,"[Deprovision] Start of DeprovisionService - saveRemoteWipeOptions...");
            Long deviceId = APIUtil.getResourceID(requestJSON, "device_id");
            Long customerId = APIUtil.getCustomerID(requestJSON);
            new DeviceFacade().validateIfDeviceExists(deviceId, customerId);
            DeviceDetails deviceDetails = new DeviceDetails(deviceId);
            saveWipeOptions(deviceId,deviceDetails,requestJSON);
            logger.log(Level.INFO,"[Deprovision] End of DeprovisionService - saveRemoteWipeOptions...");
        }catch (Exception e){
            logger.log(Level.SEVERE,"[Deprovision] Exception in saveRemoteWipeOptions: ",e);
            if(e instanceof APIHTTPException){
                throw (APIHTTPException)e;
            }else{
                throw new APIHTTPException("COM0004");
            }
        }
    }
    public void saveWipeOptions(Long deviceId, DeviceDetails deviceDetails, JSONObject requestJSON,Boolean isActionCommand) {
        try {
            // platform 3 = Windows, 4 = Chrome
            if (!requestJSON.has("msg_body")&&isActionCommand&&(deviceDetails.platform==3||deviceDetails.platform==4)) {
                logger.log(Level.WARNING,"[Deprovision] Request Payload is Empty for Windows or chrome");
                JSONObject message = new JSONObject();
                requestJSON.put("msg_body", message);
            }
            saveWipeOptions(deviceId, deviceDetails, requestJSON);
        }catch(Exception e){
            logger.log(Level.SEVERE,"[Deprovision] Exception in saveWipeOptions: ",e);
            if(e instanceof APIHTTPException){
                throw (APIHTTPException)e;
            }else{
                throw new APIHTTPException("COM0004");
            }
        }
    }
    /**
     * Checks and stores wipe options for one device. Failures surface as APIHTTPException: CMD0001
     * when privacy disables wipe, COM0005 for a missing body or a failed save, CMD0004 for an iOS
     * device without the erase right, and COM0004 for any other exception.
     */
    public void saveWipeOptions(Long deviceId, DeviceDetails deviceDetails, JSONObject requestJSON){
        try{
            logger.log(Level.INFO,"[Deprovision] Start of DeprovisionService - saveWipeOptions...");
            // The privacy test runs before the body check. A device blocked by privacy therefore
            // fails with CMD0001 even when the request has no body.
            int lostModeStatus = new LostModeDataHandler().getLostModeStatus(deviceId);
            // privacy wipe restriction applies only when the device is not in lost mode
            if (lostModeStatus != 2 && lostModeStatus != 1) {
                JSONObject json = new PrivacySettingsHandler().getPrivacySettingsJSON(deviceId);
                // A disable_wipe value of 2 blocks the wipe; any other value lets it go on.
                if (((Integer) json.get("disable_wipe")) == 2) {

                    logger.log(Level.INFO,"[Deprovision] Complete wipe is not applicable for res {0}",new Object[]{deviceId});
                    throw new APIHTTPException("CMD0001");
                }
            }
            if(!requestJSON.has("msg_body")){
                throw new APIHTTPException("COM0005");
            }
            JSONObject wipeOptionData = null;
            // getJSONObject throws when msg_body is not a JSON object, and that failure is
            // reported as COM0004.
            JSONObject msgBody = requestJSON.getJSONObject("msg_body");
            // platform 2 = Android, 1 = iOS, 3 = Windows
            if (deviceDetails.platform == 2) {
                wipeOptionData = new JSONObject();
                // A missing WIPE_SD_CARD key falls back to false, so every Android device gets an
                // explicit stored value.
                boolean allowWipeSDCard = msgBody.optBoolean("WIPE_SD_CARD", false);
                wipeOptionData.put("RESOURCE_ID", deviceId);
                wipeOptionData.put("WIPE_SD_CARD", allowWipeSDCard);

            } else if (deviceDetails.platform == 1) {
                Integer accessRights = AppleAccessRightsHandler.getInstance().getAccessRightsForResourceId(deviceId);
                // A null access-rights value is let through. Only a device with stored rights
                // lacking DEVICE_ERASE is rejected with CMD0004.
                if (accessRights == null || AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRights)) {
                    wipeOptionData = new JSONObject();
                    wipeOptionData.put("RESOURCE_ID", deviceId);

                    Boolean isPinRequiredForWipe = MDMUtil.getInstance().isPinRequiredForDeviceWipe(deviceId);
                    // The PIN and eSIM options exclude each other: a device that needs a PIN never
                    // gets the eSIM flag. An empty or absent PIN is left out of the stored options
                    // rather than rejected.
                    if (isPinRequiredForWipe) {
                        String wipeLockPin = msgBody.optString("wipe_lock_pin", null);
                        if (!MDMStringUtils.isEmpty(wipeLockPin)) {
                            wipeOptionData.put("WIPE_LOCK_PIN", wipeLockPin);
                        }
                    } else {
                        // The eSIM flag is stored only when the device reports an eSIM, and it
                        // defaults to false when the body omits it.
                        if (InventoryUtil.getInstance().isEsimAvailableInDevices(Arrays.asList(deviceId))) {
                            boolean retainESIM = msgBody.optBoolean("wipe_but_retain_esim", false);
                            wipeOptionData.put("WIPE_BUT_RETAIN_ESIM", retainESIM);
                        }
                    }
                } else {
                    logger.log(Level.INFO,"[Deprovision] IOS wipe access right is not applicable for res {0}",new Object[]{deviceId});

                    throw new APIHTTPException("CMD0004");
                }
            } else if (deviceDetails.platform == 3) {

                // Windows keeps MDM after the wipe only when the body sets wipe_but_retain_mdm; an
                // absent key means false.
                boolean retainMDM = msgBody.optBoolean("wipe_but_retain_mdm", false);
                wipeOptionData = new JSONObject();
                wipeOptionData.put("RESOURCE_ID", deviceId);
                wipeOptionData.put("WIPE_BUT_RETAIN_MDM", retainMDM);

            }
            // For Chrome or any other platform no options are built, so nothing is saved and the
            // method returns normally.
            if (wipeOptionData != null) {
                // A false return from the handler is reported as COM0005, the same code used for a
                // missing body.
                boolean success = new RemoteWipeHandler().addOrUpdateDeviceWipeOptions(wipeOptionData);
                if(!success){
                    throw new APIHTTPException("COM0005");
                }
            }
            logger.log(Level.INFO,"[Deprovision] End of DeprovisionService - saveWipeOptions...");

        }catch (Exception e){
            logger.log(Level.SEVERE,"[Deprovision] Exception in saveWipeOptions: ",e);
            if(e instanceof APIHTTPException){
                throw (APIHTTPException)e;
            }else{
                throw new APIHTTPException("COM0004");
            }
        }
    }
    /**
     * Returns the ids in deviceIds that can take a complete wipe. It uses the same union as
     * validateWipeStatus but without the role, feature-flag or single-device checks. The list is
     * built from a HashSet, so each id appears once and the order need not match the input.
     */
    public List<Long> getCompleteWipeSupportedDevicesList(List<Long> deviceIds){
        List<Long> completeWipeSupportedDevicesList = null;
        try{
            logger.log(Level.INFO,"[Deprovision] Start of DeprovisionService - getCompleteWipeSupportedDevicesList...");
            HashMap<String, List<Long>> wipePrivacyAndLostModeEnabledDevicesMap = new PrivacySettingsHandler().findWipePrivacyAndLostModeEnabledDevices(deviceIds);
            List<Long> personalDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_ios_list");
            List<Long> personalDeviceWipeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_windows_list");
            List<Long> personalDeviceWipeEnabledAndroidDeviceOwnerResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_android_device_owner_list");
            List<Long> personalDeviceWipeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_chrome_list");
            List<Long> corporateDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_ios_list");
            List<Long> corporateDeviceWipeEnabledNonIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_non_ios_list");
            List<Long> lostModeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_ios_list");
            List<Long> lostModeEnabledAndroidResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_android_list");
            List<Long> lostModeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_windows_list");
            List<Long> lostModeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_chrome_list");
            Set<Long> iosWipeEnabledAndLostModeEnabledSet = new HashSet<>();
            iosWipeEnabledAndLostModeEnabledSet.addAll(corporateDeviceWipeEnabledIosResIdList);
            iosWipeEnabledAndLostModeEnabledSet.addAll(personalDeviceWipeEnabledIosResIdList);
            iosWipeEnabledAndLostModeEnabledSet.addAll(lostModeEnabledIosResIdList);
            List<Long> iosWipeEnabledAndLostModeEnabledList = new ArrayList<>(iosWipeEnabledAndLostModeEnabledSet);
            List<Long> iosAccessRightEnabledList = new ArrayList<>();
            HashMap<Long, Integer> resourceIosAccessRightsMap = new HashMap<>();
            // Access rights are looked up only when some iOS device has wipe enabled or is in lost
            // mode; otherwise no iOS id joins the result.
            if(!iosWipeEnabledAndLostModeEnabledList.isEmpty()){
                resourceIosAccessRightsMap = new AppleAccessRightsHandler().getResourceIosAccessRightsMapForResourceIds(iosWipeEnabledAndLostModeEnabledList);
                for (Map.Entry<Long, Integer> resourceIosAccessRightMap : resourceIosAccessRightsMap.entrySet()) {
                    Long resourceId = resourceIosAccessRightMap.getKey();
                    Integer accessRight = resourceIosAccessRightMap.getValue();
                    if (AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRight)) {
                        iosAccessRightEnabledList.add(resourceId);
                    }
                }
            }
            Set<Long> completeWipeSupportedDevicesSet = new HashSet<>();
            completeWipeSupportedDevicesSet.addAll(corporateDeviceWipeEnabledNonIosResIdList);
            completeWipeSupportedDevicesSet.addAll(iosAccessRightEnabledList);
            completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledWindowsResIdList);
            completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledAndroidDeviceOwnerResIdList);
            completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledChromeResIdList);
            completeWipeSupportedDevicesSet.addAll(lostModeEnabledAndroidResIdList);
            completeWipeSupportedDevicesSet.addAll(lostModeEnabledWindowsResIdList);
            completeWipeSupportedDevicesSet.addAll(lostModeEnabledChromeResIdList);
            completeWipeSupportedDevicesList = new ArrayList<>(completeWipeSupportedDevicesSet);
            logger.log(Level.INFO,"[Deprovision] End of DeprovisionService - getCompleteWipeSupportedDevicesList...");
            return  completeWipeSupportedDevicesList;
        }catch(Exception e){
            logger.log(Level.SEVERE,"[Deprovision] Exception in getCompleteWipeSupportedDevicesList: ",e);
            if(e instanceof APIHTTPException){
                throw (APIHTTPException)e;
            }else{
                throw new APIHTTPException("COM0004");
            }
        }
    }

}
