/*
 * Scheduled task that queues a "DeviceInformation" command for one resource and then sends that
 * resource a notification of type 1. The resource ID comes from the RESOURCE_ID entry of the task
 * properties. Any exception is logged and swallowed, so the scheduler never sees the task fail.
 */
package com.me.mdm.server.device;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceLockPostProcessor implements SchedulerExecutionInterface
{
	protected static Logger logger = Logger.getLogger("MDMLogger");
	
	@Override
	public void executeTask(Properties props)
	{
		try
		{
			// The cast throws ClassCastException if RESOURCE_ID holds a non-Long value, and the
			// catch block below handles it. A missing key yields null, which is passed on
			// unchecked to the command and notification calls.
			Long resourceID = (Long) props.get("RESOURCE_ID");
			logger.log(Level.INFO, "Going to add DeviceInformation command post Remote Lock Ack for Resource {0}", new Object[]{resourceID});
			DeviceCommandRepository.getInstance().assignCommandToDevice("DeviceInformation", resourceID);
			List<Long> resourceList = new ArrayList<>();
			resourceList.add(resourceID);
			// This runs only after the command is assigned. Both calls share one try block, so a
			// failure in assignCommandToDevice skips the notification.
			NotificationHandler.getInstance().SendNotification(resourceList, 1);
		}
		catch(Exception ex)
		{
			// The exception is logged here and not rethrown.
			logger.log(Level.SEVERE, "Exception Occured during DeviceLockPostProcessor", ex);
		}
	}
}
