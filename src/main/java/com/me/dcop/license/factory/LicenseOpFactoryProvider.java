/*
 * Lazily builds and caches a single LicenseOpService, choosing the implementation class by server
 * role and instantiating it by reflection. Summary is tested before probe, and standalone is the
 * fallback when neither role applies. Each creation path is logged at INFO, so the log shows which
 * implementation was picked.
 */
package com.me.dcop.license.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory provider class to provide LicenseOpServiceImpl based on the DC
 * deployment (Standalone/Summary/Probe)
 */
public class LicenseOpFactoryProvider
{
	/**
	 * The private constructor leaves the class usable only through its static getter.
	 */
	private LicenseOpFactoryProvider()
	{

	}
	static final Logger LOGGER = Logger.getLogger("LicenseLogger");

	private static final String LICENSE_OP_SERVICE_STANDALONE = "com.me.dcop.license.api.v1.service.LicenseOpServiceImpl";
	private static final String LICENSE_OP_SERVICE_SUMMARY = "com.me.dcop.license.summaryserver.summary.api.v1.service.SSLicenseOpServiceImpl";
	private static final String LICENSE_OP_SERVICE_PROBE = "com.me.dcop.license.summaryserver.probe.api.v1.service.PSLicenseOpServiceImpl";
	/**
	 * This cached instance is shared by all callers. It stays null until one reflective creation
	 * succeeds.
	 */
	private static LicenseOpService licenseOpService = null;

	public static LicenseOpService getLicenseOpServiceObject()
	{
		try
		{
			// Creation happens only while the field is null. After a success, later calls skip
			// straight to the return and write no log lines.
			if (licenseOpService == null)
			{
				LOGGER.log(Level.INFO,"'licenseOpService' Object is null, Hence creating a new Object.");
				if (SyMUtil.isSummaryServer())
				{
					licenseOpService = (LicenseOpService) Class.forName(LICENSE_OP_SERVICE_SUMMARY).newInstance();
					LOGGER.log(Level.INFO,"'licenseOpService' Object is created with Summary Server Implementation.");
				}
				else if (SyMUtil.isProbeServer())
				{
					licenseOpService = (LicenseOpService) Class.forName(LICENSE_OP_SERVICE_PROBE).newInstance();
					LOGGER.log(Level.INFO,"'licenseOpService' Object is created with Probe Server Implementation.");
				}
				else
				{
					licenseOpService = (LicenseOpService) Class.forName(LICENSE_OP_SERVICE_STANDALONE).newInstance();
					LOGGER.log(Level.INFO,"'licenseOpService' Object is created with Standalone DC Implementation.");
				}
			}
		}
		catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception)
		{
			// The exception is logged and swallowed, so the caller receives null and the next call
			// retries creation.
			LOGGER.log(Level.SEVERE, "Exception in getting LicenseOpService Object", exception);
		}
		return licenseOpService;
	}
}
