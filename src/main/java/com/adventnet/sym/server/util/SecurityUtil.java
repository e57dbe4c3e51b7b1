package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

/**
 * The server's security settings: parameters in SecurityParams (HTTPS_LOGIN_ENABLED,
 * OLDER_TLS_ENABLED, TLS_RESTART_REQUIRED ...), the HTTPS alert, and the securing of the
 * communication with remote offices.
 */
public class SecurityUtil extends com.me.devicemanagement.framework.server.util.SecurityUtil {
    public static String getSecurityParameter(String paramName) {
        return getAdvancedSecurityDetail(paramName);
    }

    public static String getSecurityParams(String paramName) {
        return getAdvancedSecurityDetail(paramName);
    }

    public static void updateSecurityParameter(String paramName, String paramValue) {
        updateAdvancedSecurityDetail(paramName, paramValue);
    }

    /** Whether technicians must sign in over HTTPS. */
    public static void secureLogin(boolean httpsLoginEnabled) {
        updateSecurityParameter("HTTPS_LOGIN_ENABLED", String.valueOf(httpsLoginEnabled));
    }

    /** Whether the older TLS versions are still accepted. */
    public static Boolean isTLSEnabled() {
        return Boolean.valueOf(getSecurityParameter("OLDER_TLS_ENABLED"));
    }

    /** Shows HTTPS_NOT_ENABLED on the console while the server is not on HTTPS. */
    public static void checkAndShowHTTPSAlerts(boolean isHTTPSEnabled) {
        if (isHTTPSEnabled) {
            MessageProvider.getInstance().hideMessage("HTTPS_NOT_ENABLED");
        } else {
            MessageProvider.getInstance().unhideMessage("HTTPS_NOT_ENABLED");
        }
    }

    /**
     * Records that the communication with the customer's remote offices is secured from this
     * time, with the last message id they shared before.
     */
    public static void updateDBForSecuringRO(Long customerId, Long startTime, Long lastCommonMsgId) throws DataAccessException, SyMException {
        DataObject dataObject = DataAccess.get("ROSecureSettings", new Criteria(Column.getColumn("ROSecureSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        Row row = dataObject.isEmpty() ? new Row("ROSecureSettings") : dataObject.getFirstRow("ROSecureSettings");
        row.set("CUSTOMER_ID", customerId);
        row.set("START_TIME", startTime);
        row.set("LAST_COMMON_MSG_ID", lastCommonMsgId);
        DBUtil.addOrUpdateRow(dataObject, row);
    }
}
