/*
 * Builds a one-time header alert for SOM_Admin or CA_Admin users saying that old agent files
 * cannot onboard devices. It shows the alert when the isOldAgentBinariesUsed SoM parameter reads
 * true and the user's ALERT_STS parameter does not. After filling the map, it sets ALERT_STS to
 * true, so later calls return an empty map. isHeaderBannerApplicable returns false on OEM-migrated
 * builds.
 */
package com.me.dcop.headerbanner.api.v1.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.server.HeaderBanner.factory.HeaderBannerServiceAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeaderBannerServiceImpl implements HeaderBannerServiceAPI {
	public static Logger logger = Logger.getLogger(HeaderBannerServiceImpl.class.getName());

	@Override
	public Map<String, Object> getProductSpecificHeaderBannerDetail(User user) throws Exception {
		Map<String, Object> messageDetails = new HashMap<>();
		try {
			if (user.isUserInRole("SOM_Admin") || user.isUserInRole("CA_Admin")) {
				String isOldAgentBinariesUsedStr = SoMUtil.getSoMParameter("isOldAgentBinariesUsed");
				// Null, empty and "EncryptionChanged" all give false. Boolean.parseBoolean is true
				// only for "true", ignoring case, so "TRUE" gives true and "yes" gives false.
				Boolean isOldAgentBinariesUsed = isOldAgentBinariesUsedStr != null
						&& !isOldAgentBinariesUsedStr.isEmpty()
								&& !isOldAgentBinariesUsedStr.equalsIgnoreCase("EncryptionChanged")
										? Boolean.parseBoolean(isOldAgentBinariesUsedStr)
												: Boolean.FALSE;
				String isAlertDisplayedStr = SyMUtil.getUserParameter(user.getUserID(), "ALERT_STS");
				// A missing or empty ALERT_STS counts as not yet shown.
				Boolean isAlertDisplayed = isAlertDisplayedStr != null && !isAlertDisplayedStr.isEmpty()
						? Boolean.valueOf(isAlertDisplayedStr)
								: Boolean.FALSE;
				if (isOldAgentBinariesUsed && !isAlertDisplayed) {
					String message = I18N.getMsg("Agent files downloaded from Endpoint Central version(s) below 11.2.2310.1 cannot be used to onboard devices. Download the latest agent files to onboard devices. <span class=\"p-l-15 anchor-text cursor-pointer\" onclick=\"$('.silent-update-container').slideUp(500);\">Close</span>",new Object []{});
					messageDetails.put("isAlertMsgRequired", true);
					messageDetails.put("alertMsgContent", message);
					messageDetails.put("isMaintenanceMessage", true);
					messageDetails.put("showCloseOption", true);
					// The alert is written after the map is filled. If this update throws, the
					// exception propagates and no map is returned.
					SyMUtil.updateUserParameter(user.getUserID(), "ALERT_STS", String.valueOf(Boolean.TRUE));
				}

			}
		
			return messageDetails;
		} catch (Exception exception) {
			// Logs the failure and rethrows the same exception, so callers see the original error.
			logger.log(Level.SEVERE, "Exception in dc core getAgentDownloadDetails: ", exception);
			throw exception;
		}
	}

	@Override
	public boolean isHeaderBannerApplicable() {
		return !SyMUtil.isOEMMigratedBuild();
	}

}
