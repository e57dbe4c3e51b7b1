/*
 * Carries the identity behind a REST request as its Principal: user and login ids, name, domain,
 * auth type and roles, all fixed at construction.
 */
package com.me.ems.framework.uac.api.v1.model;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user of a REST request (the request's user principal).
 */
public class User implements Principal {
    private final Long userID;
    private final Long loginID;
    private final String name;
    private final String domainName;
    private final String authType;
    private final Set<String> roles;

    public User(Long userID, Long loginID, String name, String domainName, String authType, Set<String> roles) {
        this.userID = userID;
        this.loginID = loginID;
        this.name = name;
        this.domainName = domainName;
        this.authType = authType;
        // The roles are copied, so later changes to the caller's set leave them untouched. A null
        // set becomes an empty one, and then isUserInRole is false for every role.
        this.roles = roles == null ? Collections.<String>emptySet() : new HashSet<String>(roles);
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getUserID() {
        return userID;
    }

    public Long getLoginID() {
        return loginID;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAuthType() {
        return authType;
    }

    /**
     * The match is exact and case-sensitive.
     */
    public boolean isUserInRole(String role) {
        return roles.contains(role);
    }
}
