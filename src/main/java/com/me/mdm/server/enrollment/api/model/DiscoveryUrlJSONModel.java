package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The discovery JSON of account-driven user enrollment: the MDM servers a device may enroll with.
 */
public class DiscoveryUrlJSONModel {

    @JsonProperty("Servers")
    private List<UserEnrollmentURLObjectModel> servers;

    public List<UserEnrollmentURLObjectModel> getServers() {
        return servers;
    }

    public void setServers(List<UserEnrollmentURLObjectModel> servers) {
        this.servers = servers;
    }
}
