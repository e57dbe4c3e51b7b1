/*
 * Picks and caches one implementation for each remote-tool interface, based on the server's role.
 * Every getter checks the role in the same order: summary server first, then probe server,
 * otherwise the standalone class. It loads the chosen class by name through reflection. The
 * instance is kept in a static field and reused, so the role is read only until the first load
 * succeeds. When a class fails to load or instantiate, the getter logs the error and returns null,
 * and the empty field lets the next call try again.
 */
package com.adventnet.sym.server.tools.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsActionFactory {

    private static Logger logger = Logger.getLogger("RDSLogger");

    /**
     * These four fields are the process-wide cache. Nothing here resets them, so once one is set
     * its implementation stays fixed for the life of the class.
     */
    private static RDSShadowUserSesInterface rdsShadowUserSesInterface = null;
    private static RDSViewerListenerInterface rdsViewerListenerInterface = null;
    private static LiveConnectInterface liveConnectInterface = null;
    private static RemoteRegistryInterface remoteRegistryInterface = null;

    public static RDSShadowUserSesInterface getRDSShadowUserSesHandlerImpl() {
        try {
            if (rdsShadowUserSesInterface == null) {
                // Summary is tested before probe, so the summary implementation is chosen if both
                // checks would return true.
                if (SyMUtil.isSummaryServer()) {
                    // newInstance runs the class's no-argument constructor. A missing class or an
                    // inaccessible constructor ends in the catch below.
                    rdsShadowUserSesInterface = (RDSShadowUserSesInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.summary.rds.SummaryRDSShadowUserSesHandlerImpl").newInstance();
                }
                else if (SyMUtil.isProbeServer()) {
                    rdsShadowUserSesInterface = (RDSShadowUserSesInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.probe.rds.ProbeRDSShadowUserSesHandlerImpl").newInstance();
                }
                else {
                    rdsShadowUserSesInterface = (RDSShadowUserSesInterface) Class.forName("com.adventnet.sym.server.tools.standalone.rds.RDSShadowUserSesHandlerImpl").newInstance();
                }
            }
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "Exception in getRDSShadowUserSesHandlerImpl", ex);
        }
        // Returns the cached instance, or null when the first load failed.
        return rdsShadowUserSesInterface;
    }

    /**
     * Uses the same lazy, role-based selection for the listener whose connect and disconnect
     * reports callers invoke. The interface defaults for those reports throw unless the loaded
     * class overrides them.
     */
    public static RDSViewerListenerInterface getRDSViewerListenerImpl() {
        try {
            if (rdsViewerListenerInterface == null) {
                if (SyMUtil.isSummaryServer()) {
                    rdsViewerListenerInterface = (RDSViewerListenerInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.summary.SummaryRDSViewerListener").newInstance();
                }
                else if (SyMUtil.isProbeServer()) {
                    rdsViewerListenerInterface = (RDSViewerListenerInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.probe.ProbeRDSViewerListener").newInstance();
                }
                else {
                    rdsViewerListenerInterface = (RDSViewerListenerInterface) Class.forName("com.adventnet.sym.server.tools.standalone.RDSViewerListener").newInstance();
                }
            }
        }
        catch (final InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "Exception in getRDSViewerListenerImpl", ex);
        }
        return rdsViewerListenerInterface;
    }

    /**
     * Uses the same pattern for the live-connect implementation; a failed load is logged and null
     * is returned.
     */
    public static LiveConnectInterface getLiveConnectImpl() {

        try {
            if (liveConnectInterface == null) {
                if (SyMUtil.isSummaryServer()) {
                    liveConnectInterface = (LiveConnectInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.summary.liveconnect.SummaryLiveConnectImpl").newInstance();
                } else if (SyMUtil.isProbeServer()) {
                    liveConnectInterface = (LiveConnectInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.probe.liveconnect.ProbeLiveConnectImpl").newInstance();
                } else {
                    liveConnectInterface = (LiveConnectInterface) Class.forName("com.adventnet.sym.server.tools.standalone.liveconnect.LiveConnectImpl").newInstance();
                }
            }
        } catch (final InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "Exception in getting getLiveConnectImpl", ex);
        }
        return liveConnectInterface;
    }

    /**
     * Uses the same pattern for the remote-registry implementation; a failed load is logged and
     * null is returned.
     */
    public static RemoteRegistryInterface getRemoteRegistryImpl() {

        try {
            if (remoteRegistryInterface == null) {
                if (SyMUtil.isSummaryServer()) {
                    remoteRegistryInterface = (RemoteRegistryInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.summary.registry.SummaryRemoteRegistryImpl").newInstance();
                } else if (SyMUtil.isProbeServer()) {
                    remoteRegistryInterface = (RemoteRegistryInterface) Class.forName("com.adventnet.sym.server.tools.summaryserver.probe.registry.ProbeRemoteRegistryImpl").newInstance();
                } else {
                    remoteRegistryInterface = (RemoteRegistryInterface) Class.forName("com.adventnet.sym.server.tools.standalone.registry.RemoteRegistryImpl").newInstance();
                }
            }
        } catch (final InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "Exception in getting getRemoteRegistryImpl", ex);
        }
        return remoteRegistryInterface;
    }

}
