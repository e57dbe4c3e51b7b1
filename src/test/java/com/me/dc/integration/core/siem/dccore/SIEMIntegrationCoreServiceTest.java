/*
 * Checks that reading the SIEM server settings fails with a 403 DCAPIException when the msp.mode
 * system property is true.
 */
package com.me.dc.integration.core.siem.dccore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.dc.common.api.utils.DCAPIException;
import org.junit.jupiter.api.Test;

class SIEMIntegrationCoreServiceTest {

    @Test
    void anMspSetupIsRefusedAsForbidden() {
        System.setProperty("msp.mode", "true");
        try {
            DCAPIException refused = assertThrows(DCAPIException.class, SIEMIntegrationCoreService::getSIEMServerConfigurationSettings);
            assertEquals(403, refused.getResponse().getStatus());
        } finally {
            // The property is cleared in finally so that later tests in the same JVM run outside
            // MSP mode.
            System.clearProperty("msp.mode");
        }
    }
}
