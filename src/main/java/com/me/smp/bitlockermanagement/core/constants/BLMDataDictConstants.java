package com.me.smp.bitlockermanagement.core.constants;

/**
 * Codes of the BitLocker add-on's data.
 */
public class BLMDataDictConstants {

    /**
     * Key protectors a policy asks for on computers with a TPM (BitLockerMgmtPolicy.KPT_WITH_TPM).
     * The add-on's own ids are not in this server; these are the stand-in's.
     */
    public enum SupportedKeyProtectorType {
        TPMANDPIN(1), TPMANDENHANCEDPIN(2);

        private final int supportedKeyProtectorTypeId;

        SupportedKeyProtectorType(int supportedKeyProtectorTypeId) {
            this.supportedKeyProtectorTypeId = supportedKeyProtectorTypeId;
        }

        public int getSupportedKeyProtectorTypeId() {
            return supportedKeyProtectorTypeId;
        }
    }
}
