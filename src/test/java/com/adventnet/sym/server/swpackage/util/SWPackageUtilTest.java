/*
 * Checks two ways SWPackageUtil links packages to other records. populatePackagetoSoftwarerel
 * relates a package to the inventory software sharing its SOFTWARE_NAME.
 * addOrUpdateSWPacakgeDetails, called twice for one patch, keeps a single package row while
 * relating it to each customer.
 */
package com.adventnet.sym.server.swpackage.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import org.junit.jupiter.api.Test;

class SWPackageUtilTest {

    @Test
    void packagesAreRelatedToTheInventorySoftwareOfTheirProduct() throws Exception {
        WritableDataObject data = new WritableDataObject();
        Row pkg = new Row("SWPackage");
        pkg.set("PACKAGE_ID", 8801L);
        pkg.set("PACKAGE_NAME", "Notepad++ 8.6");
        pkg.set("SOFTWARE_NAME", "Notepad++");
        data.addRow(pkg);
        Row software = new Row("InvSW");
        software.set("SOFTWARE_ID", 8802L);
        software.set("SOFTWARE_NAME", "Notepad++");
        software.set("SOFTWARE_VERSION", "8.6");
        data.addRow(software);
        // Both rows go in with one DataAccess.add, so the relation pass finds them together.
        DataAccess.add(data);

        // Expected to add a SWPackageToSoftwareRel row linking package 8801 to software 8802
        // through their shared name, Notepad++.
        SWPackageUtil.getInstance().populatePackagetoSoftwarerel();

        Criteria relation = new Criteria(Column.getColumn("SWPackageToSoftwareRel", "PACKAGE_ID"), 8801L, QueryConstants.EQUAL);
        assertEquals(8802L, DataAccess.get("SWPackageToSoftwareRel", relation).getFirstValue("SWPackageToSoftwareRel", "SOFTWARE_ID"));
    }

    @Test
    void aPatchPackageDownloadedByASecondCustomerIsRelatedToItAndKeepsItsCreator() throws Exception {
        // Patch 8810 arrives first with 5 and 1, then with 6 and 2; the assertions read the second
        // argument as the creator and the fourth as the customer. The package row keeps creator 5
        // and gains two customer relations.
        SWPackageUtil.getInstance().addOrUpdateSWPacakgeDetails(8810L, 5L, null, 1L);
        SWPackageUtil.getInstance().addOrUpdateSWPacakgeDetails(8810L, 6L, null, 2L);

        Row pkg = DataAccess.get("SWPackage", new Criteria(Column.getColumn("SWPackage", "PATCH_ID"), 8810L, QueryConstants.EQUAL)).getFirstRow("SWPackage");
        assertEquals(5L, pkg.get("CREATED_BY"));
        Criteria relation = new Criteria(Column.getColumn("SWPkgToCustomerRel", "PACKAGE_ID"), pkg.get("PACKAGE_ID"), QueryConstants.EQUAL);
        assertEquals(2, DataAccess.get("SWPkgToCustomerRel", relation).size("SWPkgToCustomerRel"));
    }
}
