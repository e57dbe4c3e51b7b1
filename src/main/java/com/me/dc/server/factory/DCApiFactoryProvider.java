/*
 * Gives the server one static access point for many service interfaces whose implementations are
 * picked by key. Each getter passes a fixed key string to the inherited getImplClassInstance and
 * casts the result to the interface it returns. Most getters then store that object in a private
 * static field, so later calls skip the lookup. These fields are shared static state with no
 * locking. The two license-listener getters share one cache, so calling either one affects the
 * other. The service-handler getters never store their lookup result.
 */
package com.me.dc.server.factory;

import com.adventnet.sym.server.agent.AgentAuthDataProcessApi;
import com.adventnet.sym.server.common.CountryProviderApi;
import com.adventnet.sym.server.factory.DCComplianceScanUtilAPI;
import com.adventnet.sym.server.factory.DCScanUtilAPI;
import com.adventnet.sym.server.integration.IntegrationAPI;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.tools.SystemManagerUtilAPI;
import com.adventnet.sym.server.util.DCRemoteAccessAPI;
import com.adventnet.sym.server.util.DCUtilAccessAPI;
import com.adventnet.sym.webclient.admin.DCServerSettingsAPI;
import com.adventnet.sym.webclient.admin.customcolumn.DCCustomColumnHandler;
import com.adventnet.sym.webclient.reports.ReportAPI;
import com.me.dc.common.core.HomePageAPI;
import com.me.dc.integration.analyticsplus.AnalyticsPlusIntegrationAPI;
import com.me.dc.integration.mdm.MDMDeviceManagementUtil;
import com.me.dc.integration.mdm.MDMIntegrationAPI;
import com.me.dc.msp.core.DCMSPUtilApi;
import com.me.dc.rebrand.core.RebrandSaveAPI;
import com.me.dc.reports.core.ScheduleReportsApi;
import com.me.dc.securitysettings.core.SecuritySettingsAPI;
import com.me.devicemanagement.framework.server.admin.CredentialListener;
import com.me.devicemanagement.framework.server.customer.CustomerListener;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.start.util.WebServerUtilAPI;
import com.me.intelligence.core.sensor.SensorsFactoryAPI;
import com.me.uems.dashboard.core.util.UEMSDashboardAPI;

