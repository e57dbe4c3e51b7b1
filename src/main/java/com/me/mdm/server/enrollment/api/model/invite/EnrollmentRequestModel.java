/*
 * Request-body models for enrollment-request calls: reading one request, creating one, and
 * resending or deleting several at once. All four nested classes extend BaseAPIModel, so each also
 * carries the customer id set through the inherited setter. Jackson maps the snake_case JSON keys
 * named in @JsonProperty onto the fields, while code uses the camel-case getters and setters.
 * Field defaults decide what an omitted key means: flags become false, email and phone become
 * empty strings, id arrays become empty, and template type becomes -1.
 */
package com.me.mdm.server.enrollment.api.model.invite;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

public class EnrollmentRequestModel {

    /**
     * Names one enrollment request by its erid within a customer. The empty constructor lets a
     * deserializer build the object before setting fields. The two-argument constructor stores the
     * customer through BaseAPIModel's setter rather than a field of its own.
     */
    public static class GetEnrollmentRequestModel extends BaseAPIModel{
        Long erid;
        public GetEnrollmentRequestModel(){

        }
        public GetEnrollmentRequestModel(Long erid,Long customerId){
            this.erid=erid;
            this.setCustomerId(customerId);
        }
        public void setErid(Long erid) {
            this.erid = erid;
        }

        public Long getErid() {
            return erid;
        }
    }

    /**
     * Fields without an initializer (user_name, owned_by, platform_type, domain_name, group_id)
     * stay null when the JSON omits them. Callers must handle those nulls, unlike the defaulted
     * flags and strings below.
     */
    public static class CreateEnrollmentRequestModel extends BaseAPIModel {

        @JsonProperty("user_name")
        String user_name;

        @JsonProperty("email_id")
        String email_id = "";

        @JsonProperty("owned_by")
        Integer owned_by;

        @JsonProperty("platform_type")
        Integer platform_type;

        @JsonProperty("by_admin")
        Boolean by_admin = false;
        
        @JsonProperty("domain_name")
        String domain_name;

        @JsonProperty("group_id")
        Long group_id;

        @JsonProperty("is_azure")
        Boolean is_azure = false;

        @JsonProperty("send_email")
        Boolean send_email = false;

        @JsonProperty("send_sms")
        Boolean send_sms = false;

        @JsonProperty("phone_number")
        String phone_number = "";

        @JsonProperty("knox_container")
        Boolean knox_container = false;
        
        @JsonProperty("template_type")
        Integer template_type = -1;

        /**
         * Overrides BaseAPIModel's user-name accessor pair so the value lives in this class's
         * user_name field, the one bound to the "user_name" key.
         */
        @Override
        public void setUserName(String user_name) {
            this.user_name = user_name;
        }
        public void setEmailAddress(String email_id) {
            this.email_id = email_id;
        }
        public void setOwnedBy(Integer owned_by) {
            this.owned_by = owned_by;
        }
        public void setPlatformType(Integer platform_type) {
            this.platform_type = platform_type;
        }
        public void setByAdmin(Boolean by_admin) {
            this.by_admin = by_admin;
        }
        public void setDomainName(String domain_name) {
            this.domain_name = domain_name;
        }
        public void setGroupId(Long group_id) {
            this.group_id = group_id;
        }
        public void setIsAzure(Boolean is_azure) {
            this.is_azure = is_azure;
        }
        public void setSendEmail(Boolean send_email) {
            this.send_email = send_email;
        }
        public void setSendSMS(Boolean send_sms) {
            this.send_sms = send_sms;
        }
        public void setPhoneNumber(String phone_number) {
            this.phone_number = phone_number;
        }
        public void setKnoxContainer(Boolean knox_container) {
            this.knox_container = knox_container;
        }
        public void setTemplateType(Integer template_type) {
            this.template_type = template_type;
        }
        @Override
        public String getUserName() {
            return this.user_name;
        }
        public String getEmailAddress() {
            return this.email_id;
        }
        public Integer getOwnedBy() {
            return this.owned_by;
        }
        public Integer getPlatformType() {
            return this.platform_type;
        }
        public Boolean getByAdmin() {
            return this.by_admin;
        }
        /**
         * This getter also writes: a domain name that MDMStringUtils.isEmpty reports as empty is
         * replaced by "MDM" and kept. For example, after setDomainName("") the first call stores
         * and returns "MDM", and every later read sees "MDM" too.
         */
        public String getDomainName() {
            if (MDMStringUtils.isEmpty(this.domain_name)) {
                this.domain_name = "MDM";
            }
            return this.domain_name;
        }
        public Long getGroupId() {
            return this.group_id;
        }
        public Boolean getIsAzure() {
            return this.is_azure;
        }
        public Boolean getSendEmail() {
            return this.send_email;
        }
        public Boolean getSendSMS() {
            return this.send_sms;
        }
        public String getPhoneNumber() {
            return this.phone_number;
        }
        public Boolean getKnoxContainer() {
            return this.knox_container;
        }
        public Integer getTemplateType() {
            return this.template_type;
        }
    }

    /**
     * Field names differ from their JSON keys here, e.g. eridArr is read from
     * "enrollment_request_ids". An omitted key leaves a zero-length array rather than null.
     */
    public static class ResendEnrollmentRequestBulkModel extends BaseAPIModel{

        @JsonProperty("enrollment_request_ids")
        Long[] eridArr = {};

        @JsonProperty("send_sms")
        Boolean sendSMS = false;

        @JsonProperty("send_email")
        Boolean sendEmail = false;

        public ResendEnrollmentRequestBulkModel(){

        }
        /**
         * Wraps a single id so one-request and bulk resends share one path. For example, erid 5
         * becomes {5} before the array constructor stores it with the customer id.
         */
        public ResendEnrollmentRequestBulkModel(Long erid,Long customerId){
           this(new Long[]{erid},customerId);
        }
        public ResendEnrollmentRequestBulkModel(Long[] eridArr,Long customerId){
            this.eridArr = eridArr;
            this.setCustomerId(customerId);
        }

        public void setEridArray(Long[] eridArr) {
            this.eridArr = eridArr;
        }

        public Long[] getEridArray() {
            return eridArr;
        }

        public void setSendSMS(Boolean sendSMS) {
            this.sendSMS = sendSMS;
        }

        public void setSendEmail(Boolean sendEmail) {
            this.sendEmail = sendEmail;
        }

        public Boolean getSendSMS() {
            return sendSMS;
        }

        public Boolean getSendEmail() {
            return sendEmail;
        }
        
    }

    /**
     * Uses the same "enrollment_request_ids" key and empty-array default as the resend model. It
     * has no constructors of its own, so the ids and customer arrive only through setters or
     * deserialization.
     */
    public static class DeleteEnrollmentRequestBulkModel extends BaseAPIModel{
        @JsonProperty("enrollment_request_ids")
        private Long[] eridArr = {};

        public void setEridArray(Long[] eridArr) {
            this.eridArr = eridArr;
        }
        public Long[] getEridArray() {
            return eridArr;
        }
    }
}
