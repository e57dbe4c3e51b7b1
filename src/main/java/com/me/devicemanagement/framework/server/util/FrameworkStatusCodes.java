package com.me.devicemanagement.framework.server.util;

/**
 * Status codes the framework's hooks answer with, as HTTP has them.
 */
public class FrameworkStatusCodes {
    public static final int SUCCESS_RESPONSE_CODE = 200;
    public static final int NO_CONTENT_RESPONSE_CODE = 204;
}
