package com.me.dc.patch.api.v1.model.systems;

/**
 * Computer counts of the patch systems tab, read from the technician's ScopePatchReports row:
 * managed computers and how many of them are highly vulnerable, vulnerable and healthy.
 */
public class SystemsSummary {

    private Integer managed = 0;
    private Integer highlyVulnerable = 0;
    private Integer vulnerable = 0;
    private Integer healthy = 0;

    public Integer getManaged() {
        return managed;
    }

    public void setManaged(Integer managed) {
        this.managed = managed;
    }

    public Integer getHighlyVulnerable() {
        return highlyVulnerable;
    }

    public void setHighlyVulnerable(Integer highlyVulnerable) {
        this.highlyVulnerable = highlyVulnerable;
    }

    public Integer getVulnerable() {
        return vulnerable;
    }

    public void setVulnerable(Integer vulnerable) {
        this.vulnerable = vulnerable;
    }

    public Integer getHealthy() {
        return healthy;
    }

    public void setHealthy(Integer healthy) {
        this.healthy = healthy;
    }
}
