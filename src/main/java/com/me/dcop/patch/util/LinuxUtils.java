/*
 * Queries the patch type table for the ids of Linux patches that are not security updates.
 */
package com.me.dcop.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Linux patch helpers of the on-premises server.
 */
public class LinuxUtils {
    private static final Logger LOGGER = Logger.getLogger("PatchManagementLogger");

    /**
     * The supported Linux packages (PMPatchType of the Linux platform) whose update type is not
     * the security update (TYPE 0), by patch id.
     */
    public static List<Long> LinuxNonSecurityPackagesList() throws Exception {
        // All three conditions must hold: the Linux platform, a STATUS among the supported patch
        // types, and a TYPE other than 0.
        Criteria criteria = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN))
                .and(new Criteria(Column.getColumn("PMPatchType", "TYPE"), 0, QueryConstants.NOT_EQUAL));
        List<Long> patchIds = new ArrayList<Long>();
        // Loads the matching rows at once and collects each PATCHID in row order; no match gives
        // an empty list, not null.
        Iterator rows = DataAccess.get("PMPatchType", criteria).getRows("PMPatchType");
        while (rows.hasNext()) {
            patchIds.add((Long) ((Row) rows.next()).get("PATCHID"));
        }
        // The whole id list goes to the log at INFO level on each call.
        LOGGER.log(Level.INFO, "Linux non-security packages: {0}", patchIds);
        return patchIds;
    }
}
