/*
 * Handles one kind of enrollment message. The template token gives the customer, and the Managed
 * Apple ID gives the domain. The directory configured for that domain gives the OAuth type, and
 * that OAuth implementation builds the sign-in URL. Any other message type, or a domain with no
 * directory sign-in, ends in an exception.
 */
package com.me.mdm.server.dep;

import com.adventnet.persistence.Row;
import com.me.idps.core.crud.DMDomainDataHandler;
import com.me.idps.core.factory.IdpsFactoryProvider;
import com.me.idps.mdm.oauth.OAuthMdmStateImpl;
import com.me.mdm.core.enrollment.AppleAccountDrivenUserEnrollmentHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Messages of devices enrolling through an administrator's enrollment template. An
 * ADUEWebViewSolicitation (account-driven user enrollment: templateToken, managedAppleId) is
 * answered with the AutherzationURL where the user signs in: the OAuth sign-in of the directory of
 * the Managed Apple ID's domain.
 */
public class AdminEnrollmentHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");

    public JSONObject processMessage(String remoteAddress, String userAgent, JSONObject msgRequest) throws Exception {
        // optString gives an empty string when MsgRequestType is absent, and an empty type fails
        // the check below.
        String requestType = msgRequest.optString("MsgRequestType");
        JSONObject message = msgRequest.getJSONObject("Message");
        // Only ADUEWebViewSolicitation is handled; Message is read before this check, so a missing
        // Message throws first.
        if (!"ADUEWebViewSolicitation".equals(requestType)) {
            throw new Exception("Unknown enrollment message " + requestType);
        }
        Row template = new AppleAccountDrivenUserEnrollmentHandler().getTemplate(message.getString("templateToken"));
        Long customerId = (Long) template.get("CUSTOMER_ID");
        String managedAppleId = message.getString("managedAppleId");
        // Takes everything after the last @; an id with no @ makes lastIndexOf return -1, so the
        // whole id is used as the domain.
        String domain = managedAppleId.substring(managedAppleId.lastIndexOf('@') + 1);
        Properties domainProps = DMDomainDataHandler.getInstance().getDomainProps(domain, customerId, null);
        // -1 means no sign-in: either the domain has no properties or its access API reports an
        // OAuth type of -1.
        int oauthType = domainProps == null ? -1 : IdpsFactoryProvider.getIdpsAccessAPI((Integer) domainProps.get("CLIENT_ID")).getOAuthType();
        if (oauthType == -1) {
            LOGGER.log(Level.INFO, "No directory to sign in {0} for customer {1}", new Object[]{managedAppleId, customerId});
            throw new Exception("No directory sign-in for the domain " + domain);
        }
        // The original message is passed along with the account-driven user enrollment state.
        String url = IdpsFactoryProvider.getOauthImpl(oauthType).getInternalOauthUrlGenerator(remoteAddress, userAgent, customerId, null, domain,
                managedAppleId, null, OAuthMdmStateImpl.ACCOUNT_DRIVEN_USER_ENROLLMENT, false, message);
        JSONObject response = new JSONObject();
        response.put("AutherzationURL", url);
        return response;
    }
}
