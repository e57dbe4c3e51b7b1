/*
 * Collects the patch module's REST resource classes and its authorization filter into one set for
 * registration with a Jersey application. A caller hands the returned set to the JAX-RS runtime,
 * which instantiates each class. Because the filter is an unbound provider, it then runs for
 * requests to every resource in that application. Each call builds a fresh mutable set, so a
 * caller may add to it without affecting later calls.
 */
package com.me.dc.patch.api.jersey;

import com.me.dc.patch.api.filters.PatchAuthorizationFilter;
import com.me.dc.patch.api.v1.controller.AutoPatchSettingsController;
import com.me.dc.patch.api.v1.controller.ComplianceController;
import com.me.dc.patch.api.v1.controller.DownloadWindowController;
import com.me.dc.patch.api.v1.controller.ManualDeploymentController;
import com.me.dc.patch.api.v1.controller.PatchInternalController;
import com.me.dc.patch.api.v1.controller.PatchReportsController;
import com.me.dc.patch.api.v1.controller.PatchReportsViewAPIController;
import com.me.dc.patch.api.v1.controller.PatchScopeController;
import com.me.dc.patch.api.v1.controller.PatchSettingsController;
import com.me.dc.patch.api.v1.controller.PatchSyncController;
import com.me.dc.patch.api.v1.controller.PatchSystemsController;
import com.me.dc.patch.api.v1.controller.PatchViewAPIController;
import com.me.dc.patch.api.v1.controller.PatchesController;
import com.me.dc.patch.api.v1.controller.PatchscopesummaryController;
import com.me.dc.patch.api.v1.controller.ScheduleRebootController;
import com.me.dc.patch.api.v1.controller.SecurityFeedsAlertController;
import com.me.dc.patch.api.v1.controller.TestGroupController;
import com.me.ecp.deployment_policy.api.v2.controller.PatchDeploymentPolicyController;
import com.me.uems.patch_mgmt.bios.api.v1.controller.PatchBiosController;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.controller.PatchCleanupSettingsController;
import com.me.uems.patch_mgmt.decline_patch.api.v1.controller.DeclinePatchController;
import com.me.uems.patch_mgmt.deployment.troubleshooting.api.v1.controller.DeploymentTroubleShootController;
import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.api.v1.controller.LinuxOfflineMetaController;
import com.me.uems.patch_mgmt.office_ctr_settings.api.v1.controller.OfficeCTRController;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.controller.PatchDatabaseSettingsController;
import com.me.uems.patch_mgmt.redhat_settings.onpremise.api.v1.controller.RedHatNominationController;
import com.me.uems.patch_mgmt.system_health_policy.api.v1.controller.SystemHealthPolicyController;
import com.me.uems.patch_mgmt.upload.api.v1.controller.PatchUploadController;

import java.util.HashSet;
import java.util.Set;

public class PatchJerseyControllers {

    /**
     * Private so the class is used only through its static method.
     */
    private PatchJerseyControllers(){

    }

    public static Set<Class<?>> patchJerseyControllers() {
        // A HashSet ignores insertion order and duplicates, so the order of the adds below has no
        // effect, and adding a class twice registers it once.
        Set<Class<?>> set = new HashSet<Class<?>>();
        // The filter is registered alongside the controllers so that its annotation checks apply
        // to their methods.
        set.add(PatchAuthorizationFilter.class);
        set.add(AutoPatchSettingsController.class);
        set.add(DeclinePatchController.class);
        set.add(DownloadWindowController.class);
        set.add(ManualDeploymentController.class);
        set.add(OfficeCTRController.class);
        set.add(PatchInternalController.class);
        set.add(PatchReportsController.class);
        set.add(PatchScopeController.class);
        set.add(PatchSettingsController.class);
        set.add(PatchCleanupSettingsController.class);
        set.add(SystemHealthPolicyController.class);
        set.add(PatchDatabaseSettingsController.class);
        set.add(PatchSyncController.class);
        set.add(PatchSystemsController.class);
        set.add(PatchUploadController.class);
        set.add(PatchesController.class);
        set.add(ScheduleRebootController.class);
        set.add(SecurityFeedsAlertController.class);
        set.add(TestGroupController.class);
        set.add(PatchscopesummaryController.class);
        set.add(PatchBiosController.class);
        set.add(PatchViewAPIController.class);
        set.add(PatchReportsViewAPIController.class);
        // The imported v2 class and the fully qualified v1 class share a simple name but are
        // distinct classes, so both are registered; a single import cannot cover both.
        set.add(PatchDeploymentPolicyController.class);
        set.add(com.me.ecp.deployment_policy.api.v1.controller.PatchDeploymentPolicyController.class);
        set.add(DeploymentTroubleShootController.class);
        set.add(ComplianceController.class);
        set.add(RedHatNominationController.class);
        set.add(LinuxOfflineMetaController.class);
        // The set holds 30 entries: the filter plus 29 controllers.
        return set;
    }

}
