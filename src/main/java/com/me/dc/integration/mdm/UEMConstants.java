package com.me.dc.integration.mdm;

/**
 * Constants of the unified endpoint management integration: the platforms managed through the
 * modern management channel, and the data types of the modern management API queue (mm-api-data).
 */
public class UEMConstants {

    public static final int MODERN_MGMT_WINDOWS = 1;
    public static final int MODERN_MGMT_MAC = 2;

    public static final int SCHEDULE_OS_UPDATE_REQUEST = 1001;
    public static final int OS_UPDATE_STATUS_REQUEST = 1002;
}
