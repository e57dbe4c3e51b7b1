/*
 * Lists the certificate types together with the integer code written to the CERTIFICATE_TYPE
 * column.
 */
package com.adventnet.sym.server.mdm.certificates;

public enum PkiCertificateType {

	MDM_SIGNING_CERTIFICATE(1);

	private final int type;

	PkiCertificateType(int type) {
		this.type = type;
	}

	public int getValue() {
		return type;
	}
}
