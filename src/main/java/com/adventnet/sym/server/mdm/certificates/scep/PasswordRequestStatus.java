package com.adventnet.sym.server.mdm.certificates.scep;

/**
 * Why a device's SCEP request could not be served, with the remark shown for it.
 */
public enum PasswordRequestStatus {
    HTTP_FOR_ANDROID_NOT_ALLOWED("mdm.scep.http_not_allowed_for_android");

    public final String remarks;

    PasswordRequestStatus(String remarks) {
        this.remarks = remarks;
    }
}
