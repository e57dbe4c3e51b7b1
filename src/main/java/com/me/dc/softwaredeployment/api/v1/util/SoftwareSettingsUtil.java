package com.me.dc.softwaredeployment.api.v1.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Software deployment settings: the account a share folder of package files is reached with.
 */
public class SoftwareSettingsUtil {

    /**
     * The userName and domainName stored for the customer's share folder: the locked share's own
     * when the share is locked and the path lies on it, else the path's; null when none is stored.
     */
    public static Map getPathProperties(Long customerId, String rootPath, boolean isLocked) throws Exception {
        String path = rootPath;
        String sharePath = SWPackageHandler.getInstance().getSharePathValue(customerId);
        if (isLocked && sharePath != null && liesOnShare(rootPath, sharePath)) {
            path = sharePath;
        }
        Criteria criteria = new Criteria(Column.getColumn("SWSharePathDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SWSharePathDetails", "SHARE_PATH"), path, QueryConstants.EQUAL, false));
        DataObject pathDO = DataAccess.get("SWSharePathDetails", criteria);
        if (pathDO.isEmpty()) {
            return null;
        }
        Row row = pathDO.getFirstRow("SWSharePathDetails");
        Map properties = new HashMap();
        properties.put("userName", row.get("USER_NAME"));
        properties.put("domainName", row.get("DOMAIN_NAME"));
        return properties;
    }

    private static boolean liesOnShare(String path, String share) {
        String p = path.toLowerCase();
        String s = share.toLowerCase();
        if (!p.startsWith(s)) {
            return false;
        }
        if (p.length() == s.length() || s.endsWith("\\") || s.endsWith("/")) {
            return true;
        }
        char next = p.charAt(s.length());
        return next == '\\' || next == '/';
    }
}
