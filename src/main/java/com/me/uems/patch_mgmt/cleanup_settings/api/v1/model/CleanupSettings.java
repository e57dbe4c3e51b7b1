package com.me.uems.patch_mgmt.cleanup_settings.api.v1.model;

/**
 * Patch store cleanup settings (PatchCleanupSettings): the period in months after which
 * downloaded patches are deleted from the store, and whether superseded patches are cleaned up.
 */
public class CleanupSettings {

    private int deleteByPeriod;
    private boolean supersedeCleanup;

    public int getDeleteByPeriod() {
        return deleteByPeriod;
    }

    public void setDeleteByPeriod(int deleteByPeriod) {
        this.deleteByPeriod = deleteByPeriod;
    }

    public boolean isSupersedeCleanup() {
        return supersedeCleanup;
    }

    public void setSupersedeCleanup(boolean supersedeCleanup) {
        this.supersedeCleanup = supersedeCleanup;
    }
}
