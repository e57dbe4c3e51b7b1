package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trims a Patch Manager Plus install without the Remote Access Plus add-on to the patch modules:
 * the user modules (DCUserModuleExtn) and the advanced search parameters (AdvSearchParams).
 */
public class PMPServiceUtil {

    private static final Logger LOGGER = Logger.getLogger(PMPServiceUtil.class.getName());
    private static final List<String> PMP_MODULES = Arrays.asList("Patch Management", "Reports", "SOM");

    /** Takes every user module but the patch edition's out of use. */
    public static void retainOnlyPMPUserModules() {
        try {
            DataObject inUse = DataAccess.get("DCUserModuleExtn", (Criteria) null);
            Iterator rows = inUse.getRows("DCUserModuleExtn");
            while (rows.hasNext()) {
                Long moduleId = (Long) ((Row) rows.next()).get("MODULE_ID");
                String moduleName = (String) DBUtil.getValueFromDB("DCUserModule", "MODULE_ID", moduleId, "MODULE_NAME");
                if (moduleName != null && !PMP_MODULES.contains(moduleName)) {
                    DMModuleHandler.updateDMModuleStateInDB(moduleName, false);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while retaining the PMP user modules", ex);
        }
    }

    /** Hides the advanced search parameters of the modules outside the patch edition. */
    public static void hideAdvSearchParams() {
        try {
            UpdateQuery query = new UpdateQueryImpl("AdvSearchParams");
            query.setCriteria(new Criteria(Column.getColumn("AdvSearchParams", "MODULE_NAME"), PMP_MODULES.toArray(), QueryConstants.NOT_IN));
            query.setUpdateColumn("IS_VISIBLE", Boolean.FALSE);
            DataAccess.update(query);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while hiding the advanced search parameters", ex);
        }
    }
}
