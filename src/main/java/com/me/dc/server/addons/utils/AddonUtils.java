/*
 * Lazily created singleton with JSON helpers that convert between Java lists and org.json arrays
 * and copy a JSONObject tree with every key upper-cased. The public object copy and the private
 * array copy call each other, so objects nested inside arrays also get upper-cased keys. The list
 * helpers log conversion errors. Only convertListToJSONArray rethrows; the other two return
 * whatever was collected before the failure.
 */
package com.me.dc.server.addons.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddonUtils {
	private static String className = "AddonUtils";
	private static Logger logger = Logger.getLogger(className);

	private static AddonUtils addonUtils = null;

	private AddonUtils()
	{

	}

	/**
	 * Synchronized so that two first calls at once cannot create two instances; the instance
	 * itself holds no state.
	 */
	public static synchronized AddonUtils getInstance()
	{
		if(addonUtils == null)
		{
			addonUtils = new AddonUtils();
		}
		return addonUtils;
	}

	public JSONArray convertListToJSONArray(List metaDataList) throws Exception
	{
		String methodName = "convertListToJSONArray";
		// Duplicates are removed by equals, keeping first-occurrence order, before the array is
		// built; a null list fails here, outside the try, so that failure is not logged.
		List list = (List) metaDataList.stream().distinct().collect(Collectors.toList());
		JSONArray jsonArray = null;
		try
		{
			jsonArray = new JSONArray();
			Iterator iterator = list.iterator();
			while(iterator.hasNext())
			{
				jsonArray.put(iterator.next());
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE,"Exception occurred in Class : "+className +" ::  Method : "+methodName+".  Exception is :: " + exp.getMessage());
			// Wraps the original exception so the caller gets it as the cause.
			throw new Exception(exp);
		}
		return jsonArray;
	}
	
	public List<Long> convertJsonArrayToArrayList(JSONArray jsonArray) {
		String methodName = "convertJsonArrayToArrayList";
		List<Long> arrayList = new ArrayList<>();
		try {
			for (int jsonArrayIndex = 0; jsonArrayIndex < jsonArray.length(); jsonArrayIndex++) {
				// optLong gives 0 for an element that cannot be read as a number, e.g. [5, "x", 5]
				// yields 5, 0, 5 before de-duplication.
				arrayList.add(jsonArray.optLong(jsonArrayIndex));
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE,
					"Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
		}
		// Distinct also applies to a partial list left by an exception, so the list 5, 0, 5 is
		// returned as [5, 0].
		return arrayList.stream().distinct().collect(Collectors.toList());
	}
	
	
	public JSONObject wrapUserJSONToServerJSON(JSONObject jsonObject)
			throws JSONException, Exception {
		// Copies the JSON with upper-cased keys, recursing into nested objects and arrays
		JSONObject newJSON = new JSONObject();
		Iterator<String> keyIterator = jsonObject.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			if (jsonObject.get(key) instanceof JSONObject) {
				JSONObject valueJSON = wrapUserJSONToServerJSON(
						jsonObject.getJSONObject(key));
				// Keys that differ only in case map to the same upper-cased key, and the one
				// iterated later overwrites the earlier.
				newJSON.put(key.toUpperCase(), valueJSON);
			} else if (jsonObject.get(key) instanceof JSONArray) {
				newJSON.put(key.toUpperCase(),
						wrapUserJSONToServerJSON(jsonObject
								.getJSONArray(key)));
			} else {
				// A string value under any key except APP_CONFIGURATION is tried as JSON array
				// text, e.g. "[1,2]" becomes a real array; if parsing fails, the string is copied
				// unchanged.
				if ((jsonObject.get(key) instanceof String)
						&& !(key.equalsIgnoreCase("APP_CONFIGURATION"))) {
					try {
						JSONArray array = new JSONArray(jsonObject
								.getString(key));
						newJSON.put(key.toUpperCase(),
								wrapUserJSONToServerJSON(array));
					} catch (Exception ex) {
						newJSON.put(key.toUpperCase(), jsonObject.get(key));
					}
				} else {
					newJSON.put(key.toUpperCase(), jsonObject.get(key));
				}
			}
		}
		return newJSON;
	}

	/**
	 * Copies elements in order; only nested objects get key changes, and strings inside arrays are
	 * not parsed as JSON.
	 */
	private JSONArray wrapUserJSONToServerJSON(JSONArray valueJSONArray)
			throws JSONException, Exception {
		JSONArray newvalueJSONArray = new JSONArray();
		for (int i = 0; i < valueJSONArray.length(); i++) {
			if (valueJSONArray.get(i) instanceof JSONObject) {
				JSONObject newValueJSON = wrapUserJSONToServerJSON(valueJSONArray
						.getJSONObject(i));
				newvalueJSONArray.put(newValueJSON);
			} else if (valueJSONArray.get(i) instanceof JSONArray) {
				JSONArray newValueJSONArray = wrapUserJSONToServerJSON(valueJSONArray
						.getJSONArray(i));
				newvalueJSONArray.put(newValueJSONArray);
			} else {
				newvalueJSONArray.put(valueJSONArray.get(i));
			}
		}
		return newvalueJSONArray;
	}
	
	
	// Convert JSOnArray to List

		public List<Long> convertLongJSONArrayTOList(JSONArray array) {
			List<Long> list = new ArrayList<Long>();
			try {
				for (int i = 0; i < array.length(); i++) {
					// Each element goes through toString then Long.valueOf, so numbers and numeric
					// strings like "12" are both accepted; the first bad element ends the loop and
					// the list keeps the elements before it, with duplicates kept.
					list.add(Long.valueOf(array.get(i).toString()));
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE,
						"{"
								+ this.getClass().getCanonicalName()
								+ ".convertJSONArrayTOList[JSONArray]}. Array : "
								+ array + " Error :" + ex.getMessage());
			}
			return list;
		}

}
