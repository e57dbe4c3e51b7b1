package com.adventnet.persistence.fos;

/* Stand-in for the vendor persistence library's fail-over service (a second server taking over the
 * database). This install has a single server, so it is never enabled. */
public class FOS {
    public static boolean isEnabled() {
        return false;
    }
}
