package com.me.dconpremise.security.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.util.logging.Logger;

/**
 * Security of the on-premise server: client certificate authentication of the agents (web
 * setting enable.client.cert.auth) and the distribution servers behind a proxy.
 */
public class SecurityUtil {
    private static Logger logger = Logger.getLogger("SecurityLogger");
    public static final String CLIENT_CERT_AUTH = "enable.client.cert.auth";

    /** The distribution servers (remote offices with one) that reach the server through a proxy. */
    public static int getCountOfProxyConfiguredDS() throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_DS"), Boolean.TRUE, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("BranchOfficeDetails", "IS_PROXY_DEFINED"), Boolean.TRUE, QueryConstants.EQUAL));
        return DataAccess.get("BranchOfficeDetails", criteria).size("BranchOfficeDetails");
    }

    /** Takes effect when the server starts again. */
    public static void enableClientCertificateAuthentication(boolean enable) throws Exception {
        WebServerUtil.addOrUpdateWebServerProps(CLIENT_CERT_AUTH, Boolean.toString(enable));
        logger.info("Client certificate authentication set to " + enable);
    }
}