public class DCApiFactoryProvider extends DCApiFactoryProviderCore {
    /**
     * Each static cache below starts null and holds the object its getter resolved. While it is
     * null, either nothing has been resolved yet or the lookup returned null, and in both cases
     * the next call looks up again.
     */
    private static DCUtilAccessAPI dCUtilAccessAPI = null;
    /**
     * Key text used by getAuthTokenAPI. That getter repeats the same text as a literal instead of
     * using this constant, so editing only this constant does not change which implementation is
     * loaded.
     */
    public static final String DC_AUTHTOKEN_CLASS = "DC_AUTHTOKEN_CLASS";
    private static AuthTokenAPI authtokenapi = null;
    private static PatchDBSyncApi patchDBSyncApi = null;
    private static CISDBSyncApi cisdbSyncApi = null;
    private static ReportAPI reportAPI = null;
    private static DCOSDApi dcosdApi = null;
    private static MDMDeviceManagementUtil mdmDeviceManagementUtil = null;
    private static PatchGraphAPI patchGraphAPI = null;
    /**
     * Unlike the other caches this field is public, so outside code can assign it. Once it is
     * non-null, getSolutionUtilAPI returns that object and never looks up
     * DC_SOLUTION_UTIL_CLASS_NAME.
     */
    public static SolutionUtilAPI solutionUtilAPI = null;
    private static IntegrationAPI integrationAPI = null;
    private static SystemManagerUtilAPI systemManagerUtilAPI = null;
    /**
     * Keys for the listener getters below. As with DC_AUTHTOKEN_CLASS, those getters pass the same
     * texts as literals rather than through these constants.
     */
    public static final String DC_LICENSE_LISTENER_CLASS = "DC_LICENSE_LISTENER_CLASS";
    public static final String OSD_LICENSE_LISTENER_CLASS = "OSD_LICENSE_LISTENER_CLASS";
    public static final String OSD_CREDENTIAL_LISTENER_CLASS = "OSD_CREDENTIAL_LISTENER_CLASS";
    public static final String OSD_CUSTOMER_LISTENER_CLASS = "OSD_CUSTOMER_LISTENER_CLASS";
    /**
     * One cache serves both getLicenseListenerAPI and getLicenseListenerAPIForOSD, so it holds
     * whichever listener was resolved first.
     */
    private static LicenseListener licenseListener = null;
    private static CredentialListener credentialListener = null;
    private static DCServerSettingsAPI dcServerSettingUtilAPI = null;
    private static FeatureTrackingAPI featureTrackingAPI = null;
    private static CountryProviderApi countryProviderApi = null;
    private static DCCustomColumnHandler dcCustomColumnHandler = null;
    private static RebrandSaveAPI rebrandSaveAPI = null;
    private static SupportFileCreationAPI supportFileCreationAPI = null;
    private static CustomerListener osdCustomerListener = null;
    private static UEMSDashboardAPI uemsDashboardAPI = null;
    private static DCRemoteAccessAPI dcRemoteAccessAPI = null;
    private static UserAccountManagementAPI userAccountManagementAPI = null;
    private static SecuritySettingsAPI securitySettingsAPI = null;
    private static HomePageAPI homePageAPI = null;
    private static MDMIntegrationAPI mdmIntegrationAPI = null;
    private static DCScanUtilAPI scanUtilAPI = null;
    private static DCComplianceScanUtilAPI complianceScanUtilAPI = null;
    private static DCChatAPI dcChatApi = null;
    private static AgentAuthDataProcessApi agentAuthDataProcessApi = null;
    private static AnalyticsPlusIntegrationAPI analyticsPlusIntegrationAPI = null;
    private static DCMSPUtilApi dcmspUtilApi = null;
    private static ScheduleReportsApi scheduleReportsApi = null;
    private static SensorsFactoryAPI sensorsFactoryAPI=null;
    /**
     * These handler fields are private and nothing in this class assigns them, so they stay null
     * and their getters always perform a new lookup. bspServiceHandlerApi has no getter at all
     * here.
     */
    private static ServiceHandlerAPI dcServiceHandlerApi =null;
    private static ServiceHandlerAPI pmServiceHandlerApi =null;
    private static ServiceHandlerAPI pmpServiceHandlerApi =null;
    private static ServiceHandlerAPI probeServerServiceHandlerApi =null;
    private static ServiceHandlerAPI rapServiceHandlerApi =null;
    private static ServiceHandlerAPI rcServiceHandlerApi =null;
    private static ServiceHandlerAPI bspServiceHandlerApi =null;
    private static ServiceHandlerAPI vmpServiceHandlerApi =null;
    private static ServiceHandlerAPI dcpServiceHandlerApi =null;
    private static WebServerUtilAPI webServerUtilAPI =null;
    private static SoMApprovalApi somApprovalApi =null;

    /**
     * Resolves the dashboard implementation on first use and reuses it afterwards. The cast throws
     * ClassCastException if the key yields an object of another type. A null result leaves the
     * cache empty, so the next call tries again.
     */
    public static UEMSDashboardAPI getUemsDashboardAPI() {
        if (uemsDashboardAPI == null) {
            uemsDashboardAPI = (UEMSDashboardAPI)getImplClassInstance("DASHBOARD_CLASS_NAME");
        }
        return uemsDashboardAPI;
    }
    
    public static PatchDBSyncApi getPatchDBSyncApi() {
        if (patchDBSyncApi == null) {
            patchDBSyncApi = (PatchDBSyncApi)getImplClassInstance("DC_PATCH_DBSYNC_CLASS");
        }
        return patchDBSyncApi;
    }
    
