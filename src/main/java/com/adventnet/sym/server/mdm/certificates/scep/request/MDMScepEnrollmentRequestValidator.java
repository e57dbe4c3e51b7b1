package com.adventnet.sym.server.mdm.certificates.scep.request;

/**
 * Checks a SCEP enrollment request of a device; each platform names the identifier the device's
 * certificate is issued to.
 */
public abstract class MDMScepEnrollmentRequestValidator {

    protected final MdmScepRequest mdmScepRequest;

    public MDMScepEnrollmentRequestValidator(MdmScepRequest mdmScepRequest) {
        this.mdmScepRequest = mdmScepRequest;
    }

    public abstract String getCertificateIdentifier();
}
