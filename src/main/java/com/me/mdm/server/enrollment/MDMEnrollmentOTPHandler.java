package com.me.mdm.server.enrollment;

/**
 * One-time passwords of enrollment invitations: how long one stays valid. No setting changes
 * it, so it is one day.
 */
public class MDMEnrollmentOTPHandler {
    private static MDMEnrollmentOTPHandler otpHandler = null;
    private static final long OTP_EXPIRE_TIME = 24L * 60 * 60 * 1000;

    public static MDMEnrollmentOTPHandler getInstance() {
        if (otpHandler == null) {
            otpHandler = new MDMEnrollmentOTPHandler();
        }
        return otpHandler;
    }

    /** Validity in milliseconds. */
    public long getOTPExpireTime() {
        return OTP_EXPIRE_TIME;
    }
}
