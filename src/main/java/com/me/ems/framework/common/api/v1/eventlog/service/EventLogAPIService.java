/*
 * Runs the event-log query that EventLogApiUtil builds and turns each result row into an
 * EventLogAPIModel. The column values of a row go to the util's helper methods, which fill in the
 * model. The timestamp is formatted here through SyMUtil. Rows keep the order in which the query
 * returns them. Any exception is logged and replaced by one APIException, so callers get a full
 * list or no list.
 */
package com.me.ems.framework.common.api.v1.eventlog.service;

import com.adventnet.ds.query.DMDataSetWrapper;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.utils.EventLogApiUtil;
import com.me.ems.framework.common.api.v1.eventlog.model.EventLogAPIModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventLogAPIService {

	/**
	 * limit, majorModule and otherModules only shape the query, except that majorModule is also
	 * passed to the module mapping for every row.
	 */
	public List<EventLogAPIModel> getNRecentEventLogs(Integer limit,String majorModule,String otherModules) throws APIException {
		try {

			DMDataSetWrapper dmDataSetWrapper = DMDataSetWrapper
					.executeQuery(EventLogApiUtil.getInstance().getEventLogQuery(limit, majorModule, otherModules));

			List<EventLogAPIModel> eventLogModelList = new ArrayList<>();

			while (dmDataSetWrapper.next()) {

				EventLogAPIModel eventLogModel = new EventLogAPIModel();

				String subModule = (String) dmDataSetWrapper.getValue("SUB_MODULE_LABEL");
				String module = (String) dmDataSetWrapper.getValue("EVENT_MODULE_LABEL");
				// The helper fills eventLogModel in place and returns nothing, so the same model
				// object is passed to each of the following helpers.
				EventLogApiUtil.getInstance().getEventLogModule(module, subModule, majorModule, eventLogModel);

				Integer eventType = (Integer) dmDataSetWrapper.getValue("EVENT_TYPE");
				EventLogApiUtil.getInstance().getEventType(eventType, eventLogModel);

				String eventRemarks = (String) dmDataSetWrapper.getValue("EVENT_REMARKS");
				String eventRemarksArgs = (String) dmDataSetWrapper.getValue("EVENT_REMARKS_ARGS");
				EventLogApiUtil.getInstance().getEventRemarks(eventRemarks, eventRemarksArgs, eventLogModel);

				String userName = (String) dmDataSetWrapper.getValue("LOGON_USER_NAME");
				EventLogApiUtil.getInstance().getUserName(userName, eventLogModel);

				// EVENT_TIMESTAMP is read as epoch milliseconds for the Date constructor. A null
				// value fails on unboxing and ends in the catch below.
				Long eventTimeStamp = (Long) dmDataSetWrapper.getValue("EVENT_TIMESTAMP");
				eventLogModel.setEventTime(SyMUtil.getDateTimeString(new Date(eventTimeStamp)));

				eventLogModelList.add(eventLogModel);
			}

			return eventLogModelList;
		} catch (Exception exception) {
			// Failures here include a bad cast of any column. They are logged at SEVERE, and only
			// the code GENERIC0005 reaches the caller.
			LOGGER.log(Level.SEVERE, "Exception in getNRecentEventLogs", exception);
			throw new APIException("GENERIC0005");
		}
	}

	private static final Logger LOGGER = Logger.getLogger(EventLogAPIService.class.getName());

}
