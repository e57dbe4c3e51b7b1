package com.me.dc.tools.factory;

/**
 * These are fully qualified class names that ToolsFactoryProvider loads by reflection, so the
 * compiler never checks them. If a target class is moved or renamed, the matching string must
 * change too. Otherwise the provider logs a ClassNotFoundException and returns null. Each named
 * class needs an accessible no-argument constructor and must implement the interface its getter
 * casts to. A class that does not would cause a ClassCastException, which the provider does not
 * catch.
 */
public class ToolsFactoryConstants {

    /**
     * The Remote Control summary Service.
     */
    public static final String REMOTE_CONTROL_SUMMARY_SERVICE = "com.me.dc.tools.summaryserver.summary.remotecontrol.api.v1.service.SummaryRDSService";

    /**
     * The Remote Control probe Service.
     */
    public static final String REMOTE_CONTROL_PROBE_SERVICE = "com.me.dc.tools.summaryserver.probe.remotecontrol.api.v1.service.ProbeRDSService";

    /**
     * The Remote Control Standalone Service.
     */
    public static final String REMOTE_CONTROL_STANDALONE_SERVICE = "com.me.dc.tools.remotecontrol.api.v1.service.RDSService";

    /**
     * The Summary Remote Control handler impl
     */
    public static final String SUMMARY_RDS_HANDLER_IMPL="com.me.dc.tools.summaryserver.summary.remotecontrol.api.v1.core.SummaryRDSHandlerImpl";



    /**
     * The Probe Remote Control handler impl
     */
    public static final String PROBE_RDS_HANDLER_IMPL="com.me.dc.tools.summaryserver.probe.remotecontrol.api.v1.core.ProbeRDSHandlerImpl";

    /**
     * The Standalone Remote Control handler impl
     */
    public static final String STANDALONE_RDS_HANDLER_IMPL="com.me.dc.tools.standalone.remotecontrol.api.v1.core.RDSHandlerImpl";





    /**
     * The Chat summary service
     */
    public static final String CHAT_SUMMARY_SERVICE = "com.me.dc.tools.summaryserver.summary.chat.api.v1.service.SummaryChatService";

    /**
     * The Chat Probe Service
     */
    public static final String CHAT_PROBE_SERVICE = "com.me.dc.tools.summaryserver.probe.chat.api.v1.service.ProbeChatService";

    /**
     * The Chat Standalone Service
     */
    public static final String CHAT_STANDALONE_SERVICE = "com.me.dc.tools.chat.api.v1.service.ChatService";

    /**
     * The Registry summary service
     */
    public static final String REGISTRY_SUMMARY_SERVICE = "com.me.dc.tools.summaryserver.summary.systemmanager.api.v1.service.SummaryRegistryService";

    /**
     * The Registry Probe Service
     */
    public static final String REGISTRY_PROBE_SERVICE = "com.me.dc.tools.summaryserver.probe.systemmanager.api.v1.service.ProbeRegistryService";

    /**
     * The Registry Standalone Service
     */
    public static final String REGISTRY_STANDALONE_SERVICE = "com.me.dc.tools.systemmanager.api.v1.service.RegistryService";

    /**
     * The System Manager summary service
     */
    public static final String SYS_MGR_SUMMARY_SERVICE = "com.me.dc.tools.summaryserver.summary.systemmanager.api.v1.service.SummarySystemManagerService";

    /**
     * The System Manager Probe Service
     */
    public static final String SYS_MGR_PROBE_SERVICE = "com.me.dc.tools.summaryserver.probe.systemmanager.api.v1.service.ProbeSystemManagerService";

    /**
     * The System Manager Standalone Service
     */
    public static final String SYS_MGR_STANDALONE_SERVICE = "com.me.dc.tools.systemmanager.api.v1.service.SystemManagerService";

    /**
     * The Tools common summary service
     */
    public static final String TOOLS_COMMON_SUMMARY_SERVICE = "com.me.dc.tools.summaryserver.summary.common.api.v1.service.SummaryToolsService";

    /**
     * The Tools common Probe Service
     */
    public static final String TOOLS_COMMON_PROBE_SERVICE = "com.me.dc.tools.summaryserver.probe.common.api.v1.service.ProbeToolsService";

    /**
     * The Tools common Standalone Service
     */
    public static final String TOOLS_COMMON_STANDALONE_SERVICE = "com.me.dc.tools.common.api.v1.service.ToolsService";
}
