package com.adventnet.sym.server.tools.standalone;

import com.adventnet.sym.server.tools.factory.RDSViewerListenerInterface;

/**
 * The RDS viewer listener of a standalone server: viewer connections stay on this server, so nothing is forwarded to a summary server.
 */
public class RDSViewerListener implements RDSViewerListenerInterface {
}
