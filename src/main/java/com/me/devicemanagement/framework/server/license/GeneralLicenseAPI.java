package com.me.devicemanagement.framework.server.license;

/**
 * The kind of licence the installation runs under.
 */
public interface GeneralLicenseAPI {
    boolean isFreeLicense();

    boolean isRegisteredLicense();

    boolean isEvaluationLicense();

    boolean isSecurityEdition();
}
