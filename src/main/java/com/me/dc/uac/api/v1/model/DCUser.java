package com.me.dc.uac.api.v1.model;

import com.me.ems.framework.uac.api.v1.model.User;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user of a REST call, as the security context hands it to the resources. Role names
 * are the user's privileges (PatchMgmt_Admin, Common_Write ...); the administrator's role is
 * "Administrator".
 */
public class DCUser extends User implements Principal {

    private final Long userID;
    private final Long loginID;
    private final String name;
    private final String domainName;
    private final String authType;
    private final String roleName;
    private final Set<String> roles;

    public DCUser(Long userID, Long loginID, String name, String domainName, String authType, String roleName, Set<String> roles) {
        this.userID = userID;
        this.loginID = loginID;
        this.name = name;
        this.domainName = domainName;
        this.authType = authType;
        this.roleName = roleName;
        this.roles = roles == null ? Collections.<String>emptySet() : new HashSet<>(roles);
    }

    public Long getUserID() {
        return userID;
    }

    public Long getLoginID() {
        return loginID;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAuthType() {
        return authType;
    }

    public boolean isAdminUser() {
        return "Administrator".equalsIgnoreCase(roleName);
    }

    public boolean isUserInRole(String role) {
        return roles.contains(role);
    }
}
