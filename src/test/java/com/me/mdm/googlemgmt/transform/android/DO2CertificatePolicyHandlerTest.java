/*
 * Checks that DO2CertificatePolicyHandler.addPolicy takes the configuration's
 * CredentialCertificateInfo rows and reads each file from the customer's credential certificate
 * folder. It appends one entry per certificate to the policy's existing Certificates list. A .cer
 * file becomes an Authority entry with base64 bytes under X509, and a .PFX file becomes a Client
 * entry under PKCS12. The serial number is used as the GUID.
 */
package com.me.mdm.googlemgmt.transform.android;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.google.api.services.androidmanagement.v1.model.Policy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DO2CertificatePolicyHandlerTest {

    /**
     * Every row belongs to customer 9901, the same id whose folder receives the files.
     */
    private static Row certificate(long id, String fileName, String serial) {
        Row row = new Row("CredentialCertificateInfo");
        row.set("CERTIFICATE_ID", id);
        row.set("CUSTOMER_ID", 9901L);
        row.set("CERTIFICATE_FILE_NAME", fileName);
        row.set("CERTIFICATE_SERIAL_NUMBER", serial);
        return row;
    }

    @Test
    void credentialCertificatesJoinTheEntriesAlreadyInThePolicyTypedByTheirFileExtension() throws Exception {
        // The folder comes from MDMUtil for customer 9901 and is filled before addPolicy reads it.
        Path folder = Paths.get(MDMUtil.getCredentialCertificateFolder(9901L));
        Files.createDirectories(folder);
        Files.write(folder.resolve("root.cer"), new byte[]{1, 2});
        // An upper-case extension is still recognized as PKCS12, as the Client assertion shows.
        Files.write(folder.resolve("user.PFX"), new byte[]{3});
        DataObject configDO = new WritableDataObject();
        // Ties collection 9902 to customer 9901 within the configuration's DataObject.
        Row customer = new Row("CollnToCustomerRel");
        customer.set("COLLECTION_ID", 9902L);
        customer.set("CUSTOMER_ID", 9901L);
        configDO.addRow(customer);
        configDO.addRow(certificate(9911L, "root.cer", "0A1B"));
        configDO.addRow(certificate(9912L, "user.PFX", "0C2D"));

        Policy policy = new Policy();
        Map<String, Object> networkConfiguration = new HashMap<>();
        List<Object> certificates = new ArrayList<>();
        // A pre-existing entry, which must stay at index 0 with the new entries appended after it.
        certificates.add("earlier");
        networkConfiguration.put("Certificates", certificates);
        networkConfiguration.put("NetworkConfigurations", new ArrayList<>());
        policy.setOpenNetworkConfiguration(networkConfiguration);

        new DO2CertificatePolicyHandler().addPolicy(policy, configDO, new Properties());
        List<Map<String, Object>> added = (List) policy.getOpenNetworkConfiguration().get("Certificates");
        // Three entries: the earlier one, then root.cer and user.PFX in the order their rows were
        // added.
        assertEquals(3, added.size());
        assertEquals("earlier", ((List) added).get(0));
        assertEquals("Authority", added.get(1).get("Type"));
        assertEquals("0A1B", added.get(1).get("GUID"));
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{1, 2}), added.get(1).get("X509"));
        assertEquals("Client", added.get(2).get("Type"));
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{3}), added.get(2).get("PKCS12"));
        // The NetworkConfigurations key survives alongside the grown Certificates list.
        assertEquals(true, policy.getOpenNetworkConfiguration().containsKey("NetworkConfigurations"));
    }
}
