package com.me.devicemanagement.framework.server.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class ReportBiDeletedDataInsertWorkerTest {

    @Test
    void aDeletedComputerIsRecordedForTheSyncedComputersTable() throws Exception {
        Properties props = new Properties();
        props.put("tableName", "ManagedComputer");
        props.put("pkColumnName", "RESOURCE_ID");
        props.put("pkValue", new Object[]{"5*7", "5*9"});
        new ReportBiDeletedDataInsertWorker().executeTask(props);

        DataObject recorded = DataAccess.get("ReportBIDeletedData", new Criteria(Column.getColumn("ReportBIDeletedData", "TABLE_NAME"), "ManagedComputer", QueryConstants.EQUAL));
        List<String> deleted = new ArrayList<>();
        for (Iterator<Row> rows = recorded.getRows("ReportBIDeletedData"); rows.hasNext(); ) {
            Row row = rows.next();
            assertEquals("Computers", row.get("ANALYTICS_TABLE_NAME"));
            deleted.add((String) row.get("DELETED_PK_ID"));
        }
        assertEquals(List.of("5*7", "5*9"), deleted);
    }
}
