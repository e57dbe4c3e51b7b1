package com.adventnet.sym.webclient.message;

/**
 * Message names of the SoM module, inherited by CommonMsgConstants.
 */
public class SoMMsgConstants {
}
