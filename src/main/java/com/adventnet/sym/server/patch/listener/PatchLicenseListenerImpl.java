/*
 * Clears the objects cached by PatchAPIFactoryProvider on every license change, so they are not
 * reused afterwards.
 */
package com.adventnet.sym.server.patch.listener;

import com.adventnet.sym.server.patch.factory.PatchAPIFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchLicenseListenerImpl implements LicenseListener{

	/**
	 * Logs under PatchAPIFactoryProvider's class name, not this class's.
	 */
	private static final Logger LOGGER = Logger.getLogger(PatchAPIFactoryProvider.class.getName());

	@Override
	public void licenseChanged(LicenseEvent licenseEvent) {
		PatchAPIFactoryProvider.resetObjects();
		LOGGER.log(Level.INFO, "Objects of PatchLicenseListenerImpl were reset");
	}
}
