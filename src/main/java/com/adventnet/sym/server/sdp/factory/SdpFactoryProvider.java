package com.adventnet.sym.server.sdp.factory;

import com.adventnet.sym.server.sdp.SdpRequestImpl;

/**
 * Gives the help desk server handler.
 */
public class SdpFactoryProvider {
    public static SdpRequestInterface getSdpRequestObj() {
        return SdpRequestImpl.getInstance();
    }
}
