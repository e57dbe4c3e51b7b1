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
}
