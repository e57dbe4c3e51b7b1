/*
 * Picks, creates once and caches one object for each of two interfaces: SDP API integration and
 * notification tasks. The class to load depends on whether SyMUtil reports a summary server, a
 * probe server or neither. It is loaded by name through reflection, so the class only has to exist
 * at runtime. Later calls return the cached object, while a failed load leaves null behind and is
 * retried on the next call.
 */
package com.adventnet.sym.server.mesolutions.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegFactoryProvider {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    /**
     * Cached integration object; stays null until a reflective load succeeds, and the getter
     * returns this field directly.
     */
    private static SDPAPIIntegInterface sdpAPIIntegrationUtil = null;
    private static NotificationTaskUtilInterface notificationTaskUtil = null;
   
    public static SDPAPIIntegInterface getSDPAPIIntegUtilObject() {
        try {
            // The summary-server check runs before the probe check, so the summary implementation
            // wins if both report true.
            if (sdpAPIIntegrationUtil == null) {
                if (SyMUtil.isSummaryServer()) {
                    sdpAPIIntegrationUtil = (SDPAPIIntegInterface) Class.forName("com.adventnet.sym.server.mesolutions.summaryserver.summary.util.SummarySDPAPIIntegUtil").newInstance();
                }
                else  if(SyMUtil.isProbeServer()){
                    sdpAPIIntegrationUtil = (SDPAPIIntegInterface) Class.forName("com.adventnet.sym.server.mesolutions.summaryserver.probe.util.ProbeSDPAPIIntegUtil").newInstance();
                }
                else {
                    sdpAPIIntegrationUtil = (SDPAPIIntegInterface) Class.forName("com.adventnet.sym.server.mesolutions.standalone.util.SDPAPIIntegUtil").newInstance();
                }
            }
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.log(Level.SEVERE, "Exception in getting getSDPAPIIntegUtilObject", e);
        }
        return sdpAPIIntegrationUtil;
    }
 
    public static NotificationTaskUtilInterface getNotificationUtilObj() {
        try {
            // Same lazy pattern as the SDP getter: this field is cached separately, and the same
            // server-type checks run in the same order to pick the class.
            if (notificationTaskUtil == null) {
                if (SyMUtil.isSummaryServer()) {
                    notificationTaskUtil = (NotificationTaskUtilInterface) Class.forName("com.adventnet.sym.server.mesolutions.summaryserver.summary.notification.NotificationTaskUtil").newInstance();
                }
                 else  if(SyMUtil.isProbeServer()){
                    notificationTaskUtil = (NotificationTaskUtilInterface) Class.forName("com.adventnet.sym.server.mesolutions.summaryserver.probe.notification.NotificationTaskUtil").newInstance();
                }
                else {
                    notificationTaskUtil = (NotificationTaskUtilInterface) Class.forName("com.adventnet.sym.server.mesolutions.standalone.notification.NotificationTaskUtil").newInstance();
                }
            }
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.log(Level.SEVERE, "Exception in getting getNotificationUtilObj", e);
        }
        return notificationTaskUtil;
    }
}
