package com.adventnet.sym.server.mesolutions.standalone.util;

import com.adventnet.sym.server.mesolutions.factory.SDPAPIIntegInterface;

/**
 * The help-desk API integration util of a standalone server.
 */
public class SDPAPIIntegUtil implements SDPAPIIntegInterface {
}
