package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;

/**
 * SCEP enrollment request validator for iOS, using the device's MDM identity as the certificate identifier.
 */
public class MdmIosScepEnrollmentRequestValidator extends MDMScepEnrollmentRequestValidator {

    public MdmIosScepEnrollmentRequestValidator(final MdmScepRequest mdmScepRequest) {
        super(mdmScepRequest);
    }

    @Override
    public String getCertificateIdentifier() {
        // The certificate identifier is the device's iOS MDM identity, looked up by the enrollment
        // request id.
        return MDMiOSEntrollmentUtil.getInstance().getIosMdmIdentity(mdmScepRequest.getEnrollmentRequestId());
    }

}
