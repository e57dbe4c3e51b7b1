package com.me.ems.framework.uac.aduserprovision;

/**
 * Values of the user provisioning from Active Directory.
 */
public class ADUserProvisionFWConstant {

    public static class SyncSettings {

        /** The state of a sync (ADUserSyncSettings CURRENT_SYNC_STATUS, LAST_SYNC_STATUS, by name). */
        public enum SyncStatus {
            IN_PROGRESS, COMPLETED, ERROR
        }
    }
}
