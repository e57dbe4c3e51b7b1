/*
 * Runs a sync of all domains on a POST request by passing the request JSON to the directory
 * facade, and answers with status 204. Only DmjAPIException is caught and turned into an API error
 * using its code.
 */
package com.me.mdm.directory.api;

import com.me.dmj.core.error.DmjAPIException;
import com.me.idps.core.IDPSlogger;
import com.me.idps.core.api.DirectoryAPIFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;

import org.json.JSONObject;

public class DomainSyncRequestHandler  extends ApiRequestHandler
{
    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException
    {
        try
        {
            DirectoryAPIFacade.getInstance().syncAllDomain(apiRequest.toJSONObject());
            JSONObject response=new JSONObject();
            // The body carries only the status, with no RESPONSE entry.
            response.put("status",204);
            return response;
        }
        catch(DmjAPIException ex){
            IDPSlogger.ERR.log(Level.SEVERE, "Error IdpsAPIException Occured in post /directory/sync", ex);
            throw new APIHTTPException(ex.getDmjApiError().getErrorCode());
        }
        
    }
    
}
