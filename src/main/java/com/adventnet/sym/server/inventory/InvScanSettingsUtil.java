/*
 * Rewrites the scan definition file and prunes stored hardware. It exports InvTableColumn through
 * InvDBUtil to wmi-classes.xml under the installation directory and registers that file as the
 * customer's InvScanData master repository. It then collects the CLASS_ID of rows whose TABLE_NAME
 * is InvHW and deletes InvHWComponent rows whose COMPONENT_TYPE is outside that set. A failure at
 * any step is logged and skips the remaining steps.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the agents scan: the inventory classes and their properties (InvTableColumn), written to
 * wmi-classes.xml, the master repository "InvScanData" of every customer.
 */
public class InvScanSettingsUtil {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Writes wmi-classes.xml again, names it in the customer's master meta data, and removes
     * hardware components of classes that are no longer scanned.
     */
    public static void regenerateWMIClassAndCleanUpData(Long customerId) {
        try {
            File folder = new File(SyMUtil.getInstallationDir(), DCMetaDataConstants.INV_WMI_CLASSES_PATH);
            // The folder must exist before generateXML writes into it.
            folder.mkdirs();
            DCMetaDataUtil.getInstance().generateXML(InvDBUtil.getInstance().getInvTableColumnDO(), new File(folder, "wmi-classes.xml").getPath(), "WMIClasses");
            // The path is given relative to the installation directory, as the file was placed
            // under it above.
            DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("InvScanData", DCMetaDataConstants.INV_WMI_CLASSES_PATH, "wmi-classes.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerId);
            Set<Integer> hardwareClasses = new HashSet<Integer>();
            // The InvTableColumn rows are read a second time to find the scanned hardware classes.
            for (Iterator rows = InvDBUtil.getInstance().getInvTableColumnDO().getRows("InvTableColumn"); rows.hasNext(); ) {
                Row row = (Row) rows.next();
                if ("InvHW".equals(row.get("TABLE_NAME"))) {
                    // CLASS_ID is cast to Integer and later compared with COMPONENT_TYPE.
                    hardwareClasses.add((Integer) row.get("CLASS_ID"));
                }
            }
            // When no InvHW class is listed, the delete is skipped and stored hardware is kept.
            // For example, classes {3, 7} delete components of type 5 and keep types 3 and 7.
            if (!hardwareClasses.isEmpty()) {
                InvDBUtil.delete("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_TYPE"), hardwareClasses.toArray(), QueryConstants.NOT_IN));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while regenerating the scanned classes for customer " + customerId, e);
        }
    }
}
