package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import org.json.JSONObject;

/**
 * Launches System Manager on one computer for an API request; the edition's implementation is
 * registered under DC_SYSTEM_MANAGER_API_CLASS.
 */
public interface SystemManagerUtilAPI {

    public JSONObject accessSystemManager(APIRequest apiRequest);
}
