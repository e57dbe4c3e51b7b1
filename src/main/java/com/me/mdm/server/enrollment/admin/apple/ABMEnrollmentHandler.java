/*
 * Builds the details and the downloadable file for an ABM enrollment template, with core
 * enrollment work handed to a DEPAdminEnrollmentHandler. getEnrollmentDetails reads the template's
 * notification email record, takes its server_id as the token id, and uses that id to fetch the
 * DEP profile; the three results are combined into one response. getEncodedFileContent resolves
 * the token from the template, checks it, and returns the encoded public key file for that token.
 * The operation label is taken from the CSV processor used for assigning users.
 */
package com.me.mdm.server.enrollment.admin.apple;

import com.me.mdm.core.enrollment.AdminEnrollmentHandler;
import com.me.mdm.core.enrollment.DEPAdminEnrollmentHandler;
import com.me.mdm.server.adep.ABMAuthTokenFacade;
import com.me.mdm.server.adep.AppleDEPCertificateHandler;
import com.me.mdm.server.adep.AppleDEPProfileFacade;
import com.me.mdm.server.adep.DEPEnrollmentUtil;
import com.me.mdm.server.enrollment.admin.AdminEnrollmentDownloadInterface;
import com.me.mdm.server.enrollment.admin.BaseAdminEnrollmentHandler;
import com.me.mdm.server.enrollment.adminenroll.AppleDEPAssignUserCSVProcessor;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;
import com.me.mdm.server.enrollment.api.service.enrollmenttemplate.EnrollmentTemplateService;
import com.me.mdm.server.tracker.mics.MICSFeatureTrackerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ABMEnrollmentHandler extends BaseAdminEnrollmentHandler implements AdminEnrollmentDownloadInterface {
    public ABMEnrollmentHandler(Integer templateType) {
        super(templateType);
    }

    @Override
    public JSONObject getEnrollmentDetails(JSONObject requestJSON) throws Exception{
        JSONObject responseJson = new JSONObject();
        // getLong throws if TEMPLATE_ID or CUSTOMER_ID is missing or not numeric, so both must be
        // present in the request.
        Long templateId = requestJSON.getLong("TEMPLATE_ID");
        Long customerId = requestJSON.getLong("CUSTOMER_ID");
        JSONObject emailResponse = new EnrollmentTemplateService().fetchNotifyEmailAddr(templateId , customerId);
        // The email record also carries the token id under server_id, and it is required here,
        // since getLong throws when it is absent.
        Long tokenId = emailResponse.getLong("server_id");
        JSONObject profileResponse = new JSONObject();
        // A failed profile lookup is only logged and not rethrown, so the response still returns
        // with an empty abm_profile_details object.
        try {
            profileResponse = AppleDEPProfileFacade.getInstance().getDEPProfile(tokenId, customerId);
        } catch (Exception e){
            Logger.getLogger("MDMEnrollment").log(Level.WARNING, "Abm Profile is not present for templateId : {0}, token Id : {1}, customer Id : {2}", new Object[]{templateId, tokenId, customerId});
        }
        // server_id is moved out of the email details to the top level, so the response holds it
        // once.
        emailResponse.remove("server_id");
        responseJson.put("server_id",tokenId);
        responseJson.put("abm_email_details",emailResponse);
        responseJson.put("abm_profile_details",profileResponse);
        return responseJson;
    }

    @Override
    protected AdminEnrollmentHandler getHandler() {
        return new DEPAdminEnrollmentHandler();
    }

    @Override
    public String getOperationLabelForTemplate() {
        return new AppleDEPAssignUserCSVProcessor().operationLabel;
    }

    @Override
    public String getEncodedFileContent(EnrollmentTemplateModel enrollTemplateModel) throws Exception{
        Long customerId = enrollTemplateModel.getCustomerId();
        try {
            // The token is resolved from the template id before the check, and the key path is
            // read only after the check returns without throwing.
            Long tokenId = DEPEnrollmentUtil.getDepTokenForTemplateGroupId(enrollTemplateModel.getTemplateId(), customerId);
            ABMAuthTokenFacade.validateIfDepTokenExists(tokenId, customerId);
            String encodeFileContent = getEncodedFileContent(AppleDEPCertificateHandler.getInstance().getDEPTokenPublicKeyPath(customerId, tokenId), Boolean.TRUE);
            // The download is tracked only after the content has been encoded without error.
            MICSFeatureTrackerUtil.abmPublicTokenDownloaded();
            return encodeFileContent;
        } catch (Exception ex) {
            // The failure is logged with its stack trace and then rethrown unchanged, so callers
            // still see the original exception.
            Logger.getLogger("MDMEnrollment").log(Level.SEVERE,"[ABMPublicTokenKey] Exception while getting DEP config file",ex);
            throw ex;
        }
    }
}
