/*
 * Carries a user-enrollment template's status and its allowed domains. Jackson maps them to the
 * JSON keys template_status and domain_details.
 */
package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The details of an Apple user-enrollment template: its status and its users' domains.
 */
public class AppleUserEnrollmentTemplateModel {

    @JsonProperty("template_status")
    private Long templateStatus;
    /**
     * No default is set, so a missing domain_details key leaves this list null rather than empty.
     */
    @JsonProperty("domain_details")
    private List<DomainInfoModel> domainDetails;

    public Long getTemplateStatus() {
        return templateStatus;
    }

    public void setTemplateStatus(Long templateStatus) {
        this.templateStatus = templateStatus;
    }

    public List<DomainInfoModel> getDomainDetails() {
        return domainDetails;
    }

    public void setDomainDetails(List<DomainInfoModel> domainDetails) {
        this.domainDetails = domainDetails;
    }
}
