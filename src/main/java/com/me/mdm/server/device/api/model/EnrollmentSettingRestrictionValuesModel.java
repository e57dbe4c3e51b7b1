/*
 * Jackson model that pairs an integer model type with a string restriction value. Null fields are
 * omitted on output, and unknown input keys are ignored.
 */
package com.me.mdm.server.device.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollmentSettingRestrictionValuesModel extends BaseAPIModel {

    @JsonProperty("model_type")
    private Integer modelType;

    /**
     * Stored as a plain String with no parsing or validation in the setter.
     */
    @JsonProperty("restriction_value")
    private String restrictionValue;

    public Integer getModelType() {
        return modelType;
    }

    public void setModelType(Integer modelType) {
        this.modelType = modelType;
    }

    public String getRestrictionValue() {
        return restrictionValue;
    }

    public void setRestrictionValue(String restrictionValue) {
        this.restrictionValue = restrictionValue;
    }

}
