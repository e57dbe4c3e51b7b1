package com.adventnet.sym.server.sdp;

/**
 * Gives the help desk ticket handler.
 */
public class HelpDeskFactory {
    public static HelpDeskRequestInterface getRequestObject() {
        return SdpRequestImpl.getInstance();
    }
}
