package com.me.dc.uac.api.v1.model;

import com.me.ems.framework.uac.api.v1.model.User;

import java.util.Set;

/**
 * The logged-in user of a REST call as the DC resources see it: the framework's user with its
 * user-management role; the administrator's role is "Administrator".
 */
public class DCUser extends User {

    private final String roleName;

    public DCUser(Long userID, Long loginID, String name, String domainName, String authType, String roleName, Set<String> roles) {
        super(userID, loginID, name, domainName, authType, roles);
        this.roleName = roleName;
    }

    public boolean isAdminUser() {
        return "Administrator".equalsIgnoreCase(roleName);
    }
}
