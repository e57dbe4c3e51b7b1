/*
 * Collects the Jersey resource and filter classes that make up the MDM REST API. It starts from
 * the classes the DMJ utility API registers and swaps the DMJ authentication and authorization
 * filters for the MDM ones. It then adds the MDM controllers and finally merges the classes
 * supplied by the MDM util API. Because the result is a set, a class added more than once appears
 * only once.
 */
package com.me.mdm.server.jersey;

import com.me.dmj.core.factory.DmFactoryKeys;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.filter.DmjRestAuthenticationFilter;
import com.me.dmj.core.filter.DmjRestAuthorizationFilter;
import com.me.dmj.core.util.DmjUtilApi;
import com.me.dmj.mdm.filter.MDMRestAuthenticationFilter;
import com.me.dmj.mdm.filter.MDMRestAuthorizationFilter;
import com.me.mdm.api.admin.keypair.KeyPairController;
import com.me.mdm.api.controller.ABMSyncScheduleController;
import com.me.mdm.api.controller.AcmeConfigController;
import com.me.mdm.api.controller.ActionController;
import com.me.mdm.api.controller.ApnsController;
import com.me.mdm.api.controller.AppConfigurationsController;
import com.me.mdm.api.controller.AppsController;
import com.me.mdm.api.controller.BlocklistAppController;
import com.me.mdm.api.controller.BusinessStoreSyncController;
import com.me.mdm.api.controller.ChromeProfileController;
import com.me.mdm.api.controller.ChromeProfileTemplateController;
import com.me.mdm.api.controller.DeprovisionController;
import com.me.mdm.api.controller.DeviceAlertsController;
import com.me.mdm.api.controller.DeviceController;
import com.me.mdm.api.controller.DistributionController;
import com.me.mdm.api.controller.EnrollmentTemplateController;
import com.me.mdm.api.controller.FileParseController;
import com.me.mdm.api.controller.GroupController;
import com.me.mdm.api.controller.IOSBusinessStoreController;
import com.me.mdm.api.controller.IndividualAppConfigProfileController;
import com.me.mdm.api.controller.InventoryAppsController;
import com.me.mdm.api.controller.LicensePercentNotificationSettingsController;
import com.me.mdm.api.controller.MDMEnrollmentController;
import com.me.mdm.api.controller.MDMLicenseController;
import com.me.mdm.api.controller.MDMMspMigrationController;
import com.me.mdm.api.controller.MDMQueryReportController;
import com.me.mdm.api.controller.MDMSmsController;
import com.me.mdm.api.controller.ProfilesController;
import com.me.mdm.api.controller.ScheduleOnceController;
import com.me.mdm.api.controller.ScheduledActionsAPIRequestHandler;
import com.me.mdm.api.controller.ScheduledCommandsController;
import com.me.mdm.api.controller.SupervisionIdentityController;
import com.me.mdm.api.controller.apps.AndroidBusinessStoreController;
import com.me.mdm.api.controller.apps.AppConfigurationController;
import com.me.mdm.api.controller.apps.AppConfigurationTemplateController;
import com.me.mdm.api.controller.apps.AppDelegateScopeController;
import com.me.mdm.api.controller.apps.AppUpdatePolicyController;
import com.me.mdm.api.controller.datausage.DataUsageController;
import com.me.mdm.api.controller.enrollment.invite.InviteEnrollmentRequestController;
import com.me.mdm.api.controller.mtd.IntegrationController;
import com.me.mdm.api.controller.mtd.MTDController;
import com.me.mdm.api.enrollment.ChromeEnrollmentController;
import com.me.mdm.api.enrollment.EnrollmentSettingRestrictionsController;
import com.me.mdm.api.enrollment.agentsettings.MDMPlatformSpecificAgentSettingsController;
import com.me.mdm.mdmmigration.source.UEMMigrationController;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.HashSet;
import java.util.Set;

public class MDMControllerSupplier {

    /**
     * Private constructor, since the class is used only through its static method.
     */
    private MDMControllerSupplier() {}

