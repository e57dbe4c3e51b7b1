/*
 * Checks ABMEnrollmentHandler for template type 10, which is linked through DEPEnrollmentTemplate
 * to a DEP token of customer 8801. A certificate file is written at the path
 * AppleDEPCertificateHandler gives for that token's public key. getEncodedFileContent must return
 * the file Base64 encoded for the template's own customer and throw for any other.
 * getEnrollmentDetails then reports the token id, contact email and DEP profile name for the
 * template.
 */
package com.me.mdm.server.enrollment.admin.apple;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.mdm.server.adep.AppleDEPCertificateHandler;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ABMEnrollmentHandlerTest {

    @Test
    void theTemplatesTokenPublicKeyIsDownloadedOnlyForItsOwnCustomer() throws Exception {
        Long tokenId = (Long) add("DEPTokenDetails", "CUSTOMER_ID", 8801L, "EMAIL_ADDRESS", "it@example.com").get("DEP_TOKEN_ID");
        Long templateId = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", 8801L, "TEMPLATE_TYPE", 10).get("TEMPLATE_ID");
        add("DEPEnrollmentTemplate", "TEMPLATE_ID", templateId, "DEP_TOKEN_ID", tokenId);
        add("DEPProfile", "DEP_TOKEN_ID", tokenId, "CUSTOMER_ID", 8801L, "PROFILE_NAME", "Corporate iPads", "IS_SUPERVISED", true);
        // The path comes from the certificate handler for this customer and token, so the file
        // lands where getEncodedFileContent reads it.
        Path key = Paths.get(AppleDEPCertificateHandler.getInstance().getDEPTokenPublicKeyPath(8801L, tokenId));
        Files.createDirectories(key.getParent());
        // The certificate body is short fixed text, and only byte equality after decoding is
        // checked.
        Files.write(key, "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n".getBytes(StandardCharsets.UTF_8));
        ABMEnrollmentHandler handler = new ABMEnrollmentHandler(10);

        EnrollmentTemplateModel template = new EnrollmentTemplateModel();
        template.setTemplateId(templateId);
        template.setCustomerId(8801L);
        // Decoding the Base64 result gives back exactly the file's bytes.
        assertEquals(new String(Files.readAllBytes(key), StandardCharsets.UTF_8), new String(Base64.getDecoder().decode(handler.getEncodedFileContent(template)), StandardCharsets.UTF_8));
        template.setCustomerId(8802L);
        // The same template under customer 8802 throws, so the lookup is scoped to the customer.
        assertThrows(Exception.class, () -> handler.getEncodedFileContent(template));

        JSONObject details = handler.getEnrollmentDetails(new JSONObject().put("TEMPLATE_ID", templateId).put("CUSTOMER_ID", 8801L));
        // The token id comes back as server_id.
        assertEquals(tokenId.longValue(), details.getLong("server_id"));
        assertEquals("it@example.com", details.getJSONObject("abm_email_details").getString("email_address"));
        assertEquals("Corporate iPads", details.getJSONObject("abm_profile_details").getString("profile_name"));
    }
}
