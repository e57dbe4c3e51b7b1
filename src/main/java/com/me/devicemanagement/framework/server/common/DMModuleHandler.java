/*
 * Decides whether a named user module is in use: DCUserModule maps the name to MODULE_ID, and the
 * module is in use exactly when DCUserModuleExtn has a row with that id. isModuleEnabled reads
 * both tables on every call without caching. updateDMModuleStateInDB creates the name row if
 * needed, then adds or deletes the extension row to match the requested state. Errors are logged,
 * and a failed read answers false.
 */
package com.me.devicemanagement.framework.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether a user module (DCUserModule) is in use: it is when DCUserModuleExtn lists it.
 */
public class DMModuleHandler {
    private static final Logger LOGGER = Logger.getLogger(DMModuleHandler.class.getName());
    public static final String OSD_MODULE = "OSDeployer";

    private static Long getModuleId(String moduleName) throws Exception {
        return (Long) DBUtil.getValueFromDB("DCUserModule", "MODULE_NAME", moduleName, "MODULE_ID");
    }

    public static boolean isModuleEnabled(String moduleName) {
        try {
            Long moduleId = getModuleId(moduleName);
            // An unknown name answers false without querying DCUserModuleExtn.
            return moduleId != null && DBUtil.getRowFromDB("DCUserModuleExtn", "MODULE_ID", moduleId) != null;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the state of module " + moduleName, ex);
            return false;
        }
    }

    public static boolean isOSDEnabled() {
        return isModuleEnabled(OSD_MODULE);
    }

    /** Puts the module in use or out of use; a module not yet known is added when enabled. */
    public static void updateDMModuleStateInDB(String moduleName, boolean enabled) {
        try {
            Long moduleId = getModuleId(moduleName);
            if (moduleId == null) {
                // Disabling a module that has no name row is a no-op, since nothing can be in use.
                if (!enabled) {
                    return;
                }
                Row module = new Row("DCUserModule");
                module.set("MODULE_NAME", moduleName);
                DataObject dobj = new WritableDataObject();
                dobj.addRow(module);
                SyMUtil.getPersistence().add(dobj);
                // The id is read back because the database assigns it to the new name row.
                moduleId = getModuleId(moduleName);
            }
            Criteria inUse = new Criteria(Column.getColumn("DCUserModuleExtn", "MODULE_ID"), moduleId, QueryConstants.EQUAL);
            // Checking first keeps repeated calls harmless: enabling twice adds one row, and
            // disabling deletes every row with the id.
            boolean isInUse = !SyMUtil.getPersistence().get("DCUserModuleExtn", inUse).isEmpty();
            if (enabled && !isInUse) {
                Row row = new Row("DCUserModuleExtn");
                row.set("MODULE_ID", moduleId);
                DataObject dobj = new WritableDataObject();
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else if (!enabled && isInUse) {
                SyMUtil.getPersistence().delete(inUse);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the state of module " + moduleName, ex);
        }
    }
}
