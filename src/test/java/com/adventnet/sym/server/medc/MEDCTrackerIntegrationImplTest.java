/*
 * Seeds one integration settings counter and the privileged access integration parameters, then
 * checks how MEDCTrackerIntegrationImpl reports them. integration_Interaction_Data comes back as a
 * JSON string, while PAMINTEGRATION_DETAILS is a JSONObject stored directly in the Properties and
 * read with get.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MEDCTrackerIntegrationImplTest {

    @Test
    void reportsIntegrationSettingsUseAndPrivilegedAccessCounts() {
        METrackParamManager.addOrUpdateMETrackParams("INTEGRATIONS_SETTINGS.sdp.configureSDP", "3");
        SolutionUtil.getInstance().updateIntegrationParameter(SolutionUtil.PAM_INTEGRATION_ENABLED, "true");
        // Both parameters are stored as strings; the report is expected to turn "true" into 1 and
        // "7" into 7, both as numbers.
        SolutionUtil.getInstance().updateIntegrationParameter("PAM_DC_IFRAME_COUNT", "7");

        Properties usage = new MEDCTrackerIntegrationImpl().getTrackerProperties();

        JSONObject settings = new JSONObject(usage.getProperty("integration_Interaction_Data"));
        assertEquals("3", settings.get("SDP"));
        // SDPOD was never seeded, and it is reported as the string "0".
        assertEquals("0", settings.get("SDPOD"));
        JSONObject pam = (JSONObject) usage.get("PAMINTEGRATION_DETAILS");
        assertEquals(1, pam.get("isEnabled"));
        assertEquals(7, pam.get("iFrameCount"));
    }
}
