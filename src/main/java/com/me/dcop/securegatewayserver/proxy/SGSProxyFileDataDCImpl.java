/*
 * Builds the text of the gateway proxy file by nesting a fixed series of SGSProxyFileData objects,
 * each constructed around the previous one, with SGSProxyFilePrimaryData at the centre. Further
 * wrappers are then created by reflection from class names returned for "MDM_SGS_DYNAMIC_MODULES"
 * and stacked on top. Only the outermost object is asked for its data, so the call passes inward
 * through every wrapper. Each wrapper decides for itself what it adds to the result.
 */
package com.me.dcop.securegatewayserver.proxy;

import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileBSPAddOnData;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileBitLockerAddOn;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDataAdminApps;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDataApplicationControlAddOn;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDataDS;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDataEndpointDlpAddon;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDataOSDAddOn;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDataTrayIcon;
import com.me.dcop.securegatewayserver.proxy.dynamicmodules.SGSProxyFileDeviceControllerData;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileDataDefaultImpl;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFilePrimaryData;

import java.lang.reflect.Constructor;

public class SGSProxyFileDataDCImpl extends SGSProxyFileDataDefaultImpl {
	@Override
	public String getProxyFileData() throws Exception {

		// This object is the innermost link, and every later wrapper reaches it through its inner
		// reference.
		SGSProxyFilePrimaryData sgsProxyFilePrimaryData = new SGSProxyFilePrimaryData();
		SGSProxyFileData sgsProxyFileData = sgsProxyFilePrimaryData;
		// Each constructor receives the object built on the line before it, so the order of these
		// lines fixes the nesting. Moving a line changes which module sits inside which.
		SGSProxyFileDataOSDAddOn SGSProxyFileDataOSDAddOn = new SGSProxyFileDataOSDAddOn(sgsProxyFileData);

		SGSProxyFileDataApplicationControlAddOn SGSProxyFileDataApplicationControlAddOnAddOn = new SGSProxyFileDataApplicationControlAddOn(
				SGSProxyFileDataOSDAddOn);

		SGSProxyFileBSPAddOnData SGSProxyFileBSPAddOn = new SGSProxyFileBSPAddOnData(SGSProxyFileDataApplicationControlAddOnAddOn);

		SGSProxyFileDeviceControllerData SGSProxyFileDeviceControllerData = new SGSProxyFileDeviceControllerData(SGSProxyFileBSPAddOn);

		SGSProxyFileBitLockerAddOn SGSProxyFileBitLockerAddOn = new SGSProxyFileBitLockerAddOn(SGSProxyFileDeviceControllerData);

		SGSProxyFileDataDS SGSProxyFileDataDeviceSecurity = new SGSProxyFileDataDS(SGSProxyFileBitLockerAddOn);
		SGSProxyFileDataAdminApps sgsProxyFileDataAdminApps = new SGSProxyFileDataAdminApps(SGSProxyFileDataDeviceSecurity);
		SGSProxyFileDataTrayIcon sgsProxyFileDataTrayIcon = new SGSProxyFileDataTrayIcon(sgsProxyFileDataAdminApps);
		SGSProxyFileDataEndpointDlpAddon sgsProxyFileDataEndpointDlpAddon = new SGSProxyFileDataEndpointDlpAddon(sgsProxyFileDataTrayIcon);

		// finally process dynamic modules
		final String[] dependentModule = ProductClassLoader.getMultiImplProductClass("MDM_SGS_DYNAMIC_MODULES");
		// A null or empty list skips reflection, and the fixed chain ending at the endpoint DLP
		// wrapper is used as it is.
		if (dependentModule != null && dependentModule.length > 0) {
			SGSProxyFileData dependencyModule = sgsProxyFileDataEndpointDlpAddon;
			for (final String module : dependentModule) {
				// A missing class, or one with no public constructor taking a single
				// SGSProxyFileData, throws out of this method through its throws clause.
				final Class dependentClass = Class.forName(module);
				final Constructor constructor = dependentClass.getConstructor(new Class[] { SGSProxyFileData.class });
				// Each loaded module wraps the one before it, so the last name listed becomes the
				// outermost. For example, names [A, B] give B(A(endpointDlp)).
				dependencyModule = (SGSProxyFileData) constructor.newInstance(new Object[] { dependencyModule });
			}
			// Only the outermost module is called, and toString turns the text built through the
			// whole chain into a String.
			return dependencyModule.getProxyFileData().toString();
		}
		return sgsProxyFileDataEndpointDlpAddon.getProxyFileData().toString();
	}
}
