package com.me.dcop.license.api.core;

import com.me.dc.common.api.utils.DCAPIException;
import java.util.Map;

/**
 * Check a deployment makes on the details of a licence file before the licence is upgraded;
 * it throws DCAPIException when the file does not suit this server.
 */
public interface LicensePluginsInterface {

    void validateLicenseDetails(Map<String, Object> licenseUpgradeDetails) throws DCAPIException;
}