    /**
     * Each call builds a new set, so callers may change the result without affecting later calls.
     */
    public static Set<Class<?>> mdmAPIJerseyControllers() {
        // 120 is only the initial capacity; the HashSet grows if more classes are added.
        Set<Class<?>> hashSet = new HashSet<>(120);
        // The factory returns the single DMJ utility implementation, and its controller list is
        // the base that MDM then adjusts.
        hashSet.addAll(((DmjUtilApi) DmFactoryProvider.getSingleImplClassInstance(DmFactoryKeys.UTIL_API)).getDmjJerseyControllers());
        // The removals act only on classes brought in by the DMJ list. Classes merged later from
        // the MDM util API are not filtered again, so that list must not reintroduce these
        // filters.
        hashSet.remove(DmjRestAuthenticationFilter.class);
        hashSet.remove(DmjRestAuthorizationFilter.class);
        // The MDM filters take the place of the removed DMJ filters, so each request still passes
        // one authorization and one authentication filter.
        hashSet.add(MDMRestAuthorizationFilter.class);
        hashSet.add(MDMRestAuthenticationFilter.class);
        hashSet.add(KeyPairController.class);
        hashSet.add(ABMSyncScheduleController.class);
        hashSet.add(AcmeConfigController.class);
        hashSet.add(ActionController.class);
        hashSet.add(ApnsController.class);
        hashSet.add(AppConfigurationsController.class);
        hashSet.add(AppsController.class);
        hashSet.add(BlocklistAppController.class);
        hashSet.add(DeviceController.class);
        hashSet.add(FileParseController.class);
        hashSet.add(IOSBusinessStoreController.class);
        hashSet.add(IndividualAppConfigProfileController.class);
        hashSet.add(InventoryAppsController.class);
        hashSet.add(LicensePercentNotificationSettingsController.class);
        hashSet.add(MDMEnrollmentController.class);
        hashSet.add(MDMLicenseController.class);
        hashSet.add(MDMMspMigrationController.class);
        hashSet.add(MDMQueryReportController.class);
        hashSet.add(MDMSmsController.class);
        hashSet.add(ProfilesController.class);
        hashSet.add(ScheduleOnceController.class);
        hashSet.add(ScheduledActionsAPIRequestHandler.class);
        hashSet.add(ScheduledCommandsController.class);
        hashSet.add(SupervisionIdentityController.class);
        hashSet.add(AndroidBusinessStoreController.class);
        hashSet.add(AppConfigurationController.class);
        hashSet.add(AppConfigurationTemplateController.class);
        hashSet.add(AppDelegateScopeController.class);
        hashSet.add(AppUpdatePolicyController.class);
        hashSet.add(ChromeEnrollmentController.class);
        hashSet.add(ChromeProfileController.class);
        hashSet.add(ChromeProfileTemplateController.class);
        hashSet.add(UEMMigrationController.class);
        hashSet.add(DeviceAlertsController.class);
        hashSet.add(EnrollmentTemplateController.class);
        hashSet.add(BusinessStoreSyncController.class);
        hashSet.add(MTDController.class);
        hashSet.add(IntegrationController.class);
        hashSet.add(GroupController.class);
        hashSet.add(MDMPlatformSpecificAgentSettingsController.class);
        hashSet.add(DataUsageController.class);
        hashSet.add(EnrollmentSettingRestrictionsController.class);
        hashSet.add(DeprovisionController.class);
        hashSet.add(InviteEnrollmentRequestController.class);
        hashSet.add(DistributionController.class);
        // Extra controllers from the MDM util API are merged as a set union. Any class already
        // present is simply ignored.
        Set<Class<?>> prodEnvClasses = MDMApiFactoryProvider.getMDMUtilAPI().getmdmAPIJerseyControllers();
        hashSet.addAll(prodEnvClasses);
        // Both classes were already added above, so HashSet.add returns false here and the set is
        // unchanged.
        hashSet.add(MDMPlatformSpecificAgentSettingsController.class);
        hashSet.add(IntegrationController.class);
        // The HashSet's iteration order is unspecified, so the order of the add calls does not
        // decide the order in which Jersey sees the classes.
        return hashSet;
    }
}
