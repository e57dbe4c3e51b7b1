package com.me.ems.framework.uac.aduserprovision.model;

/**
 * A security group of a domain whose members become console users with the role (ADUserSecGroupSettings).
 */
public class ADUserSecGroupSettings {
    private String domainName;
    private String groupName;
    private Long roleID;

    public ADUserSecGroupSettings(String domainName, String groupName, Long roleID) {
        this.domainName = domainName;
        this.groupName = groupName;
        this.roleID = roleID;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getGroupName() {
        return groupName;
    }

    public Long getRoleID() {
        return roleID;
    }
}
