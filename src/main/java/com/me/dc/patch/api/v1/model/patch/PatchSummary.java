package com.me.dc.patch.api.v1.model.patch;

/**
 * Patch counts of the patch tabs: patches missing on at least one computer, installed on at least
 * one, applicable (either), declined and downloaded to the store.
 */
public class PatchSummary {

    private int missingPatches;
    private int installedPatches;
    private int applicablePatches;
    private int declinedPatches;
    private int downloadedPatches;

    public int getMissingPatches() {
        return missingPatches;
    }

    public void setMissingPatches(int missingPatches) {
        this.missingPatches = missingPatches;
    }

    public int getInstalledPatches() {
        return installedPatches;
    }

    public void setInstalledPatches(int installedPatches) {
        this.installedPatches = installedPatches;
    }

    public int getApplicablePatches() {
        return applicablePatches;
    }

    public void setApplicablePatches(int applicablePatches) {
        this.applicablePatches = applicablePatches;
    }

    public int getDeclinedPatches() {
        return declinedPatches;
    }

    public void setDeclinedPatches(int declinedPatches) {
        this.declinedPatches = declinedPatches;
    }

    public int getDownloadedPatches() {
        return downloadedPatches;
    }

    public void setDownloadedPatches(int downloadedPatches) {
        this.downloadedPatches = downloadedPatches;
    }
}
