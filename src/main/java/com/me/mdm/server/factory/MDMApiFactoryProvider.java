/*
 * Each getter looks up the implementation registered under its key and casts it to the matching
 * interface, so callers depend only on the interfaces while the kind of installation chooses the
 * class.
 */
package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * The MDM part of the API registry: each getter hands out the implementation registered under its
 * key (conf/api-factory.properties).
 */
public class MDMApiFactoryProvider extends ApiFactoryProvider {

    public static MDMUtilAPI getMDMUtilAPI() {
        // The cast fails with a ClassCastException if the class registered under the key does not
        // implement the interface.
        return (MDMUtilAPI) getImplClassInstance("MDM_UTIL_API_CLASS");
    }

    public static SecureKeyProviderAPI getSecureKeyProviderAPI() {
        return (SecureKeyProviderAPI) getImplClassInstance("MDM_SECURE_KEY_PROVIDER_API_CLASS");
    }

    public static MDMQueueAPI getMdmQueueImpl() {
        return (MDMQueueAPI) getImplClassInstance("MDM_QUEUE_API_CLASS");
    }

    public static IosScepEnrollmentAPI getIosScepEnrollmentAPI() {
        return (IosScepEnrollmentAPI) getImplClassInstance("MDM_IOS_SCEP_ENROLLMENT_API_CLASS");
    }

    public static MDMModernMgmtAPI getMDMModernMgmtAPI() {
        return (MDMModernMgmtAPI) getImplClassInstance("MDM_MODERN_MGMT_API_CLASS");
    }
}
