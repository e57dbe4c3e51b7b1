package com.adventnet.sym.winaccess;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether a host answers (ICMP echo, or TCP echo where the process may not send ICMP) within
 * three seconds.
 */
public class Ping {
    private static Logger logger = Logger.getLogger("SoMLogger");

    public static boolean ping(String ip) {
        try {
            return InetAddress.getByName(ip).isReachable(3000);
        } catch (Exception e) {
            logger.log(Level.INFO, "Ping of {0} failed: {1}", new Object[]{ip, e.toString()});
            return false;
        }
    }
}
