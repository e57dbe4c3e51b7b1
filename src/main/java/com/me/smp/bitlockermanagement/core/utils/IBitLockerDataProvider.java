/*
 * Declares the counts a BitLocker data provider must supply, each scoped by customer id; some are
 * narrowed further by action, branch office, key protector type, prerequisite status or encryption
 * state.
 */
package com.me.smp.bitlockermanagement.core.utils;

import java.util.Map;

/**
 * The BitLocker add-on's counts of policies and computers, per customer (-1: all customers).
 */
public interface IBitLockerDataProvider {

    Map<String, Object> getPolicyCountByStatus(Long status, Long customerId, String countName);

    long getAssociatedPolicyCount(Long action, Long customerId);

    /**
     * This overload narrows the count to one key protector type id, such as a
     * SupportedKeyProtectorType value.
     */
    long getAssociatedPolicyCount(Long action, Long customerId, int keyProtectorTypeId);

    long getRecKeyRetentionCount(Long customerId);

    long getWithOutTPMMachineCount(Long customerId);

    long getVMMachineCount(Long customerId, boolean encrypted);

    long getPrerequisitesFailedComputersCount(Long customerId, Long branchOfficeId, int prerequisiteStatus);
}
