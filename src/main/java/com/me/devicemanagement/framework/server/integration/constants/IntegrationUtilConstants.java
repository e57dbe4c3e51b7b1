/*
 * Holds shared static constants: names of integrated helpdesk and service tools, role names, an
 * active/inactive application flag pair and user-management codes. It has no methods and no state
 * beyond these final values.
 */
package com.me.devicemanagement.framework.server.integration.constants;

public class IntegrationUtilConstants 
{	
       public static final String JIRA_SERVER		= "JiraServer";
       public static final String JIRA_CLOUD		= "JiraCloud";
       public static final String ZENDESK			= "Zendesk";
       public static final String SERVICE_NOW       = "ServiceNow";
       public static final String FRESH_SERVICE		= "FreshService";
       public static final String SERVICE_DESK_PLUS = "ServiceDeskPlus";
       public static final String SERVICE_DESK_PLUS_ON_DEMAND = "ServiceDeskPlusOnDemand";
       public static final String ASSET_EXPLORER		= "AssetExplorer";
       public static final String ANY	= "any";
       public static final String HELPDESK = "HELPDESK";
       /**
        * Contains a space, unlike the other role names.
        */
       public static final String HELPDESK_ADMIN = "HELPDESK ADMIN";
       public static final String ADMINISTRATOR = "ADMINISTRATOR";
    
    // mark application as active or inactive. 
    public static final int ACTIVE_APPLICATION = 1;
    /**
     * Active is 1 and inactive is 2, so 0 matches neither state.
     */
    public static final int INACTIVE_APPLICATION = 2;
    
    //user management properties
    public static final Long INTEGRATED_MANAGED_USER = 1L;
    /**
     * Boxed Long codes separate users managed by the integrated application (1) from DC-managed
     * users (2).
     */
    public static final Long DC_MANAGED_USER = 2L;
    public static final String MSP_BUNDLED = "MSP_BUNDLED";
    public static final String DC_ADMIN = "DCADMIN";
    public static final String PRIVILEGED_ACCESS_MANAGEMENT = "PrivilegedAccessManagement";
}
