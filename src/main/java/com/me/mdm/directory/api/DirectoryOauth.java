/*
 * Builds an OAuth authorization URL for a directory client on a GET request and returns it in a
 * JSON body. It reads the invoker, customer, optional domain name and client type from the
 * request. It refuses a domain that is already stored with a client other than -1, picks an OAuth
 * state from the client type and the dir_integ flag, and hands all of this to the OAuth
 * implementation for the URL type.
 */
package com.me.mdm.directory.api;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.me.dmj.core.error.DmjAPIException;
import com.me.dmj.core.error.DmjCoreErr;
import com.me.dmj.core.util.DmjUtil;
import com.me.idps.core.IDPSlogger;
import com.me.idps.core.crud.DMDomainDataHandler;
import com.me.idps.core.factory.IdpsFactoryProvider;
import com.me.idps.core.oauth.OAuthStateImpl;
import com.me.idps.core.oauth.OauthState;
import com.me.idps.core.util.IdpsUtil;
import com.me.idps.mdm.oauth.OAuthMdmStateImpl;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class DirectoryOauth extends ApiRequestHandler
{
    
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException
    {
        try
        {
            JSONObject apiJson = apiRequest.toJSONObject();
            Long invokerId = APIUtil.getUserID(apiJson);
            Long customerId = APIUtil.getCustomerID(apiJson);
            String driveDomainName = (String) apiRequest.getParameterList().get("NAME".toLowerCase());
            // The client type arrives as a string under msg_header.resource_identifier; a
            // non-numeric value makes parseInt throw and ends in the generic COM0004 error.
            Integer clientType =   Integer.parseInt((String)apiJson.getJSONObject("msg_header").getJSONObject("resource_identifier").get("dirclien_id"));
            // The OAuth type is resolved from the client type in the request, before the domain
            // lookup can overwrite clientType.
            int oauthType  = IdpsFactoryProvider.getIdpsAccessAPI(clientType.intValue()).getOAuthType();
            // Both stay null and are passed to the URL generator as is.
            Long id = null;
            String resourceUniqueId = null;
            if(!IdpsUtil.isStringEmpty(driveDomainName)){
                Properties props = DMDomainDataHandler.getInstance().getDomainProps(driveDomainName, customerId, clientType);
                if(props !=null){
                    // From here clientType holds the stored value; when it is -1 the request goes
                    // on, but the later check for 3 can no longer match, so the state stays
                    // INTEGRATION.
                    clientType = (Integer)props.get("CLIENT_ID");
                    if(clientType.intValue() != -1){
                        throw new DmjAPIException(DmjCoreErr.DOMAIN_ALREADY_EXISTS);
                    }
                }
            }
            SecurityRequestWrapper securityRequestWrapper = DmjUtil.getInstance().getSecurityRequestWrapper(apiRequest.httpServletRequest);
            String remoteAddr = securityRequestWrapper.getRemoteUserIPAddr();
            String userAgent = securityRequestWrapper.getUserAgent().toString();
            OauthState oauthState = OAuthStateImpl.INTEGRATION;
            Object azureIntegVal = apiRequest.getParameterList().get("dir_integ");
            // A missing dir_integ becomes the string "null", which parses to false; for example,
            // client type 3 with no flag yields MDM_AZURE_CA.
            boolean domainIntegration = Boolean.parseBoolean(String.valueOf(azureIntegVal)); 
            // client type 3 without directory integration uses the MDM Azure CA state
            if(clientType.intValue() == 3){
                if (domainIntegration) { 
                    oauthState = OAuthStateImpl.INTEGRATION;
                } else {
                    oauthState = OAuthMdmStateImpl.MDM_AZURE_CA;
                }
            }
            String oauthURL = IdpsFactoryProvider.getOauthImpl(oauthType).getInternalOauthUrlGenerator(remoteAddr, userAgent, customerId, id, driveDomainName, resourceUniqueId, invokerId, oauthState, false,null);
            JSONObject url = new JSONObject();
            url.put("url", oauthURL);
            JSONObject response=new JSONObject();
            // The URL sits under RESPONSE, next to a status of 200.
            response.put("RESPONSE",url);
            response.put("status",200);
            
            return response;
        }  
        catch (DmjAPIException ex)
        {
            IDPSlogger.ERR.log(Level.SEVERE, "Error IdpsAPIException ", ex);
            throw new APIHTTPException(ex.getDmjApiError().getErrorCode());
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error Exception Occured in doGet /directory/oauth/:id", ex);
            throw new APIHTTPException("COM0004");
        }
    }
}
