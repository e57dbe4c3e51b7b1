package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A domain whose Managed Apple IDs may enroll through a user-enrollment template.
 */
public class DomainInfoModel {

    @JsonProperty("domain_name")
    private String domainName;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
