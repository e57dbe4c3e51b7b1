package com.adventnet.sym.server.integration.servicenow.sgc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.DataSources;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvPropertyHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvUtil;
import com.me.dc.integration.core.handler.InvPropertyHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Endpoints.DISK_INSERT_MULTIPLE_URI;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Endpoints.FILE_SYSTEM_INSERT_MULTIPLE_URI;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Endpoints.IP_ADDRESS_INSERT_MULTIPLE_URI;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Endpoints.MEMORY_MODULE_INSERT_MULTIPLE_URI;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Endpoints.SERIAL_NUMBER_INSERT_MULTIPLE_URI;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Templates.DISKS_DB_TEMPLATE;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Templates.FILE_SYSTEMS_DB_TEMPLATE;
import static com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGConstants.Templates.MEMORY_MODULES_DB_TEMPLATE;

/**
 * Handler class for managing data synchronization with ServiceNow.
 */
public class ServiceNowSGDataSyncHandler {
	public static final Logger serviceNowLogger = Logger.getLogger("ServiceNowIntegrationLogger");
	/**
	 * Every row from the inventory queries must carry this column, since each record's common
	 * properties are looked up by it.
	 */
	public static final String COMPUTER_ID_COLUMN = "COMPUTER_ID";


	// ========================================
	// DISKS SYNCHRONIZATION METHODS
	// ========================================

