/*
 * Lazily creates one PersonalizationService, loading the implementation class by name through
 * reflection and building it with its no-argument constructor. The implementation is chosen by
 * server role: probe, summary, or otherwise on-premise. If loading or construction fails, the
 * error is logged and null is returned.
 */
package com.me.dcop.personalization.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PersonalizationServiceOPFactoryProvider {
    
    static Logger logger = Logger.getLogger(PersonalizationServiceOPFactoryProvider.class.getName());

    /**
     * Cached instance shared by all callers. It stays null after a failure, so the next call tries
     * again.
     */
    private static PersonalizationService personalizationService = null;

    public static PersonalizationService getPersonalizationService() {
        try {
            if (personalizationService == null) {
                // The probe role is checked first, so if both role checks report true, the probe
                // implementation is used.
                if(SyMUtil.isProbeServer()){
                    Class ssService     = Class.forName("com.me.dcop.personalization.summaryserver.probe.api.v1.service.PSPersonalizationServiceImpl");
                    personalizationService = (PersonalizationService) ssService.newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    Class ssService     = Class.forName("com.me.dcop.personalization.summaryserver.summary.api.v1.service.SSPersonalizationServiceImpl");
                    personalizationService = (PersonalizationService) ssService.newInstance();
                }
                else{
                    Class onPremService     = Class.forName("com.me.dcop.personalization.api.v1.service.PersonalizationServiceImpl");
                    personalizationService = (PersonalizationService) onPremService.newInstance();
                }
                
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exp) {
            logger.log(Level.SEVERE, "Exception in getting PersonalizationServiceOObject", exp);
        }
        return personalizationService;
    }
}
