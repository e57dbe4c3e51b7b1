/*
 * Holds the fully qualified class names of the three RDSOnPremiseInterface implementations.
 * ToolsFactoryProvider loads them by reflection, so renaming any of those classes must be mirrored
 * here.
 */
package com.me.dcop.factory;

public class ToolsFactoryConstants {

    public final static String RDS_ONPREMISE_SUMMARY_SERVICE = "com.me.dcop.summaryserver.summary.remotecontrol.api.v1.service.SummaryRDSOnPremiseService";
    public final static String RDS_ONPREMISE_PROBE_SERVICE = "com.me.dcop.summaryserver.probe.remotecontrol.api.v1.service.ProbeRDSOnPremiseService";
    public final static String RDS_ONPREMISE_STANDALONE_SERVICE = "com.me.dcop.remotecontrol.api.v1.service.RDSOnPremiseService";
}
