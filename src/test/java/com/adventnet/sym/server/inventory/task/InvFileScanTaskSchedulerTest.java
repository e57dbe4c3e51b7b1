package com.adventnet.sym.server.inventory.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class InvFileScanTaskSchedulerTest {

    @Test
    void scheduledRunAddsTheFileScanRulesToEachManagedDomain() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        WritableDataObject domainDO = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("NAME", "FILESCANWG");
        resource.set("CUSTOMER_ID", 1L);
        resource.set("RESOURCE_TYPE", 5);
        domainDO.addRow(resource);
        DataAccess.add(domainDO);
        WritableDataObject managedDO = new WritableDataObject();
        Row managed = new Row("ManagedDomain");
        managed.set("RESOURCE_ID", resource.get("RESOURCE_ID"));
        managedDO.addRow(managed);
        DataAccess.add(managedDO);

        Properties taskProps = new Properties();
        taskProps.put("schedulerClassID", String.valueOf(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("InvFileScanScheduler")));
        new InvFileScanTaskScheduler().executeTask(taskProps);

        Criteria criteria = new Criteria(Column.getColumn("DomainMetaData", "DOMAIN_NAME"), "FILESCANWG", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DomainMetaData", "META_KEY"), "InvFileScanRules", QueryConstants.EQUAL));
        assertEquals(false, DataAccess.get("DomainMetaData", criteria).isEmpty());
    }
}
