/*
 * Looks up implementations by key. Each key maps to a class name in conf/api-factory.properties on
 * the classpath; the class is loaded, its instance is cached, and each typed getter casts that
 * instance to its interface. The properties are read once, lazily, under a lock. Instances are
 * cached per key in a concurrent map, so later calls return the same object without reflection.
 * Lookups that fail return null and are not cached, so the next call tries again.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.api.DCSDPRequestAPI;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPI;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import com.me.devicemanagement.framework.server.evaluator.EvaluatorAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.general.DemoUtilAPI;
import com.me.devicemanagement.framework.server.general.ServerSettingsAPI;
import com.me.devicemanagement.framework.server.general.StorageAPI;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.general.ZipUtilAPI;
import com.me.devicemanagement.framework.server.integration.MDMDCIntegrationUtilAPI;
import com.me.devicemanagement.framework.server.mailmanager.MailSettingAPI;
import com.me.devicemanagement.framework.server.queue.RedisQueueAPI;
import com.me.devicemanagement.framework.server.rocksdb.RocksAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.devicemanagement.framework.server.security.CryptoAPI;
import com.me.devicemanagement.framework.server.zohoone.DCCloudZohoOneAPI;
import com.me.ems.framework.security.breachnotification.api.v1.factory.BreachNotificationService;
import com.me.ems.framework.uac.api.v1.UserAccountPolicyAPI;
import com.me.ems.onpremise.apikeymgmt.core.APIKeyValidations;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The API registry: each getter hands out one instance of the class registered under its key in
 * conf/api-factory.properties (key=class name; a class with a static getInstance() is taken from
 * it). A key whose class is missing gives null.
 */
public class ApiFactoryProvider {

