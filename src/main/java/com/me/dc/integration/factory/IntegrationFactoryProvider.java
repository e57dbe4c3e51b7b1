/*
 * Hands out lazily created, process-wide implementations of integration service and DB-util
 * interfaces. Four getters pick a class name by deployment role and load it by reflection: probe
 * server first, then summary server, else standalone. The other two obtain their class through
 * ApiFactoryProvider by key. Each result is cached in a static field, so the role is read only
 * until a getter first succeeds. If reflective loading throws one of the caught exceptions, it is
 * logged at INFO and null is returned, and the field stays null so the next call tries again.
 */
package com.me.dc.integration.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrationFactoryProvider {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    /**
     * Each cache is filled on first use by its matching getter, and none of them is reset anywhere
     * in this class.
     */
    private static SDPIntegDBUtilInterface sdpIntegDBUtilInterface = null;
    private static HelpDeskSettingsServiceInterface helpDeskSettingsServiceInterface = null;
    private static IntegrationServiceInterface integrationServiceInterface = null;
    private static SDPIntegrationServiceInterface sdpIntegrationServiceInterface = null;
    private static IntegrationServiceInterface cwManageIntegrationService = null ;
    private static IntegrationServiceInterface micsIntegrationService = null ;

    public static SDPIntegDBUtilInterface getSDPIntegrationDBUtilImpl() {
        try {
            if (sdpIntegDBUtilInterface == null) {
                String classString = null;
                // A server that reports both probe and summary roles gets the probe class, since
                // the probe check comes first.
                if (SyMUtil.isProbeServer()) {
                    classString = "com.me.dc.integration.summaryserver.probe.core.ProbeSDPIntegrationDBUtil";
                } else if (SyMUtil.isSummaryServer()) {
                    classString = "com.me.dc.integration.summaryserver.summary.core.SummarySDPIntegrationDBUtil";
                } else {
                    classString = "com.me.dc.integration.standalone.core.SDPIntegrationDBUtil";
                }
                // Class.newInstance needs an accessible no-arg constructor. The cast throws
                // ClassCastException, which is not caught here, if the loaded class does not
                // implement the interface.
                sdpIntegDBUtilInterface = (SDPIntegDBUtilInterface) Class.forName(classString).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.log(Level.INFO, "Exception while getSDPIntegrationDBUtilImpl ", e);
        }
        return sdpIntegDBUtilInterface;
    }

    public static HelpDeskSettingsServiceInterface getHelpDeskServiceImpl() {
        try {
            if (helpDeskSettingsServiceInterface == null) {
                String classString = null;
                if (SyMUtil.isProbeServer()) {
                    classString = "com.me.dc.integration.summaryserver.probe.api.v1.service.ProbeHelpDeskSettingsService";
                } else if (SyMUtil.isSummaryServer()) {
                    classString = "com.me.dc.integration.summaryserver.summary.api.v1.service.SummaryHelpDeskSettingsService";
                } else {
                    classString = "com.me.dc.integration.api.v1.service.HelpDeskSettingsService";
                }
                helpDeskSettingsServiceInterface = (HelpDeskSettingsServiceInterface)Class.forName(classString).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.log(Level.INFO, "Exception while getHelpDeskServiceImpl ", e);
        }
        return helpDeskSettingsServiceInterface;
    }

    /**
     * Uses the same role-based selection for IntegrationServiceInterface. The String overload
     * below keeps its own separate caches and does not share this one.
     */
    public static IntegrationServiceInterface getIntegrationServiceImpl() {
        try {
            if (integrationServiceInterface == null) {
                String classString = null;
                if (SyMUtil.isProbeServer()) {
                    classString = "com.me.dc.integration.summaryserver.probe.api.v1.service.ProbeIntegrationService";
                } else if (SyMUtil.isSummaryServer()) {
                    classString = "com.me.dc.integration.summaryserver.summary.api.v1.service.SummaryIntegrationService";
                } else {
                    classString = "com.me.dc.integration.api.v1.service.IntegrationService";
                }
                integrationServiceInterface = (IntegrationServiceInterface)Class.forName(classString).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.log(Level.INFO, "Exception while getIntegrationServiceImpl ", e);
        }
        return integrationServiceInterface;
    }

    public static SDPIntegrationServiceInterface getSDPIntegrationServiceImpl() {
        try {
            if (sdpIntegrationServiceInterface == null) {
                String classString = null;
                if (SyMUtil.isProbeServer()) {
                    classString = "com.me.dc.integration.summaryserver.probe.api.v1.service.ProbeSDPIntegrationService";
                } else if (SyMUtil.isSummaryServer()) {
                    classString = "com.me.dc.integration.summaryserver.summary.api.v1.service.SummarySDPIntegrationService";
                } else {
                    classString = "com.me.dc.integration.api.v1.service.SDPIntegrationService";
                }
                sdpIntegrationServiceInterface = (SDPIntegrationServiceInterface)Class.forName(classString).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.log(Level.INFO, "Exception while getSDPIntegrationServiceImpl ", e);
        }
        return sdpIntegrationServiceInterface;
    }

    /**
     * Only "connectwiseManage" is recognised, and any other name returns null. A null appName
     * throws NullPointerException from the string switch.
     */
    public static IntegrationServiceInterface getIntegrationServiceImpl(String appName) {
        switch (appName) {
            case "connectwiseManage":
                if (cwManageIntegrationService == null) {
                    // A null result from the lookup is not cached, so later calls repeat the
                    // lookup.
                    cwManageIntegrationService = (IntegrationServiceInterface) ApiFactoryProvider.getImplClassInstance("CW_MANAGE_SERVICE_CLASS");
                }
                return cwManageIntegrationService;
            default:
                return null;
        }
    }
    /**
     * Unlike the other getters this is an instance method, so callers need an object of this
     * class. The cache is still the static field, shared by all objects.
     */
    public IntegrationServiceInterface getMICSIntegrationServiceImpl() {
        if (micsIntegrationService == null) {
            micsIntegrationService = (IntegrationServiceInterface) ApiFactoryProvider.getImplClassInstance("MICS_SERVICE_CLASS");
        }
        return micsIntegrationService;
    }
}
