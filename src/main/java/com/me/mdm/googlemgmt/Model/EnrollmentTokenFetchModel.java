package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a batch of enrollment token gets: the tokens by the id asked for, and the error of
 * each id that failed.
 */
public class EnrollmentTokenFetchModel {
    private Map<String, EnrollmentToken> enrollmentTokens = new HashMap<>();
    private Map<String, String> failedTokenToErrorReason = new HashMap<>();

    public Map<String, EnrollmentToken> getEnrollmentTokens() {
        return enrollmentTokens;
    }

    public Map<String, String> getFailedTokenToErrorReason() {
        return failedTokenToErrorReason;
    }
}
