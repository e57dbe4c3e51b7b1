package com.adventnet.sym.server.sdp;

/**
 * Values shared by the help desk request handlers.
 */
public interface SdpRequestConstants {
    /** First MSP help desk build that answers the /api/v3 calls. */
    long SDP_MSP_V3_COMPATIBLE_BUILD = 10500L;

    /** Keystore that holds the help desk server's certificate. */
    String SDP_KEYSTORE_PATH = "conf" + java.io.File.separator + "sdpcertificate.keystore";

    char[] SDP_KEYSTORE_PASSPHRASE = "changeit".toCharArray();
}
