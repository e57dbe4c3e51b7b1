package com.me.mdm.server.enrollment.api.service.enrollmenttemplate;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.adep.ABMAuthTokenFacade;
import com.me.mdm.server.adep.DEPEnrollmentUtil;

import org.json.JSONObject;

/**
 * Enrollment templates of Apple Business Manager tokens.
 */
public class EnrollmentTemplateService {

    /** The template's token (server_id) and the address its expiry is mailed to (email_address). */
    public JSONObject fetchNotifyEmailAddr(Long templateId, Long customerId) throws Exception {
        Long tokenId = DEPEnrollmentUtil.getDepTokenForTemplateGroupId(templateId, customerId);
        ABMAuthTokenFacade.validateIfDepTokenExists(tokenId, customerId);
        Row token = MDMUtil.getPersistence().get("DEPTokenDetails", tokenId).getRow("DEPTokenDetails");
        JSONObject emailDetails = new JSONObject();
        emailDetails.put("server_id", tokenId);
        emailDetails.putOpt("email_address", token.get("EMAIL_ADDRESS"));
        return emailDetails;
    }
}
