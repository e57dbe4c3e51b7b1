/*
 * Stores and reads name/value settings in the ForceSyncDetails table and builds the console status
 * text for patch database sync. The reader and the writer each look up rows whose PARAM_NAME
 * equals the given name. The reader returns null when there is no row, and the writer inserts a
 * row when none exists. getConsoleMessage takes a stored console message, or builds one from
 * stored epoch times, and then adds text based on the opt-out setting and the scheduler. Database
 * errors are logged and swallowed, so callers see null or an unchanged table rather than an
 * exception.
 */
package com.me.uems.patch_mgmt.patch_database_settings.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ForceSyncUtil {

	/**
	 * getConsoleMessage branches only on SYNC_HALTED and SYNC_INITIATED, and any other state gets
	 * an empty string when no console message is stored.
	 */
	public static final String SYNC_HALTED = "1";
	public static final String RE_SYNC = "2";
	public static final String SYNC_INITIATED = "3";
	public static final String SYNC_NORMAL = "4";

	public static final String ENABLE_FORCE_SYNC = "enable_force_sync";
	public static final String RESYNC_MSG = "RESYNC_MSG";
	public static final String CONSOLE_MSG= "CONSOLE_MSG";
	private static Logger logger = Logger.getLogger("PatchManagementLogger");

	public static final String KB_PAGE= "/regulate-patch-db-sync.html";
	public static final String FORUM_PAGE= "https://www.vendor.example/products/patch-database-sync.html";


	public static final String FORCE_SYNC_DETAILS_TABLE = "ForceSyncDetails";
	public static final String PARAM_NAME_COL = "PARAM_NAME";
	public static final String PARAM_VALUE_COL = "PARAM_VALUE";

	/**
	 * Get a value from ForceSyncDetails Table
	 *
	 * @param paramName the parameter whose value is to be read.
	 * @return the stored value, or null if there is no entry
	 */
	public static String getForceSyncDetailsParam(String paramName) {

		String value = null;
		DataObject dataObject = null;

		try{
			Criteria criteria = new Criteria(Column.getColumn(FORCE_SYNC_DETAILS_TABLE, PARAM_NAME_COL),paramName,QueryConstants.EQUAL,false);
			Persistence persistence=SyMUtil.getPersistence();
			dataObject = persistence.get(FORCE_SYNC_DETAILS_TABLE, criteria);
			if (dataObject.isEmpty()) {
				//No entry in db
				return null;
			}
			//getting the value from db
			Row row = dataObject.getFirstRow(FORCE_SYNC_DETAILS_TABLE);
			// Only the first matching row is read. A non-String PARAM_VALUE would throw here, and
			// the catch below then leaves value null.
			value = (String) row.get(PARAM_VALUE_COL);

		}catch(Exception e){
			logger.log(Level.SEVERE,"Error in getting values from "+FORCE_SYNC_DETAILS_TABLE+" Table.",e);
		}
		return value;
	}
	/**
	 * Get Console Message
	 * 
	 * @param consoleState state of console message to be displayed.
	 * @return the console Message
	 */
	public static String getConsoleMessage(String consoleState) {
		// "--" is the sentinel for no stored message. Opt-out holds only when enable_force_sync is
		// stored as "false" (any case), because the default "true" means opt-in.
		String msg =  DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams("console_message","--");
		boolean isOptOut = DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(ENABLE_FORCE_SYNC,"true").equalsIgnoreCase("false");
		//If Opt Out model and state is SYNC_INITIATED then msg is reset, so that it is built from the sync initiated time.
		if(isOptOut &&(consoleState.equals(SYNC_INITIATED))){
			msg = "--";
		}
		// A stored message only gets a link suffix. For example, "Sync stopped." with state "1"
		// becomes "Sync stopped.<a> Know why</a>.", and the block at 115 then appends the opt-in
		// or opt-out sentence.
		if(msg != null && !msg.equals("--")) {
			if (consoleState.equals(SYNC_HALTED)) {
				msg += "<a> Know why</a>.";
			} else if (consoleState.equals(SYNC_INITIATED)) {
				msg += "<a>(Read more)</a>";
			}
		}
		try {
			if(msg == null || msg.equals("--")) {
				if (consoleState.equals(SYNC_HALTED)) {
					String timeStr = getForceSyncDetailsParam("stop_time_in_server");
					// A missing stop time makes parseLong throw. The catch then returns msg as
					// "--" or null, and the append at 115 is skipped.
					Long time = Long.parseLong(timeStr);
					timeStr = Utils.getTime(time);

					msg = I18N.getMsg("dc.patch.db_sync_page.syncHalted.content",timeStr);
				} else if (consoleState.equals(SYNC_INITIATED)) {
					String timeStr = getForceSyncDetailsParam("sync_initiated_time");
					Long time = Long.parseLong(timeStr);
					timeStr = Utils.getTime(time);
					msg = I18N.getMsg("dc.patch.db_sync_page.syncReInitiated.content", timeStr);

					if (isOptOut) {
						//Replacing the msg.
						msg = I18N.getMsg("dc.patch.db_sync_page.syncInitiated.content", timeStr);
						// The next run of AutoUpdateDBScheduler is mentioned only while that
						// scheduler is enabled. The re-sync sentence after it is appended in every
						// opt-out case.
						Long nextExecTime =  ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("AutoUpdateDBScheduler");
						String timeOfSchedule = Utils.getTime(nextExecTime);
						if(!(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler")))
							msg+= " "+I18N.getMsg("dc.patch.db_sync_page.reSync.content_schedule", timeOfSchedule);
						msg+= " "+I18N.getMsg("dc.patch.db_sync_page.reSync.content");
					}
				}
				else{
					// The empty string lets the halted append below use += without producing
					// "null".
					msg = "";
				}
			}
			// This runs whether msg came from the stored message or was built above, so every
			// halted message ends with the opt-in or opt-out guidance.
			if(consoleState.equalsIgnoreCase(SYNC_HALTED)){
				if (isOptOut) {
					msg += " "+I18N.getMsg("dc.patch.db_sync_page.reSync.append.content");
				}
				else {
					msg += " "+I18N.getMsg("dc.patch.db_sync_page.stopSync.append.content");
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception in console message",e);
		}
		return msg;
	}


	/**
	 * Updating values in ForceSyncDetails Table
	 *
	 * @param paramName the parameter for which the value is to be updated.
	 * @param paramValue the new value.
	 */
	public static void updateFrcSyncDetailsParam(String paramName, String paramValue) {
		DataObject dataObject = null;
		try{
			Criteria criteria = new Criteria(Column.getColumn(FORCE_SYNC_DETAILS_TABLE, PARAM_NAME_COL),paramName,QueryConstants.EQUAL,false);
			Persistence persistence=SyMUtil.getPersistence();
			dataObject = persistence.get(FORCE_SYNC_DETAILS_TABLE, criteria);
			// This is an upsert. With no row, one is inserted with both columns; otherwise only
			// PARAM_VALUE changes.
			if (dataObject.isEmpty()) {
				// Adding a new row.
				Row forceSyncDetailsRow = new Row(FORCE_SYNC_DETAILS_TABLE);
				forceSyncDetailsRow.set(PARAM_NAME_COL, paramName);
				forceSyncDetailsRow.set(PARAM_VALUE_COL,paramValue);
				dataObject.addRow(forceSyncDetailsRow);
				persistence.update(dataObject);

			} else {
				// Updating "PARAM_VALUE" of existing row.
				Row forceSyncDetailsRow = dataObject.getFirstRow(FORCE_SYNC_DETAILS_TABLE);
				forceSyncDetailsRow.set(PARAM_VALUE_COL, paramValue);
				// Only the first matching row is updated, so any further rows with the same name
				// keep their old values.
				dataObject.updateRow(forceSyncDetailsRow);
				persistence.update(dataObject);
			}
		}catch(Exception e){
			// Failures are not rethrown, so a caller cannot tell whether the value was saved.
			logger.log(Level.SEVERE,"Error in adding/updating values to "+FORCE_SYNC_DETAILS_TABLE+" Table.",e);
		}
	}

}
