package com.me.ems.onpremise.security.settings.tc;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.ems.framework.common.api.utils.APIException;

import javax.ws.rs.core.Response;

/**
 * Trusted communication (strict HTTPS between agents and server).
 */
public class TCHandler {
    private static TCHandler tcHandler = null;

    public static synchronized TCHandler getInstance() {
        if (tcHandler == null) {
            tcHandler = new TCHandler();
        }
        return tcHandler;
    }

    /**
     * True when trusted communication can be turned on now; its pre-check fails while an imported
     * SSL certificate waits for the server to start again.
     */
    public boolean checkIsTCUpdateSafe() throws APIException {
        if (Boolean.parseBoolean(SecurityUtil.getAdvancedSecurityDetail("IMPORT_SSL_RESTART_REQUIRED"))) {
            throw new APIException(Response.Status.PRECONDITION_FAILED, String.valueOf(DCAPIErrorCodes.TC_PRE_CHECKS_FAILED), "ems.security.tc.restart_after_ssl_import");
        }
        return true;
    }
}
