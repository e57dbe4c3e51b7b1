package com.me.devicemanagement.framework.server.customgroup;

/**
 * A module that deploys to custom groups, listed by CGDeploymentUtil.getAllModules(); no file
 * calls a member of it.
 */
public interface CGDeployments {
}
