/*
 * Records a patch's package-creation progress as one row keyed by PATCH_ID. It reads any existing
 * row, overwrites the creation status, download status and remarks, and saves the row back through
 * DBUtil.
 */
package com.me.dc.softwaredeployment.api.v1.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Progress of the software packages created from patches (PatchPkgCreationSummary): the
 * creation status, the download status and the remarks of the patch's package.
 */
public class SWTemplateCreationUtil {

    public static void updateCreationStatus(Long patchId, int creationStatus, int downloadStatus, String remarks) throws Exception {
        DataObject summaryDO = DataAccess.get("PatchPkgCreationSummary", new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCH_ID"), patchId, QueryConstants.EQUAL));
        // Reusing the first row found keeps one summary per patch. A new row is built only when
        // the patch has none, and every field, remarks included, is overwritten even when the new
        // value is null.
        Row row = summaryDO.isEmpty() ? new Row("PatchPkgCreationSummary") : summaryDO.getFirstRow("PatchPkgCreationSummary");
        row.set("PATCH_ID", patchId);
        row.set("CREATION_STATUS", creationStatus);
        row.set("DOWNLOAD_STATUS", downloadStatus);
        row.set("REMARKS", remarks);
        DBUtil.addOrUpdateRow(summaryDO, row);
    }
}