    public static CISDBSyncApi getCISDBSyncApi() {
        if (cisdbSyncApi == null) {
            cisdbSyncApi = (CISDBSyncApi)getImplClassInstance("DC_CIS_DBSYNC_CLASS");
        }
        return cisdbSyncApi;
    }
    
    public static DCUtilAccessAPI getDCUtilAccessAPI() {
       if (dCUtilAccessAPI == null) {
           dCUtilAccessAPI = (DCUtilAccessAPI)getImplClassInstance("DC_UTIL_ACCESS_API_CLASS");
        }
       return dCUtilAccessAPI;
    }

    public static PatchGraphAPI getPatchGraphAPI() {
        if (patchGraphAPI == null) {
            patchGraphAPI = (PatchGraphAPI)getImplClassInstance("DC_PATCH_GRAPH_CLASS");
        }
        return patchGraphAPI;
    }

    /**
     * Resolves the DC listener only while the shared licenseListener cache is empty.
     */
    public static LicenseListener getLicenseListenerAPI() {
        if (licenseListener == null) {
            licenseListener = (LicenseListener)getImplClassInstance("DC_LICENSE_LISTENER_CLASS");
        }
        return licenseListener;
    }
    /**
     * Looks up the OSD key only if licenseListener is still null. For example, if
     * getLicenseListenerAPI runs first, it stores the DC_LICENSE_LISTENER_CLASS object, and this
     * method then returns that same object without reading the OSD key; called in the opposite
     * order, both methods return the OSD listener.
     */
    public static LicenseListener getLicenseListenerAPIForOSD() {
        if (licenseListener == null) {
            licenseListener = (LicenseListener)getImplClassInstance("OSD_LICENSE_LISTENER_CLASS");
        }
        return licenseListener;
    }

    /**
     * Has its own cache field, so it does not depend on the order in which the other listener
     * getters run.
     */
    public static CredentialListener getCredentialListenerAPIForOSD() {
        if (credentialListener == null) {
            credentialListener = (CredentialListener)getImplClassInstance("OSD_CREDENTIAL_LISTENER_CLASS");
        }
        return credentialListener;
    }

    /**
     * Keeps its own field separate from any other CustomerListener, so only the OSD key ever fills
     * it.
     */
    public static CustomerListener getCustomerListenerAPIForOSD() {
        if (osdCustomerListener == null) {
            osdCustomerListener = (CustomerListener)getImplClassInstance("OSD_CUSTOMER_LISTENER_CLASS");
        }
        return osdCustomerListener;
    }

    /**
     * Delegates straight to WinAccessProvider's static getter without caching anything here, so
     * whether one instance is reused depends on that provider.
     */
    public static com.me.devicemanagement.framework.winaccess.WinAccessProvider getWinAccessAPI() {
        return com.me.devicemanagement.framework.winaccess.WinAccessProvider.getWinAccessAPI();
    }

    /**
     * Resolves the auth-token implementation once and returns the same object to every caller
     * afterwards, so its state is shared server-wide.
     */
    public static AuthTokenAPI getAuthTokenAPI() {
        if (authtokenapi == null) {
        	authtokenapi = (AuthTokenAPI)getImplClassInstance("DC_AUTHTOKEN_CLASS");
        }
        return authtokenapi;
    }
    
    public static ReportAPI getReportAPI() {
        if (reportAPI == null) {
            reportAPI = (ReportAPI)getImplClassInstance("DM_REPORTAPI_CLASS");
        }
        return reportAPI;
    }
    
    /**
     * Skips the lookup whenever the public field has already been set, whether by this method or
     * by outside code.
     */
    public static SolutionUtilAPI getSolutionUtilAPI() {
    	if (solutionUtilAPI == null) {
    		solutionUtilAPI = (SolutionUtilAPI)getImplClassInstance("DC_SOLUTION_UTIL_CLASS_NAME");
    	}
    	return solutionUtilAPI;
    }

