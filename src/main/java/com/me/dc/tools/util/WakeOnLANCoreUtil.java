package com.me.dc.tools.util;

import java.util.TimeZone;

/**
 * Wake-on-LAN timing shared by the deployments that wake computers before they run.
 */
public class WakeOnLANCoreUtil {

    /** Offset of the server's time zone from UTC now, in milliseconds. */
    public static long getServerOffsetTime() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
