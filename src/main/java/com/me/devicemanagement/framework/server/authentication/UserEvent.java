package com.me.devicemanagement.framework.server.authentication;

import java.util.HashMap;

/**
 * One technician's change: the login, whether the role or the scope changed, and the contact
 * details (EMAILID, alternateEmail, additionalEmailIDsList).
 */
public class UserEvent {
    public Long loginID;
    public boolean isUserRoleChanged;
    public boolean isUserScopeChanged;
    public HashMap userContactInfo;
}
