/*
 * Maps each supported certificate server kind to a fixed integer type code.
 */
package com.adventnet.sym.server.mdm.certificates.scepserver;

public enum ScepServerType {
    GENERIC(1),
    DIGICERT(2),
    ADCS(3),
    EJBCA(4),
    GENERIC_ACME(101)
    ;

    public final int type;

    ScepServerType(final int type) {

        this.type=type;

    }

}
