package com.adventnet.sym.server.mdm.certificates.scepserver;

/**
 * The kind of PKI server that issues a SCEP certificate, by the code kept in
 * ScepRenewalSetting.SERVER_TYPE (the codes of ScepServerType).
 */
public enum PkiServerType {
    GENERIC(1),
    DIGICERT(2),
    ADCS(3),
    EJBCA(4);

    public final int type;

    PkiServerType(int type) {
        this.type = type;
    }
}
