package com.adventnet.sym.webclient.tools.standalone;

import com.adventnet.sym.webclient.tools.factory.RemoteDesktopInterface;

/**
 * The remote desktop handler of a standalone server.
 */
public class RemoteDesktopImpl implements RemoteDesktopInterface {
}
