package com.me.ems.framework.common.factory;

/**
 * What the console offers for this server's role.
 */
public interface ServerConfigurationsService {

    /** Whether a computer's name in a view links to the actions on that computer. */
    boolean isResourceActionsNeeded();
}
