/*
 * Serves admin enrollment for template type 13: it reports a template's status and domains, and
 * produces a Base64-encoded discovery JSON. getEnrollmentDetails runs the domains query from
 * getDoForTemplateDomains, maps the template row and the domain rows into an
 * AppleUserEnrollmentTemplateModel, and converts it to a JSONObject through Jackson.
 * getEncodedFileContent first requires APNs and NAT to be configured, then records a download
 * flag, builds a one-server model with getDiscoveryURLJson, and encodes it. Core enrollment work
 * is handed to the same-named class in the core package.
 */
package com.me.mdm.server.enrollment.admin.apple;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.dmj.core.util.PojoUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.core.enrollment.AdminEnrollmentHandler;
import com.me.mdm.core.enrollment.AppleUserEnrollmentDomainsQueryBuilder;
import com.me.mdm.server.enrollment.admin.AdminEnrollmentDownloadInterface;
import com.me.mdm.server.enrollment.admin.BaseAdminEnrollmentHandler;
import com.me.mdm.server.enrollment.api.model.AppleUserEnrollmentTemplateModel;
import com.me.mdm.server.enrollment.api.model.DiscoveryUrlJSONModel;
import com.me.mdm.server.enrollment.api.model.DomainInfoModel;
import com.me.mdm.server.enrollment.api.model.UserEnrollmentURLObjectModel;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class AppleAccountDrivenUserEnrollmentHandler extends BaseAdminEnrollmentHandler implements AdminEnrollmentDownloadInterface{

    /**
     * One logger per instance, used by every method here.
     */
    Logger mdmEnrollmentLogger = Logger.getLogger("MDMEnrollment");

    public AppleAccountDrivenUserEnrollmentHandler() {
        // Type 13 must match the template type criteria in getDoForTemplateDomains.
        super(13);
    }

    @Override
    protected AdminEnrollmentHandler getHandler() {
        // The fully qualified name is needed because the core class has the same simple name as
        // this class.
        return new com.me.mdm.core.enrollment.AppleAccountDrivenUserEnrollmentHandler();
    }

    @Override
    public String getOperationLabelForTemplate() {
        // No CSV operation label exists for this template type, so callers receive null.
        return null;
    }

    @Override
    public JSONObject getEnrollmentDetails(JSONObject requestJSON) throws Exception {
        try {
            // optLong returns 0 for missing keys, so the query runs with id 0 and does not fail
            // here.
            DataObject dataObject = getDoForTemplateDomains(requestJSON.optLong("TEMPLATE_ID"), requestJSON.optLong("CUSTOMER_ID"));
            AppleUserEnrollmentTemplateModel templateModel = new AppleUserEnrollmentTemplateModel();
            Row templateRow = dataObject.getFirstRow("EnrollmentTemplate");
            // STATUS goes through a String, so any numeric column type works; for example Integer
            // 1 becomes "1" and then 1L.
            templateModel.setTemplateStatus(Long.valueOf(String.valueOf(templateRow.get("STATUS"))));
            templateModel.setDomainDetails(PojoUtil.getInstance().getModelListFromRows(dataObject.getRows("AppleUserEnrollmentTemplateDomains"), DomainInfoModel.class));
            // Serializing the model with Jackson and parsing the string again yields an org.json
            // object with the model's fields.
            return new JSONObject(new ObjectMapper().writeValueAsString(templateModel));
        } catch (Exception e) {
            // Any failure in lookup, mapping or serialization is logged with the customer id and
            // rethrown wrapped, with the original kept as the cause.
            mdmEnrollmentLogger.log(Level.SEVERE,"Exception Occured in getEnrollmentDetails for AppleUserEnrollment for Customer" + requestJSON.optLong("CUSTOMER_ID"), e);
            throw new Exception("Exception Occured in getEnrollmentDetails for AppleUserEnrollment", e);
        }
    }

    /**
     * On query failure the error is logged without its stack trace and an empty WritableDataObject
     * is returned, so callers never get an exception from here.
     */
    public DataObject getDoForTemplateDomains(long templateId, long customerId) {
        DataObject dataObject = new WritableDataObject();
        try {
            SelectQuery selectQuery = new AppleUserEnrollmentDomainsQueryBuilder()
                    .addTemplateTypeCriteria(13L, 0)
                    .addCustomerIdCriteria(customerId, 0)
                    .addTemplateIdCriteria(templateId, 0)
                    .build();
            dataObject = MDMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            mdmEnrollmentLogger.log(Level.SEVERE,"Exception Occured While getting Enrollment Template Domains For TemplateId {0} and CustomerId {1}", new Object[]{templateId, customerId});
        }
        return dataObject;
    }

    /**
     * Returns null if either id is null; otherwise the model has exactly one server entry, whose
     * base URL is built from the template and customer ids and whose version is mdm-byod.
     */
    public DiscoveryUrlJSONModel getDiscoveryURLJson(Long templateId, Long customerId) throws Exception {
        if (customerId != null && templateId != null) {
            DiscoveryUrlJSONModel discoveryUrlJSONModel = new DiscoveryUrlJSONModel();
            UserEnrollmentURLObjectModel urlObject = new UserEnrollmentURLObjectModel();
            urlObject.setBaseUrlUsingTemplateId(templateId,customerId);
            urlObject.setVersion("mdm-byod");
            List<UserEnrollmentURLObjectModel> servers = new ArrayList<>();
            servers.add(urlObject);
            discoveryUrlJSONModel.setServers(servers);
            return discoveryUrlJSONModel;
        }
        return null;
    }

    @Override
    public String getEncodedFileContent(EnrollmentTemplateModel enrollTemplateModel) throws Exception {
        // APNs is checked before NAT; each failure throws its own APIHTTPException code before any
        // parameter is updated.
        if(!MDMEnrollmentUtil.getInstance().isAPNsConfigured()){
            mdmEnrollmentLogger.log(Level.WARNING, "APNS configured Hence Not Allowing to Download the JSON contents for User Enrollment templateId {0}, templateType {1} customerID {2}", new Object[]{enrollTemplateModel.getTemplateId(), enrollTemplateModel.getTemplateType(), enrollTemplateModel.getCustomerId()});
            throw new APIHTTPException("APNS101");
        }
        if(!MDMEnrollmentUtil.getInstance().isNATConfigured()){
            mdmEnrollmentLogger.log(Level.WARNING, "NAT not configured Hence Not Allowing to Download the JSON contents for User Enrollment templateId {0}, templateType {1} customerID {2}", new Object[]{enrollTemplateModel.getTemplateId(), enrollTemplateModel.getTemplateType(), enrollTemplateModel.getCustomerId()});
            throw new APIHTTPException("SCN0003");
        }
        // The flag is written before the JSON is built, so it stays set even if serialization
        // later fails.
        SyMUtil.updateSyMParameter("Is_Apple_User_Enrollment_JSON_Content_Downloaded", Boolean.TRUE.toString());
        // If either id is null the model is null, and Jackson writes it as the text null.
        DiscoveryUrlJSONModel discoveryUrlJSONModel = this.getDiscoveryURLJson(enrollTemplateModel.getTemplateId(), enrollTemplateModel.getCustomerId());
        String jsonString = new ObjectMapper().writeValueAsString(discoveryUrlJSONModel);
        // getBytes uses the platform default charset, and the output is one unchunked Base64 line;
        // for example "{}" encodes to "e30=".
        byte[] jsonContentsBytes = Base64.encodeBase64(jsonString.getBytes());
        return new String(jsonContentsBytes);
    }
}
