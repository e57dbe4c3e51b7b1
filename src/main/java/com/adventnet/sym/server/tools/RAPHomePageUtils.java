package com.adventnet.sym.server.tools;

/**
 * Home page settings of the remote access product: settings kept for every technician at once
 * (such as the operator overlay) are stored under DEFAULT_TECH_ID instead of a login id.
 */
public class RAPHomePageUtils {
    public static final Long DEFAULT_TECH_ID = -1L;
}
