package com.adventnet.sym.server.inventory.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class InvSWOSPlatformMapperTest {

    @Test
    void dailyRunMapsEachSoftwareToThePlatformsItIsInstalledOn() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (801, 1), (802, 2)");
            statement.executeUpdate("INSERT INTO InvComputer (COMPUTER_ID) VALUES (801), (802)");
            statement.executeUpdate("INSERT INTO InvSW (SOFTWARE_ID, SOFTWARE_NAME) VALUES (8801, 'Firefox'), (8802, 'Paint')");
            statement.executeUpdate("INSERT INTO InvSWInstalled (COMPUTER_ID, SOFTWARE_ID, DETECTED_TIME) VALUES (801, 8801, 1000), (802, 8801, 2000), (801, 8802, 3000)");
        }
        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "InvSWOSPlatformMapperScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), schedule.get("SCHEDULER_CLASS_ID"), QueryConstants.EQUAL);
        SchedulerProviderImpl.getInstance().start();
        for (int wait = 0; wait < 300 && DataAccess.get("Schedule_Audit", runs).isEmpty(); wait++) {
            Thread.sleep(100);
        }
        SchedulerProviderImpl.getInstance().stop();

        assertEquals(2, DataAccess.get("InvSWToOSRel", new Criteria(Column.getColumn("InvSWToOSRel", "SOFTWARE_ID"), 8801L, QueryConstants.EQUAL)).size("InvSWToOSRel"));
        assertEquals(1, DataAccess.get("InvSWToOSRel", new Criteria(Column.getColumn("InvSWToOSRel", "SOFTWARE_ID"), 8802L, QueryConstants.EQUAL)).size("InvSWToOSRel"));
    }
}
