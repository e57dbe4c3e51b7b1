/*
 * Processes queued inventory listener events. It parses each queue item's string payload as JSON
 * and passes it to the InvListenerHandler event method that matches the item's numeric data type.
 * A null item is logged and skipped, a null payload does nothing, and types not listed are
 * ignored. An exception from parsing or from a handler is logged together with the queue item and
 * not rethrown, so the method returns normally after a bad item.
 */
package com.adventnet.sym.server.inventory.listener;

import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;

import org.json.JSONObject;

public class InvSOMListenerProcessor extends DCQueueDataProcessor {

	Logger logger = Logger.getLogger("InventoryLog");
	private String sourceClass = "InvSOMListener";

	@Override
	public void processData(DCQueueData qData) {
		long start = System.currentTimeMillis();
		String sourceMethod = "processData";
		String queueData = null;
		try {
			if (qData == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
				return;
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " + qData.fileName);
			// The cast assumes the payload is a String. Any other type raises ClassCastException,
			// which the catch below logs.
			queueData = (String) qData.queueData;
			if (queueData != null) {
				JSONObject jsonObject = new JSONObject(queueData);
				// The type codes fall into groups by the handler they reach: 2 to 6 go to computer
				// events, 100 to domains, 200 to 202 to custom groups, 400 to 404 to users and 500
				// to software.
				switch (qData.queueDataType) {
				case 2:
					InvListenerHandler.getInstance().computersDeleted(jsonObject);
					break;
				case 4:
					InvListenerHandler.getInstance().computersNotManaged(jsonObject);
					break;
				case 3:
					InvListenerHandler.getInstance().computersManaged(jsonObject);
					break;
				case 100:
					InvListenerHandler.getInstance().domainsAdded(jsonObject);
					break;
				case 5:
					InvListenerHandler.getInstance().computerRenamed(jsonObject);
					break;
				case 6:
					InvListenerHandler.getInstance().computerAgentMoved(jsonObject);
					break;
				case 200:
					InvListenerHandler.getInstance().customGroupAdded(jsonObject);
					break;
				case 201:
					InvListenerHandler.getInstance().customGroupModified(jsonObject);
					break;
				case 202:
					InvListenerHandler.getInstance().customGroupDeleted(jsonObject);
					break;
				case 400:
					InvListenerHandler.getInstance().userAdded(jsonObject);
					break;
				case 401:
					InvListenerHandler.getInstance().userDeleted(jsonObject);
					break;
				case 402:
					InvListenerHandler.getInstance().userModified(jsonObject);
					break;
				case 403:
					InvListenerHandler.getInstance().userManagedComputerChanged(jsonObject);
					break;
				case 404:
					InvListenerHandler.getInstance().adminUserDeleted(jsonObject);
					break;		
				case 500:
					InvListenerHandler.getInstance().softwareNewlyAdded(jsonObject);
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			// The full queue item is written at debug level only, so the failing payload appears
			// in the log only when debug logging is on.
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Received DCQueue data : " + qData);
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating INVENTORY data ",
					ex);
		}
	}
}
