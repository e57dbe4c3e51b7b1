/*
 * Sets the parameter ARBUB2312 and the default logo flag to false, runs the rebrand tracking
 * update, and checks that the update stores true back into ARBUB2312.
 */
package com.me.ems.framework.metracking.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import org.junit.jupiter.api.Test;

class ServerMETrackingUtilTest {

    @Test
    void rebrandStatusIsKeptInTheParameterItWasReadFrom() {
        SyMUtil.updateSyMParameter("ARBUB2312", "false");
        SyMUtil.updateSyMParameter(ServerMETrackingConstants.IS_DEFAULT_LOGO, "false");
        ServerMETrackingUtil.updateRebrandMETrackingData();
        assertEquals("true", SyMUtil.getSyMParameter("ARBUB2312"));
    }
}
