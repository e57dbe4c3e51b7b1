/*
 * Follows one imaged computer from its agent authentication request to its client certificate.
 * AgentAuthPropsServlet returns the OSD resource ID. DCOSDApi then finds that resource by name,
 * domain and customer, stores a certificate and its serial number, and reports the certificate as
 * issued. The last check reads the serial back through OSDClientCertificateUtil, which takes both
 * IDs as strings.
 */
package com.me.dconpremise.server.osd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.sym.webclient.servlet.AgentAuthPropsServlet;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.DCOSDApi;
import com.me.osdonpremise.server.certificate.client.OSDClientCertificateUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DCOSDApiImplTest {

    @Test
    void anImagedComputerGetsItsAgentKeysAndItsClientCertificateIsChecked() throws Exception {
        // The parameters name computer pc-osd in domain CORP for customer 1, the same three values
        // the lookup below uses.
        HttpReqWrapper request = new HttpReqWrapper("/");
        request.setParameter("Branchid", "0");
        request.setParameter("CustomerId", "1");
        request.setParameter("ComputerName", "pc-osd");
        request.setParameter("DomainName", "CORP");

        JSONObject props = new AgentAuthPropsServlet().getOSDAgentAuthProperties(request);

        DCOSDApi osdApi = DCApiFactoryProvider.getDCOSDApi();
        // The resource ID is read from the servlet's JSON reply under osdResourceID.
        Long resourceID = props.getLong("osdResourceID");
        assertEquals(resourceID, osdApi.getOsdResourceID("pc-osd", "CORP", 1L));
        // The second argument, -1, is passed the same way to every certificate call here.
        assertFalse(osdApi.isClientCertificateIssued(resourceID, -1L));
        osdApi.addOrUpdateClientCertificateDetails(resourceID, -1L, "csr", "certificate");
        osdApi.updateClientCertificateSerialNumber(resourceID, -1L, "4711");
        // Checked only after both the certificate details and the serial number have been stored.
        assertTrue(osdApi.isClientCertificateIssued(resourceID, -1L));
        assertEquals("certificate", osdApi.getIssuedClientCertificate(resourceID, -1L));
        // what the OSD agents' authentication compares a request's certificate with
        assertEquals("4711", OSDClientCertificateUtil.getInstance().getSerialNumberOfOSDResourceCertificate(String.valueOf(resourceID), "-1"));
    }
}
