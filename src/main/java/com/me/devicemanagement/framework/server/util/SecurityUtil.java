/*
 * Reads and writes name/value rows of the SecurityParams table through SyMUtil's persistence
 * handle, derives two yes/no flags from them, and reduces a request URI to a canonical path. The
 * read and the upsert use the same lookup by PARAM_NAME. Failures are logged and swallowed, so a
 * failed read looks the same to callers as a missing row (null), and a failed write is not
 * reported. getNormalizedRequestURI works on the request alone and touches no stored state.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * The server's security parameters (SecurityParams: trusted communication, stored certificates)
 * and the normalised form of a request's URI.
 */
public class SecurityUtil {
    private static final Logger LOGGER = Logger.getLogger(SecurityUtil.class.getName());
    /** Security parameter holding "1" when agents must talk to the server over trusted HTTPS. */
    public static final String TRUSTED_COMMUNICATION = "SC_VALUE";

    /**
     * Answers PARAM_VALUE of the first row whose PARAM_NAME matches, and null when there is no
     * such row or when the query throws.
     */
    public static String getAdvancedSecurityDetail(String paramName) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("SecurityParams", new Criteria(Column.getColumn("SecurityParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("SecurityParams").get("PARAM_VALUE");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading security parameter " + paramName, ex);
            return null;
        }
    }

    /**
     * Upsert: a missing name gets a new row with both columns, while an existing name has only
     * PARAM_VALUE replaced, on its first row.
     */
    public static void updateAdvancedSecurityDetail(String paramName, String paramValue) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("SecurityParams", new Criteria(Column.getColumn("SecurityParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (dobj.isEmpty()) {
                Row row = new Row("SecurityParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj = new WritableDataObject();
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow("SecurityParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating security parameter " + paramName, ex);
        }
    }

    /** Whether the emergency fixes are applied automatically (EMM): the security parameter enableEMM. */
    public static boolean enableEMM() {
        // parseBoolean accepts only "true" in any case, so a missing parameter (null) or "yes"
        // gives false.
        return Boolean.parseBoolean(getAdvancedSecurityDetail("enableEMM"));
    }

    public static boolean getTrustedCommunicationStatus() {
        // Only the exact text "1" counts; null, "true" or " 1" give false.
        return "1".equals(getAdvancedSecurityDetail(TRUSTED_COMMUNICATION));
    }

    /**
     * The request's URI without the context path, path parameters (";..."), repeated slashes or
     * dot segments, e.g. "/ctx//agent/./status;x=1" gives "/agent/status".
     */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        String uri = request.getRequestURI();
        if (uri == null) {
            return null;
        }
        // Path parameters are removed first so that dot segments carrying them are still seen by
        // normalize, e.g. "/a/..;x=1/b" becomes "/a/../b" and then "/b". Collapsing the slashes
        // keeps a leading "//agent" from being read by URI.create as a host name.
        uri = uri.replaceAll(";[^/]*", "").replaceAll("/{2,}", "/");
        // URI.create throws IllegalArgumentException for text that is not valid URI syntax, and
        // that exception reaches the caller.
        uri = URI.create(uri).normalize().getPath();
        String contextPath = request.getContextPath();
        if (contextPath != null && !contextPath.isEmpty() && uri.startsWith(contextPath)) {
            uri = uri.substring(contextPath.length());
        }
        return uri;
    }
}
