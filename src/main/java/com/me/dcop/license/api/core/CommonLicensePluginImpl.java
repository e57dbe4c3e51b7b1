/*
 * Rejects a license upgrade on a standalone server when the new license's product components
 * include one named SummaryServer. On other server roles, and for licenses without that component,
 * the method returns without effect.
 */
package com.me.dcop.license.api.core;

import com.adventnet.tools.prevalent.Component;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class CommonLicensePluginImpl implements LicensePluginsInterface
{

	private static final Logger LOGGER = Logger.getLogger("LicenseLogger") ;

	@Override
	public void validateLicenseDetails(Map<String, Object> licenseUpgradeDetails) throws DCAPIException
	{

		if (SyMUtil.isStandaloneServer())
		{
			// The input must hold a "product" map, and its "components" entry is cast unchecked to
			// a list of Component. A missing list skips the check entirely.
			List<Component> newComponents = (List<Component>) ((Map<String, Object>) licenseUpgradeDetails.get("product")).get("components");
			if (newComponents != null)
			{
				for (Component component : newComponents)
				{
					// The comparison is case-sensitive, so only the exact name "SummaryServer"
					// leads to rejection.
					if (component.getName().equals("SummaryServer"))
					{
						LOGGER.log(Level.SEVERE, "Invalid License File, contains Summary Server Component");
						throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE, "dc.license.invalid_summaryserver_product_license", new String[0]);
					}
				}
			}
		}
	}
}
