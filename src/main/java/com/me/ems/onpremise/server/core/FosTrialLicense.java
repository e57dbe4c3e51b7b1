package com.me.ems.onpremise.server.core;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.concurrent.TimeUnit;

/**
 * The failover server's trial licence: whether a trial was taken (SystemParams FOS_TRIAL_ENABLED)
 * and the days it has left until FOS_TRIAL_EXPIRY_TIME (milliseconds); no trial, no days.
 */
public class FosTrialLicense {

    public static Boolean isFosTrialFlagEnabled() {
        return Boolean.valueOf(SyMUtil.getSyMParameter("FOS_TRIAL_ENABLED"));
    }

    public static long getFosTrialValidity() {
        String expiryTime = SyMUtil.getSyMParameter("FOS_TRIAL_EXPIRY_TIME");
        if (!isFosTrialFlagEnabled() || expiryTime == null) {
            return 0L;
        }
        return Math.max(0L, TimeUnit.MILLISECONDS.toDays(Long.parseLong(expiryTime) - System.currentTimeMillis()));
    }
}
