package com.me.dc.customgroup.core;

/**
 * Custom groups built automatically from directory objects or workgroups: unlike the static
 * groups (membership type 1), they hold the groups mapped under them as members.
 */
public class CGBasedOnADUtil {
    private static CGBasedOnADUtil cgBasedOnADUtil = null;

    public static synchronized CGBasedOnADUtil getInstance() {
        if (cgBasedOnADUtil == null) {
            cgBasedOnADUtil = new CGBasedOnADUtil();
        }
        return cgBasedOnADUtil;
    }

    public boolean isAutomatedADObjOrWorkgroupCG(String membershipType) {
        return membershipType != null && !"null".equals(membershipType) && !"1".equals(membershipType);
    }
}
