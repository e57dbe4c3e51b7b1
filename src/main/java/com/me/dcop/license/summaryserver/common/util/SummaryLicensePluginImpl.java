/*
 * Validates a license upgrade for a summary server and throws a DCAPIException with BAD_REQUEST at
 * the first rule broken. It checks the license version, requires the product name to be unchanged,
 * forbids an ARW component and requires a SummaryServer component. While scanning the components
 * it also reads the endpoint and mobile device counts. A second pass then requires each security
 * add-on's security-computer-count to equal endpoints plus mobile devices.
 */
package com.me.dcop.license.summaryserver.common.util;

import com.adventnet.tools.prevalent.Component;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dcop.license.api.core.LicenseOpUtil;
import com.me.dcop.license.api.core.LicensePluginsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class SummaryLicensePluginImpl implements LicensePluginsInterface
{
	static Logger logger = Logger.getLogger("LicenseLogger");
	/**
	 * The second pass tests these names with a case-sensitive contains, unlike the
	 * case-insensitive matches in the first loop.
	 */
	private static final List<String> SECURITY_ADDON_COMPONENTS = new ArrayList<>();

	static {
		SECURITY_ADDON_COMPONENTS.add("ApplicationControl");
		SECURITY_ADDON_COMPONENTS.add("BrowserSecurity");
		SECURITY_ADDON_COMPONENTS.add("BitLocker");
		SECURITY_ADDON_COMPONENTS.add("DeviceControl");
		SECURITY_ADDON_COMPONENTS.add("Vulnerability");
		SECURITY_ADDON_COMPONENTS.add("EndpointDLP");
		SECURITY_ADDON_COMPONENTS.add("Security");
	}

	@Override
	public void validateLicenseDetails(Map<String, Object> data) throws DCAPIException
	{
		int noOfEndpoints = 0;
		int noOfMobileDevices = 0;
		boolean isSummaryServer = false;
		int securityEndpointCount = 0;
		
		// The input needs a "licenseVersion" string and a "product" map holding "from", "to" and
		// "components". If any of these is absent, a NullPointerException is thrown before
		// validation.
		String licenseVersion = (String) data.get("licenseVersion");
		
		Map<String, Object> productDetails = (Map<String, Object>) data.get("product");
		Map<String, String> fromProductDetails = (Map<String, String>) productDetails.get("from");
		Map<String, String> toProductDetails = (Map<String, String>) productDetails.get("to");
		String oldProductName = fromProductDetails.get("productName");
		String newProductName = toProductDetails.get("productName");
		LicenseOpUtil util = new LicenseOpUtil();

		// Only the exact string "11" is accepted, so a value such as "11.0" is rejected.
		if(!licenseVersion.equals("11"))
		{
			logger.log(Level.SEVERE, "LicenseUpgrade Error : Invalid License version : {0}", licenseVersion);
			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE, "dc.ss.license.invalid_license_version", new String[0]);
		}
		if(util.isProductChanged(oldProductName, newProductName))
		{
			logger.log(Level.SEVERE, "LicenseUpgrade Error Message - Invalid Product Name ");
			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE, "dc.license.enter_valid_license", new String[0]);
		}
		logger.log(Level.INFO, "Summary License Product Name Check Passed.");


		List<Component> components = (List<Component>) ((Map<String, Object>) data.get("product")).get("components");
		for (Component component : components)
		{
			String componentName = component.getName();
			// The branches are exclusive for each component. ARW is rejected at once, even if
			// SummaryServer was already seen.
			if (componentName.equalsIgnoreCase("ARW"))
			{
				logger.log(Level.SEVERE, "LicenseUpgrade Error : Not a Summary Server License Contains ARW component");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE, "dc.ss.license.invalid_product_license", new String[0]);
			}
			else if (!isSummaryServer && componentName.equalsIgnoreCase("SummaryServer"))
			{
				isSummaryServer = true;
			}
			else if (componentName.equalsIgnoreCase("SOM"))
			{
				// Properties form a flat list of alternating names and values. The loop finds the
				// name, steps i onto the value and parses it, so [NumberOfComputers, 250] gives
				// 250.
				ArrayList properties = component.getProperties();
				for (int i = 0; i < properties.size(); i++)
				{
					String propName = (String) properties.get(i);
					if (propName.equalsIgnoreCase("NumberOfComputers"))
					{
						i++;
						// A non-numeric value throws NumberFormatException. A name in last
						// position makes get(i) go past the end of the list.
						noOfEndpoints = Integer.parseInt(properties.get(i).toString());
						break;
					}
				}
			}
			else if (componentName.equalsIgnoreCase("EndpointManagement"))
			{
				// Both SOM and EndpointManagement write noOfEndpoints, so whichever appears later
				// in the list sets the final count.
				ArrayList properties = component.getProperties();
				for (int i = 0; i < properties.size(); i++)
				{
					String propName = (String) properties.get(i);
					if (propName.equalsIgnoreCase("NumberOfEndpoint"))
					{
						i++;
						noOfEndpoints = Integer.parseInt(properties.get(i).toString());
						break;
					}
				}
			}
			else if (componentName.equalsIgnoreCase("MobileDevices"))
			{
				ArrayList properties = component.getProperties();
				for (int i = 0; i < properties.size(); i++)
				{
					String propName = (String) properties.get(i);
					if (propName.equalsIgnoreCase("NumberOfMobileDevices"))
					{
						i++;
						noOfMobileDevices = Integer.parseInt(properties.get(i).toString());
						break;
					}
				}
			}
		}
		if (!isSummaryServer)
		{
			logger.log(Level.SEVERE, "LicenseUpgrade Error : Not a Summary Server License");
			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE, "dc.ss.license.invalid_product_license", new String[0]);
		}

		// This separate pass runs after the counts are final, because an add-on may come before
		// SOM, EndpointManagement or MobileDevices in the list.
		for (Component component : components) {
			if(SECURITY_ADDON_COMPONENTS.contains(component.getName())) {
				ArrayList properties = component.getProperties();
				for (int i = 0; i < properties.size(); i++)
				{
					String propName = (String) properties.get(i);
					if (propName.equalsIgnoreCase("security-computer-count"))
					{
						i++;
						securityEndpointCount = Integer.parseInt(properties.get(i).toString());
						// For example, 200 endpoints plus 50 mobile devices require
						// security-computer-count 250. A value of 200 would be rejected as
						// selective security.
						if(noOfEndpoints + noOfMobileDevices != securityEndpointCount) {
							logger.log(Level.SEVERE, "LicenseUpgrade Error : Selective Endpoint Security not supported - module : {0}", component.getName());
							throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE, "Selective Endpoint Security Not Supported", new String[0]);
						}
					}
				}
			}
		}
	}
}
