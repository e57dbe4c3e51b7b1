package com.me.mdm.server.enrollment.api.model;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One server of the discovery JSON: the enrollment version it serves and the URL a device starts
 * its enrollment at.
 */
public class UserEnrollmentURLObjectModel {

    @JsonProperty("Version")
    private String version;
    @JsonProperty("BaseURL")
    private String baseUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The enrollment URL of the template (its TEMPLATE_TOKEN) at the address devices reach the
     * server by (NATSettings: https://NAT_ADDRESS:NAT_HTTPS_PORT).
     */
    public void setBaseUrlUsingTemplateId(Long templateId, Long customerId) throws Exception {
        Row template = MDMUtil.getPersistence().get("EnrollmentTemplate", templateId).getRow("EnrollmentTemplate");
        Row nat = MDMUtil.getPersistence().get("NATSettings", (Criteria) null).getFirstRow("NATSettings");
        baseUrl = "https://" + nat.get("NAT_ADDRESS") + ":" + nat.get("NAT_HTTPS_PORT") + "/mdm/client/v0/enroll?templateToken=" + template.get("TEMPLATE_TOKEN");
    }
}
