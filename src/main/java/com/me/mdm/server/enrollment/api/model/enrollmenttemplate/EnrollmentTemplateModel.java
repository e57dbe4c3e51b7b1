/*
 * Identifies an enrollment template by its id and type, which Jackson maps to template_id and
 * template_type.
 */
package com.me.mdm.server.enrollment.api.model.enrollmenttemplate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

/**
 * An enrollment template of a customer.
 */
public class EnrollmentTemplateModel extends BaseAPIModel {

    @JsonProperty("template_id")
    private Long templateId;
    /**
     * The type is an Integer, so it stays null when the JSON omits template_type.
     */
    @JsonProperty("template_type")
    private Integer templateType;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Integer getTemplateType() {
        return templateType;
    }

    public void setTemplateType(Integer templateType) {
        this.templateType = templateType;
    }
}
