package com.me.devicemanagement.framework.server.license;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * The licence in force, as read now. No licence key is installed here: it is the evaluation of the
 * product the server runs (setting product.code).
 */
public class License {

    public static License getNewLicenseObject() {
        return new License();
    }

    public String getProductCode() {
        return ApiFactoryProvider.getUtilAccessAPI().getCustomerProduct();
    }

    public String getProductName() {
        return LicenseProvider.getInstance().getProductName();
    }

    /** The licensed add-on modules by name with their properties: none (LicenseProvider licenses no module). */
    public java.util.Map<String, java.util.Properties> getModulePropertiesMap() {
        return new java.util.HashMap<String, java.util.Properties>();
    }
}
