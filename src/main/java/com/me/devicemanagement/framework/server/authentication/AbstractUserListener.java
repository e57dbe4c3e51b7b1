package com.me.devicemanagement.framework.server.authentication;

/**
 * A listener of technician (user) changes that ignores every change; listeners override the ones
 * they handle.
 */
public abstract class AbstractUserListener {
    public void userAdded(UserEvent userEvent) {
    }

    public void userDeleted(UserEvent userEvent) {
    }

    public void adminUserDeleted(UserEvent userEvent) {
    }

    public void userModified(UserEvent userEvent) {
    }

    public void userManagedComputerChanged(ScopeEvent scopeEvent) {
    }
}
