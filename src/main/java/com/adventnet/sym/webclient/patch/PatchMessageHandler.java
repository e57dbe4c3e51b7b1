package com.adventnet.sym.webclient.patch;

/**
 * The patch module's messages; the message handlers log under its name.
 */
public class PatchMessageHandler {
}
