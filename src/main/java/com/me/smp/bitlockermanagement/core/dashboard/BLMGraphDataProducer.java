package com.me.smp.bitlockermanagement.core.dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BitLocker add-on's dashboard data, which is not part of this server: no
 * computer has a policy or a TPM recorded (counts 0, lists empty).
 */
public class BLMGraphDataProducer {

    private static BLMGraphDataProducer instance = null;

    public static synchronized BLMGraphDataProducer getInstance() {
        if (instance == null) {
            instance = new BLMGraphDataProducer();
        }
        return instance;
    }

    public long getCompWithOrWithoutTPM(Long customerId, Long branchOfficeId, int tpmType, boolean isMeTracker) {
        return 0L;
    }

    public long getAllMachineWithPolicy(Long customerId) {
        return 0L;
    }

    public List<Long> getAllMachineWithPolicy(Long customerId, Long branchOfficeId, boolean isMeTracker) {
        return new ArrayList<Long>();
    }

    public List<Long> getMachineWithPolicy(Long customerId, Long branchOfficeId, boolean isMeTracker) {
        return new ArrayList<Long>();
    }

    public long getMachineCountWithoutPolicy(Long customerId, Long branchOfficeId, List<Long> machineIds, boolean isMeTracker) {
        return 0L;
    }
}
