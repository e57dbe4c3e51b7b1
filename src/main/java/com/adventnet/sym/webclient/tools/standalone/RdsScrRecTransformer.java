package com.adventnet.sym.webclient.tools.standalone;

import com.adventnet.sym.webclient.tools.factory.RdsScrRecTransformerInterface;

/**
 * The RDS screen-recording transformer of a standalone server.
 */
public class RdsScrRecTransformer implements RdsScrRecTransformerInterface {
}
