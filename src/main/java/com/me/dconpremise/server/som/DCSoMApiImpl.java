package com.me.dconpremise.server.som;

import com.me.dc.server.factory.DCSoMApi;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Agent download details of this server: copy links must name a branch office only where
 * customers share the server (SAS); the download page gets the server's URL.
 */
public class DCSoMApiImpl implements DCSoMApi {
    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");

    public boolean isPurposeTokenBranchValidationRequired() {
        return CustomerInfoUtil.isSAS();
    }

    public void addAdditionalDownloadRequestProps(HttpServletRequest request) {
        try {
            request.setAttribute("serverURL", ApiFactoryProvider.getUtilAccessAPI().getServerURL());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding download request props", e);
        }
    }
}
