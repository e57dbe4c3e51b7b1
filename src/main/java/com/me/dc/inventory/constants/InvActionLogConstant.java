/*
 * Integer action codes for inventory events (software uninstall and usage approval, metering, scan
 * settings, email alerts, block policies, metering and file-scan rules, licenses, editions,
 * BitLocker key access) plus one user-name string, all held as interface constants. Fields are
 * implicitly public static final, so the entries without modifiers are constants too. The codes
 * are not contiguous; gaps occur, for example between 1001 and 1100.
 */
package com.me.dc.inventory.constants;

public interface InvActionLogConstant
{
    public static final int SW_UNINSTALL_SUCCESS = 1001;
    public static final int PROHIBITED_SW_USAGE_APPROVED = 1100;
    public static final int PROHIBITED_SW_USAGE_REJECTED = 1101;
    int SW_METERING_ENABLED=1105;
    int SW_METERING_DISABLED=1106;
    int SCAN_SETTINGS_UPDATED=1107;
     int EMAIL_ALERTS_ENABLED=1108;
     int EMAIL_ALERTS_DISABLED=1109;
     int PROHIBIT_SOFTWARE_ADDED=1111;
    int PROHIBIT_AUTO_UNINSTALL_STATUS=1113;
    public static final int BLOCK_POLICY_ADDED = 1118;
    public static final int BLOCK_POLICY_REMOVED = 1119;
    public static final int BLOCK_POLICY_MODIFIED = 1120;
    public static final int METERING_RULE_REMOVED=1123;
    public static final int METERING_RULE_ENABLED=1125;
    public static final int METERING_RULE_DISABLED=1126;
    public static final int FILE_SCAN_RULE_REMOVED=1128;
    public static final int FILE_SCAN_RULE_ENABLED=1130;
    public static final int FILE_SCAN_RULE_DISABLED=1131;
    public static final int LICENSE_ADDED = 1132;
    public static final int LICENSE_MODIFIED = 1133;
    public static final int LICENSE_REMOVED = 1134;
    public static final int LICENSE_IMPORTED = 1140;  
    public static final int SW_LICENSE_EDITION_ADDED=1144;
    public static final int SW_LICENSE_EDITION_DELETED=1145;
    public static final int BIT_LOCKER_KEY_ACCESSED=1146;
    /**
     * The only non-int constant here: a fixed user name rather than an action code.
     */
    public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
    
}
