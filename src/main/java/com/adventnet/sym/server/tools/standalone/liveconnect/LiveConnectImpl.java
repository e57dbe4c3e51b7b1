package com.adventnet.sym.server.tools.standalone.liveconnect;

import com.adventnet.sym.server.tools.factory.LiveConnectInterface;

/**
 * The live connect handler of a standalone server.
 */
public class LiveConnectImpl implements LiveConnectInterface {
}
