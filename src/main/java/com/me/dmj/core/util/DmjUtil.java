package com.me.dmj.core.util;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.me.dmj.core.filter.DmjRestAuthenticationFilter;
import com.me.dmj.core.filter.DmjRestAuthorizationFilter;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the REST framework.
 */
public class DmjUtil implements DmjUtilApi {

    private static DmjUtil dmjUtil;

    public static DmjUtil getInstance() {
        if (dmjUtil == null) {
            dmjUtil = new DmjUtil();
        }
        return dmjUtil;
    }

    /** The security layer's checked view of the request. */
    public SecurityRequestWrapper getSecurityRequestWrapper(HttpServletRequest request) {
        return SecurityRequestWrapper.getInstance(request);
    }

    /** The framework's authentication and authorization filters; it names no resource of its own. */
    @Override
    public Set<Class<?>> getDmjJerseyControllers() {
        Set<Class<?>> controllers = new HashSet<>();
        controllers.add(DmjRestAuthenticationFilter.class);
        controllers.add(DmjRestAuthorizationFilter.class);
        return controllers;
    }
}