	/**
	 * Performs a full synchronization of disk data from the database to ServiceNow.
	 *
	 * @param serverDetails    The server connection and authentication details
	 * @param computerList     List of computer resource IDs to process
	 * @param commonPropsArray Map containing common properties for each computer
	 * @return true if all disk data was successfully posted, false otherwise
	 */
	public static boolean disksFullSync(HashMap<String, String> serverDetails, ArrayList computerList, HashMap commonPropsArray) {
		JSONArray disks = new JSONArray();
		DataSet dataSet = null;
		boolean isPosted = true;

		// The connection is closed automatically when the block exits, including on the early
		// return after a failed batch.
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			// Get all the disk details from database for the selected computer list
			dataSet = ServiceNowSGInvDBUtil.getDisksFromDB(computerList, connection);

			// A null result means nothing is posted and the method returns true.
			if (dataSet != null) {
				JSONObject disksColumnMapping = ServiceNowInvPropertyHandler.getPropertyColumnMapping(DISKS_DB_TEMPLATE);

				while (dataSet.next()) {
					// Get resource ID from query result
					Long resourceID = getResourceId(dataSet);
					// The lookup uses equals on a Long, so commonPropsArray must be keyed by Long
					// values; Integer keys would never match.
					HashMap commonProps = (HashMap) commonPropsArray.get(resourceID);
					JSONObject diskJson = constructJSON(disksColumnMapping, commonProps, dataSet);

					disks.put(diskJson);

					// Rows go out in batches of 1000, e.g. 2,500 rows post as 1000, 1000, then 500
					// after the loop.
					if (disks.length() == 1000) {
						isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, disks, DataSources.DISK, DISK_INSERT_MULTIPLE_URI);

						// A failed batch stops the sync at once; batches already posted stay
						// posted and the remaining rows are never sent.
						if (!isPosted) {
							return false;
						}
						// The array is cleared only after the post so the same array can collect
						// the next batch.
						disks.clear();
					}
				}

				// The final partial batch decides the return value when every full batch
				// succeeded.
				if (!disks.isEmpty()) {
					isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, disks, DataSources.DISK, DISK_INSERT_MULTIPLE_URI);
				}
			}
		} catch (Exception ex) {
			// Any exception, including one thrown while posting a batch, marks the whole sync as
			// failed.
			serviceNowLogger.log(Level.SEVERE, "Exception occurred while constructing storage devices DB data", ex);
			isPosted = false;
		} finally {
			closeDataSet(dataSet);
		}

		return isPosted;
	}

	// ========================================
	// FILE SYSTEMS SYNCHRONIZATION METHODS
	// ========================================

	/**
	 * Performs a full synchronization of file system data from the database to ServiceNow.
	 *
	 * @param serverDetails    The server connection and authentication details
	 * @param computerList     List of computer resource IDs to process
	 * @param commonPropsArray Map containing common properties for each computer
	 * @return true if all file system data was successfully posted, false otherwise
	 */
	public static boolean fileSystemsFullSync(HashMap<String, String> serverDetails, ArrayList computerList, HashMap commonPropsArray) {
		JSONArray fileSystems = new JSONArray();
		DataSet dataSet = null;
		boolean isPosted = true;

		try (Connection connection = RelationalAPI.getInstance().getConnection()) {

			// Get file systems from database for the selected computers
			dataSet = ServiceNowSGInvDBUtil.getFileSystemsFromDB(computerList, connection);

			if (dataSet != null) {
				JSONObject fileSystemsColumnMapping = ServiceNowInvPropertyHandler.getPropertyColumnMapping(FILE_SYSTEMS_DB_TEMPLATE);

				while (dataSet.next()) {
					// Get resource ID from query result
					Long resourceID = getResourceId(dataSet);
					HashMap commonProps = (HashMap) commonPropsArray.get(resourceID);
					JSONObject fileSystemJson = constructJSON(fileSystemsColumnMapping, commonProps, dataSet);

					// u_name takes the volume ID when the mapping produced one, overwriting any
					// u_name from the common properties or the mapping.
					if (fileSystemJson.has("u_volume_id")) {
						fileSystemJson.put("u_name", fileSystemJson.get("u_volume_id"));
					}

					fileSystems.put(fileSystemJson);

					if (fileSystems.length() == 1000) {
						isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, fileSystems, DataSources.FILE_SYSTEM, FILE_SYSTEM_INSERT_MULTIPLE_URI);

						if (!isPosted) {
							return false;
						}
						fileSystems.clear();
					}
				}

				if (!fileSystems.isEmpty()) {
					isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, fileSystems, DataSources.FILE_SYSTEM, FILE_SYSTEM_INSERT_MULTIPLE_URI);
				}
			}
		} catch (Exception ex) {
			serviceNowLogger.log(Level.SEVERE, "Exception occurred while constructing file systems DB data", ex);
			isPosted = false;
		} finally {
			closeDataSet(dataSet);
		}

		return isPosted;
	}

	// ========================================
	// MEMORY MODULES SYNCHRONIZATION METHODS
	// ========================================

	/**
	 * Performs a full synchronization of memory module data from the database to ServiceNow.
	 *
	 * @param serverDetails    The server connection and authentication details
	 * @param computerList     List of computer resource IDs to process
	 * @param commonPropsArray Map containing common properties for each computer
	 * @return true if all memory module data was successfully posted, false otherwise
	 */
	public static boolean memoryModulesFullSync(HashMap<String, String> serverDetails, ArrayList computerList, HashMap commonPropsArray) {
		JSONArray memoryModules = new JSONArray();
		DataSet dataSet = null;
		boolean isPosted = true;

		try (Connection connection = RelationalAPI.getInstance().getConnection()) {

			// Get all the memory module details from database for the selected computer list
			dataSet = ServiceNowSGInvDBUtil.getMemoryModulesFromDB(computerList, connection);

			if (dataSet != null) {
				JSONObject memoryModulesColumnMapping = ServiceNowInvPropertyHandler.getPropertyColumnMapping(MEMORY_MODULES_DB_TEMPLATE);

				while (dataSet.next()) {
					// Get resource ID from query result
					Long resourceID = getResourceId(dataSet);
					HashMap commonProps = (HashMap) commonPropsArray.get(resourceID);
					JSONObject memoryModuleJson = constructJSON(memoryModulesColumnMapping, commonProps, dataSet);
					// Applied before the record joins the batch, so posted rows carry the
					// transformed values.
					ServiceNowInvPropertyHandler.transformMemoryModuleProperties(memoryModuleJson, true);

					memoryModules.put(memoryModuleJson);

					if (memoryModules.length() == 1000) {
						isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, memoryModules, DataSources.MEMORY_MODULE, MEMORY_MODULE_INSERT_MULTIPLE_URI);

						if (!isPosted) {
							return false;
						}
						memoryModules.clear();
					}
				}

				if (!memoryModules.isEmpty()) {
					isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, memoryModules, DataSources.MEMORY_MODULE, MEMORY_MODULE_INSERT_MULTIPLE_URI);
				}
			}
		} catch (Exception ex) {
			serviceNowLogger.log(Level.SEVERE, "Exception occurred while constructing memory modules DB data", ex);
			isPosted = false;
		} finally {
			closeDataSet(dataSet);
		}

		return isPosted;
	}

	// ========================================
	// IP ADDRESSES SYNCHRONIZATION METHODS
	// ========================================

	/**
	 * Performs a full synchronization of IP address data to ServiceNow.
	 *
	 * @param serverDetails The server connection and authentication details
	 * @param ipAddresses   JSONArray containing IP addresses to sync
	 * @return true if all IP address data was successfully posted, false otherwise
	 */
	public static boolean ipAddressesFullSync(HashMap<String, String> serverDetails, JSONArray ipAddresses) {
		try {
			// Unlike the database syncs, these records come in already built, and batching is left
			// to postDataInBatches.
			boolean isDataPosted = ServiceNowInvUtil.getInstance().postDataInBatches(serverDetails, ipAddresses, DataSources.IP_ADDRESS, IP_ADDRESS_INSERT_MULTIPLE_URI);
			if (isDataPosted) {
				// The caller's array is emptied only on success; after a failure or exception it
				// keeps every entry.
				ipAddresses.clear();
			}
			return isDataPosted;

		} catch (Exception ex) {
			serviceNowLogger.log(Level.SEVERE, "Exception occurred while posting ip addresses DB data", ex);
		}
		// Reached only when posting throws; the exception is logged and reported as a failed sync.
		return false;
	}

	public static JSONObject getIpAddressJsonFromNetwork(JSONObject networkJson, HashMap commonProps) {
		// JSONObject.get throws when a key is absent, so networkJson must hold all four keys;
		// these values replace any same-named common properties.
		String[] ipAddressProps = {"u_name", "u_mac_address", "u_ip_address", "u_netmask"};
		JSONObject ipAddressJson = new JSONObject(commonProps);
		for (String propertyName : ipAddressProps) {
			ipAddressJson.put(propertyName, networkJson.get(propertyName));
		}
		return ipAddressJson;
	}

	// ========================================
	// SERIAL NUMBERS SYNCHRONIZATION METHODS
	// ========================================

	/**
	 * Performs a full synchronization of serial number data to ServiceNow.
	 *
	 * @param serverDetails The server connection and authentication details
	 * @param serialNumbers JSONArray containing serial numbers to sync
	 * @return true if all serial number data was successfully posted, false otherwise
	 */
	public static boolean serialNumbersFullSync(HashMap<String, String> serverDetails, JSONArray serialNumbers) {
		try {
			boolean isDataPosted = ServiceNowInvUtil.getInstance().postDataInBatches(serverDetails, serialNumbers, DataSources.SERIAL_NUMBER, SERIAL_NUMBER_INSERT_MULTIPLE_URI);
			if (isDataPosted) {
				serialNumbers.clear();
			}
			return isDataPosted;
		} catch (Exception ex) {
			serviceNowLogger.log(Level.SEVERE, "Exception occurred while posting serial numbers DB data", ex);
		}
		return false;
	}

	public static JSONObject getSerialNumberJsonFromComputer(JSONObject computerJson, HashMap commonProps) {
		// Both keys must be present in computerJson, since get throws on an absent key; they
		// replace any same-named common properties.
		String[] serialNumberProps = {"u_serial_number", "u_base_board_serial_number"};
		JSONObject serialNumberJson = new JSONObject(commonProps);
		for (String propertyName : serialNumberProps) {
			serialNumberJson.put(propertyName, computerJson.get(propertyName));
		}
		return serialNumberJson;
	}

	// ========================================
	// UTILITY METHODS
	// ========================================

	private static Long getResourceId(DataSet dataSet) throws Exception {
		return dataSet.getLong(COMPUTER_ID_COLUMN);
	}

	/**
	 * Constructs a JSON object from a data set row using the provided column mapping.
	 *
	 * @param propertyColumnMapping JSON object mapping database columns to JSON properties
	 * @param commonProps           Common properties to include in all records
	 * @param dataSetRow            The data set containing the row data
	 * @return JSONObject containing the mapped data
	 */
	private static JSONObject constructJSON(JSONObject propertyColumnMapping, HashMap commonProps, DataSet dataSetRow) {
		JSONObject jsonObject = new JSONObject(commonProps);
		for (String columnName : propertyColumnMapping.keySet()) {
			// If reading a column throws, the error is logged and "" is filtered instead, so one
			// bad column does not drop the row.
			String columnValue = "";
			try {
				columnValue = dataSetRow.getString(columnName);
			} catch (Exception ex) {
				serviceNowLogger.log(Level.SEVERE, "Exception in getting value for column - {0}", columnName);
			}
			// Mapping keys are column names and values are JSON property names; a mapped value
			// overwrites a common property of the same name.
			jsonObject.put(propertyColumnMapping.getString(columnName), InvPropertyHandler.filterValue(columnValue));
		}
		return jsonObject;
	}

	/**
	 * Safely closes a DataSet, handling null values and logging any exceptions.
	 *
	 * @param dataSet The DataSet to close (can be null)
	 */
	private static void closeDataSet(DataSet dataSet) {
		// Close errors are only logged at WARNING so they never change the sync result.
		try {
			if (dataSet != null) {
				dataSet.close();
			}
		} catch (Exception ex) {
			serviceNowLogger.log(Level.WARNING, "Exception occurred while closing dataset", ex);
		}
	}
}
