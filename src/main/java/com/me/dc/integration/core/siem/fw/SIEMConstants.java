/*
 * Shared keys and codes for the ELA SIEM integration. Names with the ELA_ prefix key stored
 * integration parameters, camel-case names key settings maps and server properties, and the int
 * constants hold status and validation codes.
 */
package com.me.dc.integration.core.siem.fw;

public class SIEMConstants {

    /**
     * This value names the application in sendNotification's check, in the settings-row lookup and
     * in the sendNotification call made by sendMailForELAIntegration.
     */
    public static final String LOG360 = "ELA";
    public static final String DATA_TRANSFER_INTERVAL = "ELA_dataTransferInterval";
    public static final String UPDATED_USER = "ELA_updatedUser";
    public static final String LAST_EVENT_ID = "ELA_lastEventId";
    public static final String LAST_SYNC_TIME = "ELA_lastSyncTime";
    public static final String APP_KEY = "ELA_appKey";
    public static final String LAST_MODIFIED_TIME = "ELA_lastModifiedTime";
    public static final String MAIL_RETRY = "ELA_mailRetry";
    public static final String SERVER_NAME = "serverName";
    public static final String SERVER_PORT = "serverPort";
    public static final String SERVER_PROTOCOL = "serverProtocol";
    public static final String AUTH_KEY = "authKey";
    public static final String DATA_TRANSFER_INTERVAL_PROP = "dataTransferInterval";
    public static final String LAST_MODIFIED_BY_PROP = "lastModifiedBy";
    public static final String LAST_MODIFIED_TIME_PROP = "lastModifiedTime";
    public static final String LAST_SYNC_TIME_PROP = "lastSyncTIme";
    public static final String ENABLE_ALERT = "enableAlert";
    public static final String IS_ENABLED = "isEnabled";
    public static final String ELA_DEVICE_NAME = "deviceName";
    public static final String ELA_PRODUCT_NAME = "productName";
    /**
     * The four status values run from 0 to 3, one per state.
     */
    public static final int RUNNING = 0;
    public static final int NOT_RUNNING = 1;
    public static final int APPLICATION_DISABLED = 2;
    public static final int DEVICE_DISABLED = 3;
    /**
     * Validation results: 0 for valid, 1 for invalid.
     */
    public static final int VALID_CODE = 0;
    public static final int INVALID_CODE = 1;

    public static final int ELA_ID = 15;

    /**
     * This is the tag passed as the first argument of almost every log message in the integration
     * utilities.
     */
    public static final String SIEM_INTEGRATION = "SIEM_INTEGRATION";
    public static final String SIEM_DATA_SYNC_TASK = "SIEM_DATA_SYNC_TASK";
}
