package com.me.dmj.core.util;

import com.adventnet.iam.security.SecurityRequestWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the REST framework.
 */
public class DmjUtil {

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
}
