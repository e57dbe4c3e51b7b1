/*
 * Declares shared constants in two groups: hyphenated queue name strings and integer codes for
 * kinds of status update. No behaviour lives here. Code reads these values by implementing the
 * interface or referring to it, and because it extends SoMQueueConstants it also exposes every
 * constant declared there. Each value is a compile-time constant that Java copies into the code
 * using it, so after changing a value, recompile those users too.
 */
package com.adventnet.sym.server.queue;

/**
 * A constant declared here with the same name as one in SoMQueueConstants would hide the inherited
 * one for code that refers through this interface.
 */
public interface DCQueueConstants extends SoMQueueConstants {

    /**
     * Keep every queue name value distinct. Two constants holding the same string could not be
     * told apart by value.
     */
    public static final String QUEUE_CONFIG_DATA					= "config-status-data";
    public static final String QUEUE_USB_DATA   					= "usb-data";
    public static final String QUEUE_POWER_DATA 					= "power-data";
    public static final String QUEUE_PATCH_DATA 					= "patch-data";
    public static final String QUEUE_COMPLIANCE_DATA    			= "compliance-data";
    public static final String QUEUE_QUARANTINE_DATA    			= "quarantine-data";
    public static final String QUEUE_DS_STATUS_DATA     			= "ds-status-data";
    public static final String QUEUE_DS_SERVICE_DATA    			= "ds-service-data";
    public static final String QUEUE_ND_SERVICE_DATA    			= "nd-service-data";
    public static final String QUEUE_USER_LOGON_DATA    			= "user-logon-data";
	public static final String QUEUE_INVENTORY_WARRANTY_DATA 		= "inv-warranty-data";
	public static final String QUEUE_PATCH_CONFIG_DATA				= "patch-config-data";
	public static final String QUEUE_MANUAL_SCAN_DATA				= "manual-patch-scan-data";
	public static final String QUEUE_DOWNLOAD_REQUEST				= "patch-download-request";
	public static final String QUEUE_APPLY_CONFIG_PROCESS			= "cfg-apply-config-process";
	public static final String QUEUE_APPLY_UPDATES_CONFIG_PROCESS	= "cfg-apply-updates-config-process";
	public static final String QUEUE_MDM_DATA						= "mdm-data";
	public static final String QUEUE_SDP_REQUEST_DATA				= "sdp-request-data";
	public static final String QUEUE_RDSOD_STATUS_DATA				= "rdsod-status-data";
	public static final String QUEUE_CONNECTOD_UPGRADE_DATA			= "connect-upgrade-data";
    public static final String QUEUE_SMP_STATUS                     = "smp-status";
	public static final String QUEUE_RDS_SOM_LISTENER_DATA        	= "rds-som-listener-data";
	public static final String QUEUE_SYSTOOLS_SOM_LISTENER_DATA   	= "systools-som-listener-data";
	public static final String QUEUE_CUSTOMER_SPECIFIC_DB_SYNC_PATCH = "customer-specific-db-sync";
	/**
	 * This run of sync queue names ends in "-sync", not the "-data" used by most of the others.
	 * The suffix is part of the value, so compare against the exact string.
	 */
	public static final String QUEUE_PATCH_DATA_SYNC    			= "patch-data-sync";
	public static final String QUEUE_INV_DATA_SYNC      			= "inv-data-sync";
    public static final String QUEUE_CONFIG_DATA_SYNC   			= "config-data-sync";
    public static final String QUEUE_SD_DATA_SYNC       			= "sd-data-sync";
    public static final String QUEUE_ALERTS_DATA_SYNC   			= "alerts-data-sync";
    public static final String QUEUE_TOOLS_DATA_SYNC    			= "tools-data-sync";
    public static final String QUEUE_UM_DATA_SYNC       			= "user-data-sync";
	public static final String QUEUE_PATCH_LINUX_AGENT  			= "patch-linux-agent";
	public static final String QUEUE_SSP_USAGE_REPORT_DATA  		= "ssp-usage-report-data";
	public static final String QUEUE_CONFIG_USER_LISTENER			= "config-user-listener-data";
	public static final String QUEUE_SD_USER_LISTENER				= "sd-user-listener-data";
	public static final String QUEUE_MODERN_LISTENER_DATA        	= "modern-listener-data";
	public static final String QUEUE_MODERNMGMT_API_DATA        	= "mm-api-data";
	public static final String QUEUE_SDP_ALERT_LISTENER_DATA      	= "sdp-data-listener";
	public static final String QUEUE_ADDON_SOM_LISTENER_DATA      	= "addon-som-listener-data";
	public static final String QUEUE_PATCH_LISTENER					= "patch-listener-data";
	public static final String QUEUE_VULNERABILITY_LISTENER         = "vulnerability-listener-data";
	/**
	 * Unlike its neighbours, this constant lacks the QUEUE_ prefix. A search for QUEUE_ will miss
	 * it, even though it holds a name of the same hyphenated form.
	 */
	public static final String AGENT_AUTH_DATA                    	= "agent-auth-data";
	public static final String QUEUE_CUSTOMER_SPECIFIC_DB_SYNC_CIS_QUICK = "cis-customer-db-sync";
    /**
     * The status codes start here. They are not in numeric order and they skip values, such as 2
     * and 7 through 13, so check the whole list for a clash before adding one.
     */
    public static final int    CONFIG_STATUS_UPDATE               		= 1;
    public static final int    POWER_REPORT_STATUS_UPDATE         		= 3;
    public static final int    USER_LOGON_STATUS_UPDATE           		= 4;
    public static final int    SYSTEM_TOOLS_STATUS_UPDATE         		= 5;
    public static final int    POWER_REFRESH_STATUS_UPDATE        		= 6;
    public static final int    INSTALL_PATCH_STATUS_UPDATE 		  		= 14;
    public static final int    PATCH_DOWNLOAD_REQUEST			   	   	= 37;
    /**
     * PATCH_SCAN (35) comes after PATCH_DOWNLOAD_REQUEST (37), and PATCH_DEPENDENCY_SCAN (40)
     * comes after COMPLIANCE_SCAN_DIFF (41). Only the values matter, not the order in which they
     * are declared.
     */
    public static final int    PATCH_SCAN				            	= 35;
    public static final int    PATCH_SCAN_DIFF				            = 38;
    public static final int    REBOOT_DETAILS					  		= 39;
	public static final int    COMPLIANCE_SCAN_DIFF				  		= 41;
	public static final int    PATCH_DEPENDENCY_SCAN				  	= 40;
	public static final int    PUBLISHED_PATCH_DIFF						= 42;
	public static final int    PUBLISHED_PATCH_FULL						= 43;
	public static final int    PUBLISHED_PATCH_INSTALL_STATUS			= 44;
	public static final int    PATCH_BIOS_SCAN							= 45;
    /**
     * From here the codes drop back into the 15 to 25 range, and 25 is declared before 20 and 21.
     */
    public static final int    AUTO_INSTALL_PATCH_STATUS_UPDATE   		= 15;
    public static final int    TESTGROUP_DEPLOY_STATUS_UPDATE     		= 16;
    public static final int    SDP_INV_DESKTOP          			 		= 17;
    public static final int    INSTALL_MISCONFIG_STATUS_UPDATE    		= 25;
    public static final int    ANNOUNCEMENT_STATUS_UPDATE    	  			= 20;
    public static final int    UNINSTALL_PATCH_STATUS_UPDATE      		= 21;
    /**
     * At 401, this code stands well apart from all the others, which lie between 1 and 45.
     */
    public static final int	   NETWORK_DEVICE_SCAN_STATUS_UPDATE 		= 401;
}
