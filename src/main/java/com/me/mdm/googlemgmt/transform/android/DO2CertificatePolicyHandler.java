/*
 * Puts credential certificates from a profile's data object into a Policy's
 * openNetworkConfiguration map under the "Certificates" key. addPolicy reads each
 * CredentialCertificateInfo row and loads the file from the customer's credential certificate
 * folder. It then appends an Authority entry for X509 files or a Client entry for PKCS12 files.
 * removePolicy and getDefaultPolicy return the policy unchanged, while updatePolicy copies the new
 * policy's whole openNetworkConfiguration onto every stored policy.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileCertificateUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.google.api.client.json.GenericJson;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.server.security.profile.PayloadSecretFieldsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2CertificatePolicyHandler implements DO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject,Properties properties) {
        try {
            // Other keys already in the map are kept; a null or empty map is replaced by a new
            // HashMap.
            Map<String, Object> openNetworkConfigurations = policy.getOpenNetworkConfiguration();

            if (openNetworkConfigurations == null || openNetworkConfigurations.isEmpty()) {
                openNetworkConfigurations = new HashMap<>();
            }

            List certList = null;

            // Certificates already listed are kept and new ones appended, so applying the same
            // rows twice to one policy lists each certificate twice.
            if (openNetworkConfigurations.containsKey("Certificates")) {
                certList = (List) openNetworkConfigurations.get("Certificates");
            }else{
                certList = new ArrayList();
            }

            Iterator iterator = dataObject.getRows("CredentialCertificateInfo");


            // If this row is missing, the call throws before any certificate is read, and the
            // catch returns the policy without certificates.
            Long customerID = (Long) dataObject.getRow("CollnToCustomerRel").get("CUSTOMER_ID");

            while (iterator.hasNext()) {
                GenericJson certJSON = new GenericJson();
                Row row = (Row) iterator.next();
                Long certificateId = (Long) row.get("CERTIFICATE_ID");

                String serialNumber = (String) row.get("CERTIFICATE_SERIAL_NUMBER");


                PayloadSecretFieldsHandler.getInstance().constructPayloadCertificatePassword(certificateId.toString());
                PayloadSecretFieldsHandler.getInstance().constructPayloadCertificate(certificateId.toString());
                String certFileName = (String) row.get("CERTIFICATE_FILE_NAME");
                String filePath = MDMUtil.getCredentialCertificateFolder(customerID);
                String completeFilePath = filePath + File.separator + certFileName;
                String certContentBase64Encoded = ProfileCertificateUtil.getInstance().getCertFileContents(completeFilePath);

                // The extension check ignores case: "id.p12" or "user.PFX" give PKCS12, while
                // anything else, such as "root.cer", gives X509.
                String certType = ((!certFileName.toUpperCase().endsWith(".P12")) && (!certFileName.toUpperCase().endsWith(".PFX")))?"X509":"PKCS12";


                if(certType.equalsIgnoreCase("X509")) {
                    // The serial number becomes the GUID; String.valueOf turns a missing serial
                    // into the text "null".
                    certJSON.put("GUID", String.valueOf(serialNumber));
                    certJSON.put("Type", "Authority");
                    certJSON.put("X509", certContentBase64Encoded);
                } else {
                    certJSON.set("GUID", String.valueOf(serialNumber));
                    certJSON.set("Type", "Client");
                    certJSON.set("PKCS12", certContentBase64Encoded);
                }

                certList.add(certJSON);
            }

            // The map is assigned to the policy only after every row succeeds, though entries
            // appended to a list taken from the existing map stay there if a later row fails.
            openNetworkConfigurations.put("Certificates",certList);
            policy.setOpenNetworkConfiguration(openNetworkConfigurations);

        }catch (Exception ex){
            logger.log(Level.SEVERE, "DO2CertificatePolicyHandler:Exception while creating certificate payload ", ex);
        }

        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties properties) {
        return policy;
    }

    @Override
    public List<String> getUpdateMask() {
        // AndroidDO2PolicyHandler adds this field name to the update mask when it applies config
        // 555.
        return Arrays.asList("openNetworkConfiguration");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties) {
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy,Properties properties) {
        // Each stored policy has its map replaced whole, not merged, even when the new policy's
        // value is null.
        Iterator<String> policyIds =  policyIdToPolicyMap.keySet().iterator();
        while (policyIds.hasNext()) {
            String policyId = policyIds.next();
            Policy policy = policyIdToPolicyMap.get(policyId);
            policy.setOpenNetworkConfiguration(newPolicy.getOpenNetworkConfiguration());
        }
    }
}
