package com.adventnet.sym.server.tools.standalone.rds;

import com.adventnet.sym.server.tools.factory.RDSShadowUserSesInterface;

/**
 * The RDS shadow user session handler of a standalone server.
 */
public class RDSShadowUserSesHandlerImpl implements RDSShadowUserSesInterface {
}
