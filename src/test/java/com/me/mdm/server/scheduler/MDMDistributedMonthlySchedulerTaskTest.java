package com.me.mdm.server.scheduler;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class MDMDistributedMonthlySchedulerTaskTest {

    private static int count(String table, Criteria criteria) throws Exception {
        return DataAccess.get(table, criteria).size(table);
    }

    @Test
    void scheduledMonthlyTaskRemovesUnusedTemplatesAndTheHistoryEachSwitchEnables() throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
        Long unused = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", customerId, "TEMPLATE_TYPE", 10).get("TEMPLATE_ID");
        Long used = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", customerId, "TEMPLATE_TYPE", 10).get("TEMPLATE_ID");
        add("EnrollmentTemplateToRequest", "ENROLLMENT_REQUEST_ID", 8801L, "TEMPLATE_ID", used);
        add("ResourceToProfileHistory", "RESOURCE_ID", 8802L, "PROFILE_ID", 3L, "COLLECTION_ID", 31L);
        add("MdCommands", "COMMAND_TYPE", "AssetScan", "COMMAND_UUID", "AssetScan");
        Long commandId = (Long) DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_TYPE"), "AssetScan", QueryConstants.EQUAL)).getFirstValue("MdCommands", "COMMAND_ID");
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 8802L, "ADDED_TIME", 1L);
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 8802L, "ADDED_TIME", 2L);
        Criteria device = new Criteria(Column.getColumn("CommandHistory", "RESOURCE_ID"), 8802L, QueryConstants.EQUAL);

        Row schedule = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "MDMDistributedMonthlyScheduler", QueryConstants.EQUAL)).getFirstRow("SchedulerClasses");
        SchedulerExecutionInterface task = (SchedulerExecutionInterface) Class.forName((String) schedule.get("CLASS_NAME")).getDeclaredConstructor().newInstance();

        task.executeTask(new Properties());
        assertEquals(0, count("EnrollmentTemplate", new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"), unused, QueryConstants.EQUAL)));
        assertEquals(1, count("EnrollmentTemplate", new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"), used, QueryConstants.EQUAL)));
        assertEquals(1, count("ResourceToProfileHistory", new Criteria(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"), 8802L, QueryConstants.EQUAL)));
        assertEquals(2, count("CommandHistory", device));

        MDMFeatureParamsHandler.updateMDMFeatureParameter("DeleteUnwantedResourceToProfileHistoryData", true);
        SyMUtil.updateSyMParameter("DeleteUnwantedCommandHistoryData", "true");
        task.executeTask(new Properties());
        assertEquals(0, count("ResourceToProfileHistory", new Criteria(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"), 8802L, QueryConstants.EQUAL)));
        assertEquals(1, count("CommandHistory", device));
        MDMFeatureParamsHandler.updateMDMFeatureParameter("DeleteUnwantedResourceToProfileHistoryData", false);
        SyMUtil.updateSyMParameter("DeleteUnwantedCommandHistoryData", "false");
    }
}
