package com.me.mdm.api.enrollment.agentsettings;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How far a work-mode settings set got on its devices: how many have switched, failed, are still
 * switching, or have not been sent the switch yet.
 */
public class WorkModeStatusResponse {

    @JsonProperty("set_id")
    public Long setId;
    @JsonProperty("total_count")
    public int totalCount;
    @JsonProperty("success_count")
    public int successCount;
    @JsonProperty("failed_count")
    public int failedCount;
    @JsonProperty("in_progress_count")
    public int inProgressCount;
    @JsonProperty("yet_to_apply_count")
    public int yetToApplyCount;
}
