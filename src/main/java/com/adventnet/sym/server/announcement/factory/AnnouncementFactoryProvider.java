/*
 * Returns one shared announcement implementation, chosen by the server's role. It creates the
 * implementation by reflection on first use and caches it in a static field. A probe server is
 * checked before a summary server, and any other server gets the standalone executor. If the class
 * cannot be loaded or instantiated, the error is logged and null is returned. The field then stays
 * null, so the next call tries again.
 */
package com.adventnet.sym.server.announcement.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AnnouncementFactoryProvider {

    private static Logger logger = Logger.getLogger("DCAPILogger");
    private static DCAPIAnnouncementInterface dcapiAnnouncementInterface = null;

    public static DCAPIAnnouncementInterface getDCAPIAnnouncementImpl() {
        try {
            if (dcapiAnnouncementInterface == null) {
                if (SyMUtil.isProbeServer()) {
                    dcapiAnnouncementInterface = (DCAPIAnnouncementInterface) Class.forName("com.adventnet.sym.server.announcement.summaryserver.probe.ProbeDCAPIAnnouncementExecutor").newInstance();
                } else if (SyMUtil.isSummaryServer()) {
                    dcapiAnnouncementInterface = (DCAPIAnnouncementInterface) Class.forName("com.adventnet.sym.server.announcement.summaryserver.summary.SummaryDCAPIAnnouncementExecutor").newInstance();
                } else {
                    dcapiAnnouncementInterface = (DCAPIAnnouncementInterface) Class.forName("com.adventnet.sym.server.announcement.standalone.DCAPIAnnouncementExecutor").newInstance();
                }

            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE,"Exception in getDCAPIAnnouncementImpl",e);
        }

        return dcapiAnnouncementInterface;
    }
}
