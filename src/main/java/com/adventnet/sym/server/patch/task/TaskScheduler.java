/*
 * Starts patch download and patch scan tasks on demand from a web request. Each method builds a
 * Properties bundle with an operation type, the target items and the requesting user, then passes
 * it to DCTaskExecutor.executeNow. It returns the new task id, or null when execution fails. The
 * user is taken from the session when the session marks the call as API, otherwise from the
 * authenticated login.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TaskScheduler {

	private Logger actionLogger = Logger.getLogger("PatchActionLogger");
	
	public Long scheduleDownloadNow(ArrayList patchList, String downloadAgain,String email, HttpServletRequest request) {

		Properties prop = new Properties();
		prop.put("operationType",3);
		prop.put("downloadAgain",downloadAgain );
		prop.put("patches", patchList);
		String dloadhistory = request.getParameter("dloadhistoryId");
		// A download-history id also requires a numeric dloadtaskId. Long.valueOf runs outside any
		// try here, so a missing or non-numeric value makes the whole call throw instead of
		// returning null.
		if(dloadhistory!=null &&!dloadhistory.equals("")){
			prop.put("dloadhistoryId",dloadhistory);
			String dloadTask = request.getParameter("dloadtaskId");
			prop.put("dloadtaskId",Long.valueOf(dloadTask));
		}
		if(email != null) {
			prop.put("email",email);
		}
		try {
				String userName = null;
				if(request.getSession()!=null && request.getSession().getAttribute("isAPI")!=null
						&& request.getSession().getAttribute("isAPI").equals("true")){
					userName =(String) request.getSession().getAttribute("username");
				}
				else{
					userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
				}

			// Properties rejects null values, so a null user name throws here; the catch logs it
			// and the task still runs without userName.
			prop.put("userName", userName);
			actionLogger.log(Level.INFO, "Patch Download manually initiated for :: "+patchList+"  by ::"+userName);
		} catch (Exception ex) {
			actionLogger.log(Level.SEVERE, "Exception in getting user name", ex);
		}
		DCTaskExecutor scheduler = new DCTaskExecutor();
		try {
			Long taskId = scheduler.executeNow(prop);
			return taskId;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public Long scheduleSystemScanNow(ArrayList deviceList, HttpServletRequest request) {
		try {
			String userName = null;
			Long taskID = null;
			if(request.getSession()!=null 
					&& request.getSession().getAttribute("isAPI")!=null
					&& request.getSession().getAttribute("isAPI").equals("true")){
				userName =(String) request.getSession().getAttribute("username");
			}
			else{
				userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			}
			// An empty or null list returns null after the user lookup and before any database
			// change.
			if(deviceList==null || deviceList.isEmpty())
			{
				return null;
			}
			actionLogger.log(Level.INFO, "Patch Scan Manually initiated for :: "+deviceList+"  by ::"+userName);
			// Sets the scan status rows of the listed devices to status 227, with a
			// scanning-initiated remark and cleared remark arguments, before the task exists. A
			// later failure therefore leaves those rows already updated.
			Criteria deviceCriteria = new Criteria(new Column
					("PatchClientScanStatus", "RESOURCE_ID"),deviceList.toArray(new Long[deviceList.size()]),QueryConstants.IN);

			UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");	
			updateQuery.setUpdateColumn("SCAN_STATUS_ID", 227);

			updateQuery.setUpdateColumn("REMARKS","dc.common.SCANNING_INITIATED");
			updateQuery.setUpdateColumn("REMARKS_ARGS",null);
			updateQuery.setUpdateColumn("DB_UPDATED_TIME",System.currentTimeMillis());
			updateQuery.setCriteria(deviceCriteria);
            SyMUtil.getPersistence().update(updateQuery);
            RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.FALSE);
            //Inserting in TaskDetails Table//
            Properties properties = new Properties();
			properties.put("devices", deviceList);			
			properties.put("COUNTER", deviceList.size());
			properties.put("operationType", 4);
			properties.put("isAgentInstall", false);
			// A null user name makes this put throw, so the method returns null without creating
			// the task row.
			properties.put("userName", userName);
				Long loginID=DCCoreUserHandler.getLoginIdForUser(userName) ;
				properties.put("techId",loginID);
			// The TaskDetails row is created first so its TASK_ID can be put into the properties
			// for the executor and returned to the caller.
			DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
			Row taskRow = taskDetailsDO.getRow("TaskDetails");
			taskID = (Long)taskRow.get("TASK_ID");
			properties.put("taskId", taskID);
			DCTaskExecutor taskScheduler = new DCTaskExecutor();
			taskScheduler.executeNow(properties);
			return taskID;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
