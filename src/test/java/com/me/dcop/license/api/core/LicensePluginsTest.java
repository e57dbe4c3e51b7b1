/*
 * Checks the licence validation of two plugins against licence maps built in memory by component
 * and licence. The common plugin must reject a licence that carries a SummaryServer component and
 * accept one without it. The summary plugin must reject a wrong version, a wrong target product, a
 * missing SummaryServer component and a security count that falls short of the devices.
 */
package com.me.dcop.license.api.core;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.tools.prevalent.Component;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dcop.license.summaryserver.common.util.SummaryLicensePluginImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class LicensePluginsTest {

    /**
     * Properties form a flat list of alternating keys and values, such as "NumberOfEndpoint",
     * "100", and are passed on as a mutable ArrayList.
     */
    private static Component component(String name, Object... properties) {
        return new Component(name, new ArrayList<>(Arrays.asList(properties)));
    }

    /**
     * Builds the nested map the plugins read: licenseVersion at the top, and under product the
     * from and to product names plus the component list.
     */
    private static Map<String, Object> licence(String version, String from, String to, List<Component> components) {
        Map<String, Object> product = new HashMap<>();
        product.put("from", Map.of("productName", from));
        product.put("to", Map.of("productName", to));
        product.put("components", components);
        Map<String, Object> details = new HashMap<>();
        details.put("licenseVersion", version);
        details.put("product", product);
        return details;
    }

    @Test
    void aStandaloneServerRefusesASummaryServerLicence() {
        LicensePluginsInterface plugin = new CommonLicensePluginImpl();
        DCAPIException refused = assertThrows(DCAPIException.class, () -> plugin.validateLicenseDetails(
                licence("11", "EC", "EC", List.of(component("EndpointManagement"), component("SummaryServer")))));
        // The refusal carries an HTTP 400 response and the INVALID_LICENSE error code.
        assertEquals(400, refused.getResponse().getStatus());
        assertEquals(Long.valueOf(DCAPIErrorCodes.INVALID_LICENSE), refused.getErrorCode());
        assertDoesNotThrow(() -> plugin.validateLicenseDetails(licence("11", "EC", "EC", List.of(component("EndpointManagement")))));
    }

    @Test
    void aSummaryLicenceNeedsVersionProductAndSecurityForEveryDevice() {
        LicensePluginsInterface plugin = new SummaryLicensePluginImpl();
        List<Component> components = List.of(component("SummaryServer"),
                component("EndpointManagement", "NumberOfEndpoint", "100"),
                component("MobileDevices", "NumberOfMobileDevices", "20"),
                component("BitLocker", "security-computer-count", "120"));
        // This set passes even with the target name "ec" in lower case: 100 endpoints plus 20
        // mobile devices make 120, equal to the BitLocker security-computer-count.
        assertDoesNotThrow(() -> plugin.validateLicenseDetails(licence("11", "EC", "ec", components)));

        assertThrows(DCAPIException.class, () -> plugin.validateLicenseDetails(licence("10", "EC", "EC", components)));
        assertThrows(DCAPIException.class, () -> plugin.validateLicenseDetails(licence("11", "EC", "PMP", components)));
        assertThrows(DCAPIException.class, () -> plugin.validateLicenseDetails(licence("11", "EC", "EC",
                List.of(component("EndpointManagement", "NumberOfEndpoint", "100")))));
        // Here 100 endpoints face a security-computer-count of only 50, with no mobile devices.
        assertThrows(DCAPIException.class, () -> plugin.validateLicenseDetails(licence("11", "EC", "EC",
                List.of(component("SummaryServer"), component("EndpointManagement", "NumberOfEndpoint", "100"),
                        component("BitLocker", "security-computer-count", "50")))));
    }
}
