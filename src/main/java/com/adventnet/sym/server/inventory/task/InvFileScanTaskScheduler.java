/*
 * Regenerates file-scan metadata for the customer tied to one scheduled task. It loads the task's
 * details by scheduler class ID and takes the customer from the TaskToCustomerRel row. It then
 * updates and regenerates the "InvFileScanRules" metadata for each managed domain of that
 * customer, and finally regenerates the customer's master metadata.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvFileScanTaskScheduler implements SchedulerExecutionInterface {
    private Logger logger = Logger.getLogger("InvFileScanLog");

    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO,"File Scan Scheduled Task was invoked");
        // "schedulerClassID" must be a String of digits; a cast or parse failure here is not among
        // the caught exceptions, so it propagates to the caller.
        Long schedulerClassID = Long.valueOf((String) taskProps.get("schedulerClassID"));
        Long customerID = null;
        try {
            DeviceMgmtTaskUtil taskUtil = DeviceMgmtTaskUtil.getInstance();
            DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
            // If the relation table or its row is absent, customerID stays null and no metadata is
            // generated.
            if (taskDetailsDO.containsTable("TaskToCustomerRel")) {
                Row taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
                if (taskToCustRelRow != null) {
                    customerID = (Long) taskToCustRelRow.get("CUSTOMER_ID");
                }
            }

            if (customerID != null) {
                List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customerID);
                // For each domain, the rules entry is added or updated before that domain's
                // metadata is generated, so generation sees the current rules.
                for (int s = 0; s < managedDomains.size(); s++) {
                    Properties managedDomainProps = (Properties) managedDomains.get(s);
                    String domainName = (String) managedDomainProps.get("DOMAIN_NETBIOS_NAME");
                    SoMApiFactoryProvider.getDcMetaDataAPI().
                    addOrUpdateMetaData("InvFileScanRules", customerID.longValue(), domainName);
                    SoMApiFactoryProvider.getDcMetaDataAPI().generateMetaData(customerID, domainName, false);
                }
                // Master metadata is generated once, after all domains are done; with no managed
                // domains, only this step runs.
                SoMApiFactoryProvider.getDcMetaDataAPI().generateMasterMetaData(customerID);
            }
        } catch (SyMException e) {
            // Metadata and data-access failures are logged at INFO and swallowed, so the scheduler
            // sees a normal return.
            logger.log(Level.INFO,"Execption Occured while updating Meta Data Param",e);
        } catch (DataAccessException e)
          {
            logger.log(Level.INFO,"Execption Occured while executing file type scan scheduler task", e);
        }
    }
}
