package com.me.mdm.server.factory;

/**
 * MDM helpers whose answer depends on the kind of installation.
 */
public interface MDMUtilAPI {

    /** Whether the feature is switched on for this installation's users. */
    boolean isFeatureAllowedForUser(String featureName);

    /** The name of the customer's organization. */
    String getOrgName(Long customerId);

    /** The folder of the server's own data of this name (kept out of the client data). */
    String getCustomerDataBasePath(String folderName);

    /** The address (https, host and port) devices reach the server by when they enroll. */
    String getServerURLOnTomcatPortForClientAuthSetup() throws Exception;

    /** The MDM REST classes of this kind of installation, added to MDMControllerSupplier's set. */
    java.util.Set<Class<?>> getmdmAPIJerseyControllers();

    /** Whether computers of this installation enroll in MDM through modern management. */
    boolean isModernMgmtCapable();
}
