package com.me.mdm.server.enrollment.admin.apple;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AppleAccountDrivenUserEnrollmentHandlerTest {

    @Test
    void theDiscoveryJsonIsOfferedOnlyOncePushAndNatAreSetUp() throws Exception {
        Long templateId = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", 6601L, "TEMPLATE_TYPE", 13, "TEMPLATE_TOKEN", "tok-6601", "STATUS", 1).get("TEMPLATE_ID");
        EnrollmentTemplateModel template = new EnrollmentTemplateModel();
        template.setTemplateId(templateId);
        template.setTemplateType(13);
        template.setCustomerId(6601L);
        AppleAccountDrivenUserEnrollmentHandler handler = new AppleAccountDrivenUserEnrollmentHandler();

        assertEquals("APNS101", new JSONObject(assertThrows(APIHTTPException.class, () -> handler.getEncodedFileContent(template)).getMessage()).getString("error_code"));
        add("APNSCertificateDetails", "TOPIC", "com.apple.mgmt.External.test");
        assertEquals("SCN0003", new JSONObject(assertThrows(APIHTTPException.class, () -> handler.getEncodedFileContent(template)).getMessage()).getString("error_code"));
        add("NATSettings", "NAT_ADDRESS", "mdm.example.com", "NAT_HTTPS_PORT", 8383);

        JSONObject discovery = new JSONObject(new String(Base64.getDecoder().decode(handler.getEncodedFileContent(template)), StandardCharsets.UTF_8));
        JSONObject server = discovery.getJSONArray("Servers").getJSONObject(0);
        assertEquals("mdm-byod", server.getString("Version"));
        assertEquals("https://mdm.example.com:8383/mdm/client/v0/enroll?templateToken=tok-6601", server.getString("BaseURL"));
        assertEquals("true", SyMUtil.getSyMParameter("Is_Apple_User_Enrollment_JSON_Content_Downloaded"));
    }

    @Test
    void templateDetailsListTheDomainsOfItsUsers() throws Exception {
        Long templateId = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", 6602L, "TEMPLATE_TYPE", 13, "STATUS", 2).get("TEMPLATE_ID");
        add("AppleUserEnrollmentTemplateDomains", "TEMPLATE_ID", templateId, "DOMAIN_NAME", "example.com");
        add("AppleUserEnrollmentTemplateDomains", "TEMPLATE_ID", templateId, "DOMAIN_NAME", "example.org");
        JSONObject details = new AppleAccountDrivenUserEnrollmentHandler().getEnrollmentDetails(new JSONObject().put("TEMPLATE_ID", templateId).put("CUSTOMER_ID", 6602L));
        assertEquals(2, details.getLong("template_status"));
        JSONArray domains = details.getJSONArray("domain_details");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < domains.length(); i++) {
            names.add(domains.getJSONObject(i).getString("domain_name"));
        }
        assertEquals(Set.of("example.com", "example.org"), names);
        assertThrows(Exception.class, () -> new AppleAccountDrivenUserEnrollmentHandler().getEnrollmentDetails(new JSONObject().put("TEMPLATE_ID", templateId).put("CUSTOMER_ID", 6603L)));
    }
}
