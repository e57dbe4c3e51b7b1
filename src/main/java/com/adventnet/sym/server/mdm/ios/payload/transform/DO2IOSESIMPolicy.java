/*
 * Builds an iOS eSIM restrictions payload from a policy data object, and finds the eSIM server URL
 * in a list of configuration data objects. Both methods log and swallow exceptions, returning
 * whatever they had built so far.
 */
package com.adventnet.sym.server.mdm.ios.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.ios.payload.IOSPayload;
import com.adventnet.sym.server.mdm.ios.payload.RestrictionsPayload;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2IOSESIMPolicy implements DO2Payload {

	public static Logger logger = Logger.getLogger("MDMConfigLogger");

	@Override
	public IOSPayload[] createPayload(DataObject dataObject) {
		// The array always has length one, and its element stays null when no policy row exists or
		// reading fails.
		RestrictionsPayload [] payloadArray = new RestrictionsPayload[1];
		try {
			Iterator itr = dataObject.getRows("IOSESIMPolicy");

			if (itr.hasNext()) {
				Row esimRow = (Row)(itr.next());

				// Unboxing throws if the column is null, so the catch leaves the element null.
				boolean isAllowEsimModification = (Boolean)esimRow.get("ALLOW_ESIM_MODIFICATION");

				payloadArray[0] = new RestrictionsPayload(1, "MDM", "com.mdm.esim.restrictions", "eSIM Restriction Policy");
				payloadArray[0].setAllowEsimModification(isAllowEsimModification);
			}

		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in creating eSim restiction payload", e);
		}

		return payloadArray;
	}

	public String getESimServerUrlFromDOList(List ConfigDOList) {
		// Returned as is when no configuration matches or an exception occurs, so callers then get
		// only the scheme prefix.
		String serverURL = "https://";

		try {
			for (int i=0; i<ConfigDOList.size(); i++) {               
				DataObject DO = (DataObject) ConfigDOList.get(i);

				Integer configId = (Integer) DO.getFirstValue("ConfigData", "CONFIG_ID");

				// 531 identifies the iOS eSIM server configuration
				if (configId.intValue() == 531) {
					Row policyRow = DO.getRow("IOSESIMServerDetails");

					serverURL = (String)policyRow.get("ESIM_SERVER_URL");
					// Only the first matching configuration is used.
					break;
				}
			}

		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getting eSIM server URL from DO List", e);
		}

		return serverURL;
	}

}
