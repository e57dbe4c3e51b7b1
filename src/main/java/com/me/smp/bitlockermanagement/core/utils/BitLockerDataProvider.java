/*
 * Answers the BitLocker count queries of IBitLockerDataProvider through one lazily created shared
 * instance and ignores every argument passed. getComputerForCountCard, which goes beyond the
 * interface, answers count cards the same way.
 */
package com.me.smp.bitlockermanagement.core.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the BitLocker add-on's data provider, which is not part of this server: it counts
 * nothing (every count is 0).
 */
public class BitLockerDataProvider implements IBitLockerDataProvider {

    private static BitLockerDataProvider instance = null;

    public static synchronized BitLockerDataProvider getInstance() {
        if (instance == null) {
            instance = new BitLockerDataProvider();
        }
        return instance;
    }

    /**
     * The map holds a single entry keyed by the caller's countName, so callers read the count back
     * under the name they passed; a null countName becomes a null key.
     */
    public Map<String, Object> getPolicyCountByStatus(Long status, Long customerId, String countName) {
        Map<String, Object> count = new HashMap<String, Object>();
        count.put(countName, 0L);
        return count;
    }

    public long getAssociatedPolicyCount(Long action, Long customerId) {
        return 0L;
    }

    public long getAssociatedPolicyCount(Long action, Long customerId, int keyProtectorTypeId) {
        return 0L;
    }

    public long getRecKeyRetentionCount(Long customerId) {
        return 0L;
    }

    public long getWithOutTPMMachineCount(Long customerId) {
        return 0L;
    }

    public long getVMMachineCount(Long customerId, boolean encrypted) {
        return 0L;
    }

    public long getPrerequisitesFailedComputersCount(Long customerId, Long branchOfficeId, int prerequisiteStatus) {
        return 0L;
    }

    public Long getComputerForCountCard(Properties countProperties, String cardName) {
        return 0L;
    }
}
