package com.adventnet.sym.server.inventory;

/**
 * The summaries of the older flow (USE_OPTIMIZED_SUMMARY_GEN_FLOW unset): generated under
 * SUMMARY_LOCK, as InvSummaryGeneration counts them.
 */
public class InvSummaryGenerator {

    /** Lock under which summaries are generated one at a time. */
    public static final String SUMMARY_LOCK = "InvSummaryGenerationLock";
    private static InvSummaryGenerator invSummaryGenerator = null;

    public static synchronized InvSummaryGenerator getInstance() {
        if (invSummaryGenerator == null) {
            invSummaryGenerator = new InvSummaryGenerator();
        }
        return invSummaryGenerator;
    }

    public void generateCompleteSummary(Long customerId) {
        InvSummaryGeneration.getInstance().generateAdminSummaryAndCounts(customerId, -1L);
    }

    public void generateCompleteSummaryAndCounts(Long customerId) {
        generateCompleteSummary(customerId);
    }

    public void generateTechnicianSummary(Long technicianId, Long customerId) {
        InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianId, customerId, -1L);
    }

    /**
     * The count of computers waiting for their scan to be stored: in the technician's summary,
     * or in the customer's when the technician manages all computers.
     */
    public void updateScanOnHoldSummary(Long userId, Long technicianId, Long customerId) {
        boolean isAdmin = com.me.devicemanagement.framework.server.authentication.DMUserHandler.isUserManagingAllComputers(technicianId);
        InvSummaryGeneration.getInstance().updateScanOnHoldCount(isAdmin ? null : technicianId, customerId);
    }
}