    public static IntegrationAPI getIntegrationAPI() {
        if (integrationAPI == null) {
            integrationAPI = (IntegrationAPI) getImplClassInstance("DC_INTEGRATION_UTIL_CLASS_NAME");
        }
        return integrationAPI;
    }
    
    public static DCServerSettingsAPI getDcServerSettingUtilAPI() {
        if (dcServerSettingUtilAPI == null) {
        	dcServerSettingUtilAPI = (DCServerSettingsAPI)getImplClassInstance("DC_SERVER_SETTINGS_UTIL_CLASS");
        }
        return dcServerSettingUtilAPI;
    }
    
    public static FeatureTrackingAPI getFeatureTrackingAPI() {
        if (featureTrackingAPI == null) {
            featureTrackingAPI = (FeatureTrackingAPI)getImplClassInstance("DM_FEATURE_TRACKING_CLASS");
        }
        return featureTrackingAPI;
    }

    /**
     * Cached in a field separate from getMDMIntegrationAPI, which uses a different key and type,
     * so the two lookups never share an object.
     */
    public static MDMDeviceManagementUtil getMSPMDMUtilAPI() {
        if (mdmDeviceManagementUtil == null) {
       		mdmDeviceManagementUtil = (MDMDeviceManagementUtil)getImplClassInstance("DC_MSP_MDM_UTIL");
        }
        return mdmDeviceManagementUtil;
    }

    public static MDMIntegrationAPI getMDMIntegrationAPI() {
        if (mdmIntegrationAPI == null) {
            mdmIntegrationAPI = (MDMIntegrationAPI) getImplClassInstance("DC_MDM_INTEG_API");
        }
        return mdmIntegrationAPI;
    }

    /**
     * Same cached pattern: the first non-null result of DC_OSD_API_CLASS is kept for the life of
     * the class.
     */
    public static DCOSDApi getDCOSDApi() {
        if (dcosdApi == null) {
            dcosdApi = (DCOSDApi)getImplClassInstance("DC_OSD_API_CLASS");
        }
        return dcosdApi;
    }

    public static CountryProviderApi getCountryProviderApi() {
        if (countryProviderApi == null) {
            countryProviderApi = (CountryProviderApi)getImplClassInstance("DC_COUNTRY_PROVIDER");
        }
        return countryProviderApi;
    }

    /**
     * Resolved on first call. If the key yields nothing, every later call repeats the lookup until
     * it returns an object.
     */
    public static SupportFileCreationAPI getSupportFileCreationAPI(){
		if(supportFileCreationAPI==null){
			supportFileCreationAPI=(SupportFileCreationAPI)getImplClassInstance("DC_SUPPORTFILE_CREATION_API_CLASS_NAME");
		}
		return supportFileCreationAPI;
	}

	public static RebrandSaveAPI getRebrandSaveAPI(){
		if(rebrandSaveAPI==null){
			rebrandSaveAPI=(RebrandSaveAPI)getImplClassInstance("DC_REBRANDSAVE_API_CLASS_NAME");
		}
		return rebrandSaveAPI;
	}

    /**
     * The cast happens before the object is stored, so an object of the wrong type is never
     * cached; the exception reaches the caller instead.
     */
    public static DCRemoteAccessAPI getDCRemoteAccessAPI(){
        if(dcRemoteAccessAPI==null){
            dcRemoteAccessAPI=(DCRemoteAccessAPI)getImplClassInstance("DC_REMOTE_ACCESS_API_CLASS");
        }
        return dcRemoteAccessAPI;
    }
    
    public static SecuritySettingsAPI getSecuritySettingsAPI(){
        if(securitySettingsAPI==null){
        	securitySettingsAPI=(SecuritySettingsAPI)getImplClassInstance("DC_SECURITYSETTINGS_API_CLASS_NAME");
        }
        return securitySettingsAPI;
    }
    
