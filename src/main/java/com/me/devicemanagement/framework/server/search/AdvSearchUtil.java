package com.me.devicemanagement.framework.server.search;

/**
 * Advanced search helpers: the marks that the search's document files and static files are to
 * be checked again.
 */
public class AdvSearchUtil {

    private static AdvSearchUtil advSearchUtil = null;
    private volatile boolean docFileChecker = false;
    private volatile boolean staticFileChecker = false;

    public static synchronized AdvSearchUtil getInstance() {
        if (advSearchUtil == null) {
            advSearchUtil = new AdvSearchUtil();
        }
        return advSearchUtil;
    }

    public void setDocFileChecker() {
        docFileChecker = true;
    }

    public void setStaticFileChecker() {
        staticFileChecker = true;
    }
}
