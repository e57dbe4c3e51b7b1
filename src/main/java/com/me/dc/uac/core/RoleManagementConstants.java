/*
 * Builds fixed lookup tables for role management when the class first loads. One table maps
 * product keys to i18n keys. Five tables map module names to i18n description keys, one per
 * product group. modulesRoleDetailsMap maps each of those module names to its Read, Write and
 * Admin role names, and bspDependentRolesMap pairs some roles with BSP counterparts. Every module
 * key in the five description maps also appears in modulesRoleDetailsMap, so a caller can go from
 * a module's label to its role names with the same key.
 */
package com.me.dc.uac.core;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleManagementConstants {
	
	 /**
	  * Static initializers run in textual order, so this logger is set before the static block
	  * below and can be used in its catch clause.
	  */
	 private static Logger logger = Logger.getLogger("UserManagementLogger");

	/*
     * Module Group for DC
     */
	public final static String CONFIGURATIONS = "Configurations";
	/**
	 * These values have no spaces, unlike the module keys in the maps below, so PATCH_MANAGEMENT
	 * and SOFTWARE_DEPLOYMENT do not equal the keys "Patch Management" and "Software Deployment".
	 */
	public final static String PATCH_MANAGEMENT = "PatchManagement";
	public final static String SOFTWARE_DEPLOYMENT = "SoftwareDeployment";
	public final static String INVENTORY = "Inventory";
    public final static String TOOLS = "Tools";

    public static final String RDS = "RDS";
    /**
     * Evaluated once at class load, outside the try block, so an exception here fails class
     * initialization instead of being logged, and a later change in customer info is not seen.
     */
    private static boolean isRAP = CustomerInfoUtil.getInstance().isRAP();
	
	public final static String noAccess = "-1";
	/**
	 * These maps are public, static and not final, so any caller can reassign or modify them. Each
	 * one is set only inside the try block and stays null if an exception is thrown before its
	 * assignment.
	 */
	public static Map<String,Object> productI18NkeyMap ;
	public static Map<String,Object> dcModulesDetailsMap;
	public static Map<String,Object> mdmModulesDetailsMap;
	public static Map<String,Object> osdModulesDetailsMap;
	public static Map<String,Object> browserSecurityModulesDetailsMap;
	public static Map<String,Object> securityAddonModulesDetailsMap;
	public static Map<String,Object> modulesRoleDetailsMap;
    /**
     * Final and created at declaration, so unlike the maps above it is never null, even if the
     * static block fails partway.
     */
    public static final Map<String, String> bspDependentRolesMap = new HashMap<>();
	static{

		// If an exception is thrown, the maps already built keep their entries and the rest stay
		// null, because the catch clause only logs the error.
		try {
			// LinkedHashMap keeps insertion order, so iterating any of these maps yields entries
			// in the order listed, for example desktopCentral, mdm, osd, browserSecurity,
			// SecurityAddOn here.
			productI18NkeyMap = new LinkedHashMap<>();
			productI18NkeyMap.put("desktopCentral","dc.roles.desktop_control");
			productI18NkeyMap.put("mdm","dc.roles.mdm_control");
			productI18NkeyMap.put("osd","dc.roles.osd_control");
			productI18NkeyMap.put("browserSecurity","dc.roles.bsp_control");
			productI18NkeyMap.put("SecurityAddOn","dc.roles.sec_addon_control");
			//Map for DC moduleWise I18N description
			dcModulesDetailsMap = new LinkedHashMap<>();
			// Keys are module display names with spaces. They must match the keys in
			// modulesRoleDetailsMap exactly, or the role lookup for a module returns null.
			dcModulesDetailsMap.put("Configurations", "dc.config.common.CONFIGURATIONS");
			dcModulesDetailsMap.put("Patch Management", "dc.common.PATCH_MANAGEMENT");
			dcModulesDetailsMap.put("NetworkDevice Mgmt", "dc.common.NETWORK_DEVICE_MANAGEMENT");
			dcModulesDetailsMap.put("Vulnerability Mgmt", "dc.common.VULNERABILITY_MANAGEMENT");
			dcModulesDetailsMap.put("Software Deployment", "dc.common.SOFTWARE_DEPLOYMENT");
			dcModulesDetailsMap.put("Inventory", "dc.common.INVENTORY");
			dcModulesDetailsMap.put("Tools", "dc.common.TOOLS");
			dcModulesDetailsMap.put("RDS", "dc.admin.Role_form.Remote_DesktopSharing");
			dcModulesDetailsMap.put("Endpoint Intelligence", "dm.cloud.common.INTELLIGENCE");
			dcModulesDetailsMap.put("Sensors", "dc.common.endpoint.intelligence.sensor");
			dcModulesDetailsMap.put("UEMSWorkflow", "dc.common.endpoint.intelligence.workflow");
			dcModulesDetailsMap.put("Reports", "dc.admin.Role_form.Report");
			dcModulesDetailsMap.put("SOM", "dc.common.SOM");

			//Map for MDM moduleWise I18N description
			mdmModulesDetailsMap = new LinkedHashMap<>();
			// "MDM Inventory" and "MDM Report" reuse the same i18n keys as the DC "Inventory" and
			// "Reports" entries, so both show the same description text.
			mdmModulesDetailsMap.put("MDM Enrollment", "dc.mdm.general.enrollment");
			mdmModulesDetailsMap.put("MDM Deprovision", "dc.mdm.Deprovision");
			mdmModulesDetailsMap.put("MDM Configuration", "dc.mdm.device_mgmt.profile_mgmt");
			mdmModulesDetailsMap.put("MDM App Mgmt", "dc.admin.Role_form.APP_MGMT");
			mdmModulesDetailsMap.put("MDM Content Mgmt", "mdm.content.mgmt");
			mdmModulesDetailsMap.put("MDM Group Mgmt", "mdm.group.mgmt");
			mdmModulesDetailsMap.put("MDM Inventory", "dc.common.INVENTORY");
			mdmModulesDetailsMap.put("MDM OSUpdate Mgmt", "mdm.osupdate.mgmt");
			mdmModulesDetailsMap.put("MDM Remote Control", "dc.mdm.inv.remote_troubleshoot");
			mdmModulesDetailsMap.put("MDM Announcement", "dc.mdm.announcement");
			mdmModulesDetailsMap.put("MDM Report", "dc.admin.Role_form.Report");
			
			//Map for OSD moduleWise I18N description
			osdModulesDetailsMap = new LinkedHashMap<>();
			// Holds only two modules, imaging and deployment, each with its own role triple
			// further down.
			osdModulesDetailsMap.put("OSD Imaging", "dc.osd.devicemgmt.IMAGING");
			osdModulesDetailsMap.put("OSD Deployment", "dc.osd.devicemgmt.DEPLOYMENT");

			//Map for browser securty moduleWise I18N description
			browserSecurityModulesDetailsMap = new LinkedHashMap<>();
			browserSecurityModulesDetailsMap.put("BSP Inventory", "dc.bsp.common.INSIGHTS");
			browserSecurityModulesDetailsMap.put("BSP Configurations", "dc.bsp.common.POLICIES");
			browserSecurityModulesDetailsMap.put("BSP AddOn Management", "dc.bsp.role.EXTN_REPO_MGMT");
			browserSecurityModulesDetailsMap.put("BSP Compliance","bmp.common.COMPLIANCE");

			//Map for SecurityAddon moduleWise I18N description
			securityAddonModulesDetailsMap = new LinkedHashMap<>();
			// The two BitLocker entries are separate modules. The recovery-key module has only an
			// Admin role in modulesRoleDetailsMap.
			securityAddonModulesDetailsMap.put("Application Control","smp.appctrl.commmon.application_control");
			securityAddonModulesDetailsMap.put("Device Control Mgmt","smp.common.dcp.all_features");
			securityAddonModulesDetailsMap.put("Device Control TA","smp.common.dcp.temporary_access");
			securityAddonModulesDetailsMap.put("BitLocker Mgmt","dc.common.BitLocker.Allfeatures");
			securityAddonModulesDetailsMap.put("BitLocker Mgmt Recovery Key","dc.common.Bitlocker.RecoveryKey");
			securityAddonModulesDetailsMap.put("EDR Mgmt","dc.common.EDR");
			securityAddonModulesDetailsMap.put("Endpoint DLP","smp.dlp.commmon.data_loss_prevention");

			//Map for module wise roles (Read, Write, Admin)
			modulesRoleDetailsMap = new LinkedHashMap<>();
			// Each value is a three-element list in the fixed order Read, Write, Admin, so index 0
			// is Read, 1 is Write and 2 is Admin. Arrays.asList gives fixed-size lists: set works,
			// but add or remove throws UnsupportedOperationException.
			modulesRoleDetailsMap.put("Configurations", Arrays.asList("Configurations_Read","Configurations_Write","Configurations_Admin"));
			modulesRoleDetailsMap.put("Patch Management", Arrays.asList("PatchMgmt_Read","PatchMgmt_Write","PatchMgmt_Admin"));
			modulesRoleDetailsMap.put("NetworkDevice Mgmt", Arrays.asList("NetworkDeviceMgmt_Read","NetworkDeviceMgmt_Write","NetworkDeviceMgmt_Admin"));
			modulesRoleDetailsMap.put("Vulnerability Mgmt", Arrays.asList("VulnerabilityMgmt_Read","VulnerabilityMgmt_Write","VulnerabilityMgmt_Admin"));
			modulesRoleDetailsMap.put("Software Deployment", Arrays.asList("SWDeploy_Read","SWDeploy_Write","SWDeploy_Admin"));
			modulesRoleDetailsMap.put("Inventory", Arrays.asList("Inventory_Read","Inventory_Write","Inventory_Admin"));
			modulesRoleDetailsMap.put("Tools", Arrays.asList("Tools_Read","Tools_Write","Tools_Admin"));
			modulesRoleDetailsMap.put("RDS", Arrays.asList("Tool_RDS_Read","Tool_RDS_Write","Tool_RDS_Admin"));
			modulesRoleDetailsMap.put("Endpoint Intelligence", Arrays.asList("EndpointIntelligence_Read","EndpointIntelligence_Write","EndpointIntelligence_Admin"));
			modulesRoleDetailsMap.put("Sensors", Arrays.asList("Sensor_Read","Sensor_Write","Sensor_Admin"));
			modulesRoleDetailsMap.put("UEMSWorkflow", Arrays.asList("UEMSWorkflow_Read","UEMSWorkflow_Write","UEMSWorkflow_Admin"));
			modulesRoleDetailsMap.put("Reports", Arrays.asList("Report_Read","Report_Write","Report_Admin"));
			modulesRoleDetailsMap.put("SOM", Arrays.asList("SOM_Read","SOM_Write","SOM_Admin"));
			modulesRoleDetailsMap.put("MDM Enrollment", Arrays.asList("MDM_Enrollment_Read","MDM_Enrollment_Write","MDM_Enrollment_Admin"));
			modulesRoleDetailsMap.put("MDM Deprovision", Arrays.asList("MDM_Deprovision_Read","MDM_Deprovision_Write","MDM_Deprovision_Admin"));
			modulesRoleDetailsMap.put("MDM Configuration", Arrays.asList("MDM_Configurations_Read","MDM_Configurations_Write","MDM_Configurations_Admin"));
			modulesRoleDetailsMap.put("MDM App Mgmt", Arrays.asList("MDM_AppMgmt_Read","MDM_AppMgmt_Write","MDM_AppMgmt_Admin"));
			modulesRoleDetailsMap.put("MDM Content Mgmt", Arrays.asList("MDM_ContentMgmt_Read","MDM_ContentMgmt_Write","MDM_ContentMgmt_Admin"));
			modulesRoleDetailsMap.put("MDM Group Mgmt", Arrays.asList("MDM_GroupMgmt_Read","MDM_GroupMgmt_Write","MDM_GroupMgmt_Admin"));
			modulesRoleDetailsMap.put("MDM Inventory", Arrays.asList("MDM_Inventory_Read","MDM_Inventory_Write","MDM_Inventory_Admin"));
			modulesRoleDetailsMap.put("MDM OSUpdate Mgmt", Arrays.asList("MDM_OSUpdateMgmt_Read","MDM_OSUpdateMgmt_Write","MDM_OSUpdateMgmt_Admin"));
			modulesRoleDetailsMap.put("MDM Remote Control", Arrays.asList("MDM_RemoteControl_Read","MDM_RemoteControl_Write","MDM_RemoteControl_Admin"));
			modulesRoleDetailsMap.put("MDM Announcement", Arrays.asList("MDM_Announcement_Read","MDM_Announcement_Write","MDM_Announcement_Admin"));
			modulesRoleDetailsMap.put("MDM Report", Arrays.asList("MDM_Report_Read","MDM_Report_Write","MDM_Report_Admin"));
			modulesRoleDetailsMap.put("OSD Imaging", Arrays.asList("OSD_Imaging_Read","OSD_Imaging_Write","OSD_Imaging_Admin"));
			modulesRoleDetailsMap.put("OSD Deployment", Arrays.asList("OSD_Deployment_Read","OSD_Deployment_Write","OSD_Deployment_Admin"));
			modulesRoleDetailsMap.put("BSP Inventory", Arrays.asList("BSPInventory_Read","BSPInventory_Write","BSPInventory_Admin"));
			modulesRoleDetailsMap.put("BSP Configurations", Arrays.asList("BSPConfigurations_Read","BSPConfigurations_Write","BSPConfigurations_Admin"));
			modulesRoleDetailsMap.put("BSP AddOn Management", Arrays.asList("BSPAddOnMgmt_Read","BSPAddOnMgmt_Write","BSPAddOnMgmt_Admin"));
			modulesRoleDetailsMap.put("BSP Compliance", Arrays.asList("BSPCompliance_Read","BSPCompliance_Write","BSPCompliance_Admin"));
			modulesRoleDetailsMap.put("Application Control", Arrays.asList("AppCtrl_Read","AppCtrl_Write","AppCtrl_Admin"));
			modulesRoleDetailsMap.put("Device Control Mgmt", Arrays.asList("DeviceControlMgmt_Read","DeviceControlMgmt_Write","DeviceControlMgmt_Admin"));
			modulesRoleDetailsMap.put("Device Control TA", Arrays.asList("DeviceControlTempAccess_Read","DeviceControlTempAccess_Write","DeviceControlTempAccess_Admin"));
			modulesRoleDetailsMap.put("BitLocker Mgmt", Arrays.asList("DataEncryption_Read","DataEncryption_Write","DataEncryption_Admin"));
			// Read and Write are null here, so get("BitLocker Mgmt Recovery Key").get(0) returns
			// null. Code that reads a role by index must handle null for this module.
			modulesRoleDetailsMap.put("BitLocker Mgmt Recovery Key", Arrays.asList(null,null,"DataEncryptionRecoveryKey_Admin"));
			modulesRoleDetailsMap.put("EDR Mgmt", Arrays.asList("EDR_Read","EDR_Write","EDR_Admin"));
			modulesRoleDetailsMap.put("Endpoint DLP", Arrays.asList("DLP_Read","DLP_Write", "DLP_Admin"));


        /*
        Map for Roles Vs Its Dependent Roles which are present on BSP.
        */

            bspDependentRolesMap.put("SOM_Admin" , "BSPSOM_Admin");
            // HashMap keeps no order. Only the six SOM and Report roles have BSP counterparts, so
            // get on any other role name, such as "Inventory_Read", returns null.
            bspDependentRolesMap.put("SOM_Write" , "BSPSOM_Write");
            bspDependentRolesMap.put("SOM_Read" , "BSPSOM_Read");
            bspDependentRolesMap.put("Report_Admin" , "BSPReports_Admin");
            bspDependentRolesMap.put("Report_Write" , "BSPReports_Write");
            bspDependentRolesMap.put("Report_Read" , "BSPReports_Read");

        }
        catch (Exception ex) {
            // The exception is logged at SEVERE and swallowed, so class loading still succeeds
            // with partly built maps.
            logger.log(Level.SEVERE,"Exception ",ex);
        }
	}

    /**
     * Constants for individual MDM role names. MDM_ENROLLMENT_READ and the three MDM_DEPROVISION
     * values equal entries in modulesRoleDetailsMap. The ModernMgmt names do not appear in any map
     * in this class.
     */
    public static class MdmRoleConstants{
        public static final String MDM_ENROLLMENT_READ = "MDM_Enrollment_Read";
        public static final String MODERNMGMT_ENROLLMENT_READ = "ModernMgmt_Enrollment_Read";
        public static final String MDM_DEPROVISION_READ = "MDM_Deprovision_Read";
        public static final String MDM_DEPROVISION_WRITE = "MDM_Deprovision_Write";
        public static final String MDM_DEPROVISION_ADMIN = "MDM_Deprovision_Admin";

        /**
         * Each ModernMgmt deprovision constant has the same Read, Write and Admin pattern as its
         * MDM counterpart above, with a different prefix.
         */
        public static final String MODERNMGMT_DEPROVISION_READ = "ModernMgmt_Deprovision_Read";
        public static final String MODERNMGMT_DEPROVISION_WRITE = "ModernMgmt_Deprovision_Write";
        public static final String MODERNMGMT_DEPROVISION_ADMIN = "ModernMgmt_Deprovision_Admin";
    }
	
}
