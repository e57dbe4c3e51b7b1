/*
 * Lazily creates a single PrivacySettingsService by reflection and keeps it in a static field for
 * later calls. The implementation class depends on the server role: probe is checked first, then
 * summary, otherwise the default implementation. A load or instantiation failure is logged and
 * null is returned, and since the field stays null the next call tries again.
 */
package com.me.dc.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AdminServiceFactoryProvider {
    private static PrivacySettingsService privacySettingsService = null;
    private static Logger logger = Logger.getLogger(AdminServiceFactoryProvider.class.getName());
    
    public static PrivacySettingsService getPrivacySettingsService(){
        try{
            // The check and assignment are not guarded against concurrent callers, so two first
            // calls may each build an instance; the last one assigned stays.
            if(privacySettingsService == null){
                if(SyMUtil.isProbeServer()){
                    Class probePrivacySettingsServiceClass = Class.forName("com.me.dc.summaryserver.probe.common.api.v1.service.PSPrivacySettingsServiceImpl");
                    privacySettingsService = (PrivacySettingsService) probePrivacySettingsServiceClass.newInstance();
                } else if (SyMUtil.isSummaryServer()) {
                    Class masterVuln = Class.forName("com.me.dc.summaryserver.summary.common.api.v1.service.SSPrivacySettingsServiceImpl");
                    privacySettingsService = (PrivacySettingsService) masterVuln.newInstance();
                } else{
                    privacySettingsService = (PrivacySettingsService) Class.forName("com.me.dc.common.api.v1.service.PrivacySettingsServiceImpl").newInstance();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e){
            logger.log(Level.SEVERE, "Exception in getting PrivacySettingsServiceObject", e);
        }
        return privacySettingsService;
    }
    
    
    
}
