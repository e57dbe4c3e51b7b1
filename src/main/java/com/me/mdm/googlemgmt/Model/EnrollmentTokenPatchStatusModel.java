package com.me.mdm.googlemgmt.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outcome of a batch of enrollment token deletions: the ids deleted and the error of each that
 * failed.
 */
public class EnrollmentTokenPatchStatusModel {
    private List<String> deletedTokens = new ArrayList<>();
    private Map<String, String> failedTokenToErrorReason = new HashMap<>();

    public List<String> getDeletedTokens() {
        return deletedTokens;
    }

    public Map<String, String> getFailedTokenToErrorReason() {
        return failedTokenToErrorReason;
    }
}
