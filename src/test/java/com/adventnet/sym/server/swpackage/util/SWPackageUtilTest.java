package com.adventnet.sym.server.swpackage.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
        DataAccess.add(data);

        SWPackageUtil.getInstance().populatePackagetoSoftwarerel();

        Criteria relation = new Criteria(Column.getColumn("SWPackageToSoftwareRel", "PACKAGE_ID"), 8801L, 0);
        assertEquals(8802L, DataAccess.get("SWPackageToSoftwareRel", relation).getFirstValue("SWPackageToSoftwareRel", "SOFTWARE_ID"));
    }
}