    public static HomePageAPI getHomePageAPI(){
        if(homePageAPI==null){
        	homePageAPI=(HomePageAPI)getImplClassInstance("DC_HOMEPAGE_API_CLASS_NAME");
        }
        return homePageAPI;
    }
    /**
     * Like the other cached getters, this depends on nothing besides its own key and field.
     */
    public static UserAccountManagementAPI getUserAccountManagementAPI(){
        if(userAccountManagementAPI==null){
            userAccountManagementAPI=(UserAccountManagementAPI)getImplClassInstance("DC_USER_ACCOUNT_MANAGEMENT_CLASS");
        }
        return userAccountManagementAPI;
    }

    public static SystemManagerUtilAPI getSystemManagerUtilAPI(){
        if(systemManagerUtilAPI==null){
            systemManagerUtilAPI=(SystemManagerUtilAPI)getImplClassInstance("DC_SYSTEM_MANAGER_API_CLASS");
        }
        return systemManagerUtilAPI;
    }

    /**
     * Returns the chat implementation cached after the first successful lookup.
     */
    public static DCChatAPI getDcChatApi() {
        if (dcChatApi == null) {
            dcChatApi = (DCChatAPI)getImplClassInstance("DC_CHAT_API_CLASS");
        }
        return dcChatApi;
    }
    
    public static DCScanUtilAPI getScanUtilAPI(){
        if(scanUtilAPI==null){
            scanUtilAPI=(DCScanUtilAPI)getImplClassInstance("DC_SCAN_UTIL_API_CLASS");
        }
        return scanUtilAPI;
    }
    
    /**
     * Kept apart from getScanUtilAPI: each has its own key and field, so resolving one never fills
     * the other.
     */
    public static DCComplianceScanUtilAPI getComplianceScanUtilAPI() {
        if (complianceScanUtilAPI == null) {
            complianceScanUtilAPI = (DCComplianceScanUtilAPI) getImplClassInstance("DC_COMPLIANCE_SCAN_UTIL_API_CLASS");
        }
        return complianceScanUtilAPI;
    }

    /**
     * Caches the agent auth processor the same way; a null result is retried on the next call.
     */
    public static AgentAuthDataProcessApi getAgentAuthDataProcessApi() {
        if (agentAuthDataProcessApi == null)
        {
            agentAuthDataProcessApi = (AgentAuthDataProcessApi) getImplClassInstance("DC_AGENT_AUTH_INFO_PROCESSOR_CLASS");
        }
        return agentAuthDataProcessApi;
    }
    
    public static DCMSPUtilApi getDCMSPUtilApi(){
        if(dcmspUtilApi == null){
            dcmspUtilApi=(DCMSPUtilApi) getImplClassInstance("DC_MSP_UTIL");    
        }
        return dcmspUtilApi;
    }

    /**
     * Uses the SOM_APPROVAL_API key, which follows a different naming style from the DC_ keys. The
     * key must match exactly for the lookup to find the implementation.
     */
    public static SoMApprovalApi getSoMApprovalApi() {
        if (somApprovalApi == null) {
            somApprovalApi = (SoMApprovalApi) getImplClassInstance("SOM_APPROVAL_API");
        }
        return somApprovalApi;
    }

    public static ScheduleReportsApi getScheduleReportsApi(){
        if(scheduleReportsApi == null){
        	scheduleReportsApi=(ScheduleReportsApi) getImplClassInstance("SCHEDULEREPORTS_UTIL");    
        }
        return scheduleReportsApi;
    }
    