    private static final Logger LOGGER = Logger.getLogger(ApiFactoryProvider.class.getName());
    private static final String FACTORY_FILE = "conf/api-factory.properties";
    /**
     * Null until the first lookup. After that it holds the loaded mapping, which is empty if the
     * file is missing or unreadable, and it is never reloaded.
     */
    private static Properties implClasses = null;
    /**
     * Holds successful instances by key. A key absent here has either not been asked for yet or
     * failed on its last lookup.
     */
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Synchronized so that concurrent first lookups read the file only once.
     */
    private static synchronized Properties getImplClasses() {
        if (implClasses == null) {
            Properties props = new Properties();
            try (InputStream in = ApiFactoryProvider.class.getClassLoader().getResourceAsStream(FACTORY_FILE)) {
                // A missing resource yields an empty mapping, so every key then resolves to null
                // with a warning.
                if (in != null) {
                    props.load(in);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot read " + FACTORY_FILE, ex);
            }
            implClasses = props;
        }
        return implClasses;
    }

    /** The class name registered under the key, or null. */
    public static String getImplClassName(String key) {
        // Reads from the cached mapping, loading it on first use; Properties keys are
        // case-sensitive.
        return getImplClasses().getProperty(key);
    }

    /**
     * The cache is checked first, without a lock. On a miss, the registered name is trimmed,
     * loaded with Class.forName and instantiated.
     */
    public static Object getImplClassInstance(String key) {
        Object instance = INSTANCES.get(key);
        if (instance != null) {
            return instance;
        }
        String className = getImplClassName(key);
        if (className == null) {
            // Logged on every call for an unregistered key, since nothing is cached for it.
            LOGGER.log(Level.WARNING, "No class registered for {0}", key);
            return null;
        }
        try {
            Class<?> implClass = Class.forName(className.trim());
            try {
                // A public static no-argument getInstance is preferred, so a singleton class hands
                // out its own instance. A getInstance that is not static fails on the null target,
                // and the lookup returns null.
                instance = implClass.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException ex) {
                // Without getInstance, the class needs an accessible no-argument constructor;
                // otherwise the exception is logged and null is returned.
                instance = implClass.getDeclaredConstructor().newInstance();
            }
            // If getInstance returns null, this put throws, because the map accepts no null
            // values; null is then returned and nothing is cached.
            INSTANCES.put(key, instance);
        } catch (Throwable ex) {
            LOGGER.log(Level.WARNING, "Cannot create " + className + " for " + key, ex);
        }
        return instance;
    }

    /**
     * Here and in the getters below, a null lookup passes through as null. A registered class of
     * the wrong type throws ClassCastException at the cast, which lies outside the lookup's catch.
     */
    public static FileAccessAPI getFileAccessAPI() {
        return (FileAccessAPI) getImplClassInstance("DM_FILE_ACCESS_API_CLASS");
    }

    /** The API-key check: the integration one (help-desk keys) when true, else the plain one. */
    public static APIKeyValidations getApiKeyValidations(boolean isIntegration) {
        // Two separate keys, so the integration validator and the plain validator can be
        // registered as different classes.
        return (APIKeyValidations) getImplClassInstance(isIntegration ? "DM_INTEGRATION_API_KEY_VALIDATIONS_CLASS" : "DM_API_KEY_VALIDATIONS_CLASS");
    }

    /** The API keys of a login by scope group (APIKeyDetails): the help desk's (true) and users' (false) are kept alike. */
    public static com.me.dconpremise.server.apikeymgmt.FetchOrAddAndFetchSDPAPICredentials getFetchOrAddAndFetchAPICredentials(boolean isSDP) {
        // Bypasses the registry: it returns a new object on every call, never null, whatever the
        // flag.
        return new com.me.dconpremise.server.apikeymgmt.FetchOrAddAndFetchSDPAPICredentials();
    }

    public static com.me.ems.framework.uac.aduserprovision.ADUserProvisionAPI getAdUserProvisioningAPI() {
        return (com.me.ems.framework.uac.aduserprovision.ADUserProvisionAPI) getImplClassInstance("DM_AD_USER_PROVISIONING_API_CLASS");
    }

    public static DCSDPRequestAPI getDCSDPRequestAPI() {
        return (DCSDPRequestAPI) getImplClassInstance("DM_DCSDP_REQUEST_API_CLASS");
    }

    public static SchedulerProviderInterface getSchedulerAPI() {
        return (SchedulerProviderInterface) getImplClassInstance("DM_SCHEDULER_API_CLASS");
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return (AuthUtilAccessAPI) getImplClassInstance("DM_AUTH_UTIL_ACCESS_API_CLASS");
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return (CacheAccessAPI) getImplClassInstance("DM_CACHE_ACCESS_API_CLASS");
    }

    public static UtilAccessAPI getUtilAccessAPI() {
        return (UtilAccessAPI) getImplClassInstance("DM_UTIL_ACCESS_API_CLASS");
    }

    public static MailSettingAPI getMailSettingAPI() {
        return (MailSettingAPI) getImplClassInstance("DM_MAIL_SETTING_API_CLASS");
    }

    public static DemoUtilAPI getDemoUtilAPI() {
        return (DemoUtilAPI) getImplClassInstance("DM_DEMO_UTIL_API_CLASS");
    }

    public static EvaluatorAPI getEvaluatorAPI() {
        // Registered under DM_EVALUATOR_API_CLASS. Callers of the trial click count get null when
        // no class is registered.
        return (EvaluatorAPI) getImplClassInstance("DM_EVALUATOR_API_CLASS");
    }

    /** Null on an on-premise server, where no class is registered. */
    public static DCCloudZohoOneAPI getDCCloudZohoOneAPI() {
        return (DCCloudZohoOneAPI) getImplClassInstance("DM_DCCLOUD_ZOHOONE_API_CLASS");
    }

    public static MDMDCIntegrationUtilAPI getMDMDCIntegrationUtilAPI() {
        return (MDMDCIntegrationUtilAPI) getImplClassInstance("DM_MDM_DC_INTEGRATION_UTIL_API_CLASS");
    }

    public static RocksAPI getRocksAPI() {
        return (RocksAPI) getImplClassInstance("DM_ROCKS_API_CLASS");
    }

    public static RedisQueueAPI getRedisQueueAPI() {
        return (RedisQueueAPI) getImplClassInstance("DM_REDIS_QUEUE_API_CLASS");
    }

    public static ServerSettingsAPI getServerSettingsAPI() {
        return (ServerSettingsAPI) getImplClassInstance("DM_SERVER_SETTINGS_API_CLASS");
    }

    public static StorageAPI getStorageAPI() {
        return (StorageAPI) getImplClassInstance("DM_STORAGE_API_CLASS");
    }

    public static com.me.devicemanagement.framework.server.license.SecurityAddonLicenseAPI getSecurityAddonLicenseAPI() {
        return (com.me.devicemanagement.framework.server.license.SecurityAddonLicenseAPI) getImplClassInstance("DM_SECURITY_ADDON_LICENSE_API_CLASS");
    }

    public static CryptoAPI getCryptoAPI() {
        return (CryptoAPI) getImplClassInstance("DM_CRYPTO_API_CLASS");
    }

    public static AnalyticsPlusDeletionHandlingAPI getAnalyticsPlusDeletionHandlingAPI() {
        return (AnalyticsPlusDeletionHandlingAPI) getImplClassInstance("DM_ANALYTICSPLUS_DELETION_HANDLING_API_CLASS");
    }

    public static ZipUtilAPI getZipUtilAPI() {
        return (ZipUtilAPI) getImplClassInstance("DM_ZIP_UTIL_API_CLASS");
    }

    public static BreachNotificationService getBreachNotificationService() {
        return (BreachNotificationService) getImplClassInstance("DM_BREACH_NOTIFICATION_SERVICE_CLASS");
    }

    public static UserAccountPolicyAPI getUserAccountPolicyUtil() {
        return (UserAccountPolicyAPI) getImplClassInstance("DM_USER_ACCOUNT_POLICY_UTIL_CLASS");
    }

    /** The console users' handler (last sign-ins ...). */
    public static com.me.devicemanagement.framework.server.authentication.DMUserHandler getDCUserHandler() {
        return (com.me.devicemanagement.framework.server.authentication.DMUserHandler) getImplClassInstance("DM_DC_USER_HANDLER_CLASS");
    }

    public static com.me.devicemanagement.framework.server.api.PatchDBAPI getPatchDBAPI() {
        return (com.me.devicemanagement.framework.server.api.PatchDBAPI) getImplClassInstance("DM_PATCH_DB_API_CLASS");
    }

    public static com.me.devicemanagement.framework.server.search.AdvSearchProductSpecificHandler getSearchProductSpecificHandler() {
        return (com.me.devicemanagement.framework.server.search.AdvSearchProductSpecificHandler) getImplClassInstance("DM_SEARCH_PRODUCT_SPECIFIC_HANDLER_CLASS");
    }

    /**
     * Adding a service follows the same pattern: a new key in conf/api-factory.properties and a
     * getter that casts the looked-up instance to its interface.
     */
    public static com.me.devicemanagement.framework.server.api.CommonUpdatesAPI getCommonUpdatesAPI() {
        return (com.me.devicemanagement.framework.server.api.CommonUpdatesAPI) getImplClassInstance("DM_COMMON_UPDATES_API_CLASS");
    }
}
