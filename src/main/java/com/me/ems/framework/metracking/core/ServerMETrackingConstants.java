/*
 * Holds string keys for the server-side usage-tracking code; the interacted-techs suffix is
 * spliced into parameter names by the tracking utility.
 */
package com.me.ems.framework.metracking.core;

public class ServerMETrackingConstants {
    public static final String SERVER = "server";
    public static final String PARAM_NAME = "paramName";
    public static final String INCREMENT_COUNT = "count";
    public static final String INTERACTED_TECHS_SUFFIX = "_INTERACTED_TECHS.";
    public static final String IS_REBRANDED = "isRebranded";
    public static final String  IS_REBRANDED_FROM_DB= "IS_REBRANDED";
    public static final String  IS_DEFAULT_LOGO= "IS_DEFAULT_LOGO";


}