    /**
     * Unlike the getters above, this returns the lookup result directly without storing it.
     */
    public static ServiceHandlerAPI getDCServiceHandler(){
        if(dcServiceHandlerApi == null){
           // dcServiceHandlerApi is still null here, so each call repeats getImplClassInstance and
           // never reuses an earlier result.
           return (ServiceHandlerAPI) getImplClassInstance("DC_SERVICE_HANDLER_CLASS");
        }
        return dcServiceHandlerApi;
    }
    /**
     * Same uncached pattern as getDCServiceHandler, with its own key.
     */
    public static ServiceHandlerAPI getPMServiceHandler(){
        if(pmServiceHandlerApi == null){
           return (ServiceHandlerAPI) getImplClassInstance("PM_SERVICE_HANDLER_CLASS");
        }
        return pmServiceHandlerApi;
    }
    /**
     * Same uncached pattern; the field check always sees null because nothing assigns
     * pmpServiceHandlerApi.
     */
    public static ServiceHandlerAPI getPMPServiceHandler(){
        if(pmpServiceHandlerApi == null){
           return (ServiceHandlerAPI) getImplClassInstance("PMP_SERVICE_HANDLER_CLASS");
        }
        return pmpServiceHandlerApi;
    }
    
    /**
     * Same uncached lookup, keyed by PROBE_SERVER_SERVICE_HANDLER_CLASS.
     */
    public static ServiceHandlerAPI getProbeServerServiceHandler(){
        if(probeServerServiceHandlerApi == null){
           return (ServiceHandlerAPI) getImplClassInstance("PROBE_SERVER_SERVICE_HANDLER_CLASS");
        }
        return probeServerServiceHandlerApi;
    }
    
    /**
     * Same uncached lookup; the final return of the field is reached only if something else
     * assigned it, and nothing in this class does.
     */
    public static ServiceHandlerAPI getRAPServiceHandler(){
        if(rapServiceHandlerApi ==null){
            return (ServiceHandlerAPI) getImplClassInstance("RAP_SERVICE_HANDLER_CLASS");
        }
        return rapServiceHandlerApi;
    }


    /**
     * Repeats the uncached handler pattern with the RC key.
     */
    public static ServiceHandlerAPI getRCServiceHandler(){
        if(rcServiceHandlerApi == null){
           return (ServiceHandlerAPI) getImplClassInstance("RC_SERVICE_HANDLER_CLASS");
        }
        return rcServiceHandlerApi;
    }

    /**
     * Same uncached pattern, so each call resolves VMP_SERVICE_HANDLER_CLASS again.
     */
    public static ServiceHandlerAPI getVMPServiceHandlerApi() {
    	if(vmpServiceHandlerApi == null) {
    		return (ServiceHandlerAPI) getImplClassInstance("VMP_SERVICE_HANDLER_CLASS");
    	}
		return vmpServiceHandlerApi;
	}

    /**
     * Last of the uncached handler getters, with its own DCP key.
     */
    public static ServiceHandlerAPI getDCPServiceHandler(){
        if(dcpServiceHandlerApi == null){
            return (ServiceHandlerAPI) getImplClassInstance("DCP_SERVICE_HANDLER_CLASS");
        }
        return dcpServiceHandlerApi;
    }

    /**
     * Returns to the cached pattern: the first non-null result is stored and reused.
     */
    public static AnalyticsPlusIntegrationAPI getAnalyticsPlusIntegrationAPI() {
        if(analyticsPlusIntegrationAPI == null) {
        	analyticsPlusIntegrationAPI=(AnalyticsPlusIntegrationAPI)getImplClassInstance("DC_ANALYTICS_PLUS_INTEGRATION_API_CLASS");
        }
        return analyticsPlusIntegrationAPI;
    }

    /**
     * Caches the sensors implementation under SENSORS_CLASS, independent of every other key and
     * field in this class.
     */
    public static SensorsFactoryAPI getSensorsAPI() {
        if (sensorsFactoryAPI==null) {
            sensorsFactoryAPI = (SensorsFactoryAPI) getImplClassInstance("SENSORS_CLASS");
        }
        return sensorsFactoryAPI;
    }

}
