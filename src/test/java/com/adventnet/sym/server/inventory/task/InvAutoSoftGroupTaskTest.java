package com.adventnet.sym.server.inventory.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.inventory.InvDBUtil;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class InvAutoSoftGroupTaskTest {

    @Test
    void discoveredVendorLetsTheVersionsOfASoftwareShareOneGroup() throws Exception {
        InvDBUtil.getInstance().updateInvParameter("AUTO_SOFTWARE_GROUP_ENABLED", "true");
        InvDBUtil.getInstance().updateInvParameter("SW_CATALOG_SYNC_STATUS", "SUCCESS");
        Row vendor = add("InvManufacturer", new Object[][]{{"MANUFACTURER_NAME", "Zoom Video Communications"}});
        add("InvSWCatalog", new Object[][]{{"SOFTWARE_NAME", "Zoom Workplace"}, {"MANUFACTURER_ID", vendor.get("MANUFACTURER_ID")}});
        add("InvSW", new Object[][]{{"SOFTWARE_NAME", "Zoom Workplace"}, {"SOFTWARE_VERSION", "6.0"}, {"CUSTOMER_ID", 1L}});
        add("InvSW", new Object[][]{{"SOFTWARE_NAME", "Zoom Workplace"}, {"SOFTWARE_VERSION", "6.1"}, {"CUSTOMER_ID", 1L}});

        new InvVendorDiscoveryTask().executeTask(new Properties());
        new InvAutoSoftGroupTask().executeTask(new Properties());

        assertEquals("SUCCESS", InvDBUtil.getInstance().getInvParameter("AUTO_GROUP_STATUS"));
        List groups = InvDBUtil.getValues("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), "Zoom Workplace", QueryConstants.EQUAL), "GROUP_ID");
        assertNotNull(groups.get(0));
        assertEquals(groups.get(0), groups.get(1));
    }

    private static Row add(String table, Object[][] values) throws Exception {
        Row row = new Row(table);
        for (Object[] value : values) {
            row.set((String) value[0], value[1]);
        }
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        return row;
    }
}
