package com.me.dc.patch.api.v1.model.patch;

import java.util.List;

/**
 * The latest Windows feature update (its patch id comes with the patch database) and which of the
 * chosen computers miss it.
 */
public class WinFeatureUpdateDetails {

    private Long patchID;
    private String patchName;
    private List<Long> applicableResources;

    public Long getPatchID() {
        return patchID;
    }

    public void setPatchID(Long patchID) {
        this.patchID = patchID;
    }

    public String getPatchName() {
        return patchName;
    }

    public void setPatchName(String patchName) {
        this.patchName = patchName;
    }

    public List<Long> getApplicableResources() {
        return applicableResources;
    }

    public void setApplicableResources(List<Long> applicableResources) {
        this.applicableResources = applicableResources;
    }
}
