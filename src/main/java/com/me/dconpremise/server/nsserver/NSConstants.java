/*
 * Holds shared keys and values for the notification server. These cover parameter names,
 * dynamic-settings map keys, the crash-type cache key with its codes, the enabled and disabled
 * flag strings, communication type codes and a shared logger.
 */
package com.me.dconpremise.server.nsserver;

import java.util.logging.Logger;

public class NSConstants {
    public static final String IS_NS_POLLING_ENABLED = "ns.pollingEnabled";
    public static final String NS_RE_NEGOTIATION_DISABLED = "ns.renegotiationdisabled";
    public static final String ENABLED = "1";
    public static final String DISABLED = "0";
    public static final String NS_POLLING_INTERVAL = "ns.pollingInterval";
    /**
     * Crash-type codes cached under CRASH_TYPE: 1 is written when the hang tracker starts, and 2
     * is written once its hang limit is reached.
     */
    public static final Integer NS_ITSELF_CRASH = new Integer(1);
    public static final Integer NS_CRASH_AUTO_RESTART = new Integer(2);
    public static final String CRASH_TYPE = "CRASH_TYPE";
    public static final String NS_DYNAMIC_SETTINGS = "NS_DYNAMIC_SETTINGS";
    public static final String DYN_NS_POLLING_ENABLED = "isNSPollingEnabled";
    public static final String DYN_NS_POLLING_INTERVAL = "nsPollingInterval";
    public static final String DYN_LAN_RE_REGISTER_TIMEOUT = "lanReRegisterTimeout";
    public static final String DYN_WAN_RE_REGISTER_TIMEOUT = "wanReRegisterTimeout";
    public static final String NS_SETTINGS_MODIFICATION_DISABLED = "NS_SETTINGS_MODIFICATION_DISABLED";
    public static final String DYN_NS_COMMUNICATION_TYPE = "nsCommunicationType";
    
    /**
     * Communication type codes run from 0, for any kind, up to 3, for TLS with client
     * authentication.
     */
    public static final int ANY_COMMUNICATION = 0;
    public static final int TCP = 1;
    public static final int TLS = 2;
    public static final int TLS_CLIENT_AUTH = 3;
    public static Logger NS_CONTROLLER_LOGGER = Logger.getLogger("NSControllerLogger");
    
}
