/*
 * Boxed Long view ids for the patch report views, compared against ViewConfiguration.VIEWNAME_NO.
 * The values lie outside Java's small Long cache, so a caller comparing one with another boxed
 * Long must use equals, because == compares references and can be false for equal numbers.
 */
package com.adventnet.sym.server.patch.util;

/**
 * View ids (ViewConfiguration.VIEWNAME_NO) of the patch report views served as JSON.
 */
public class DCViewConstants {

    public static final Long SYSTEM_COMPLIANCE = 9001L;
    public static final Long RO_COMPLIANCE = 9002L;
    public static final Long REBOOT_PENDING_SYSTEMS_VIEW = 9003L;
    public static final Long SYSTEM_HEALTH_REPORT = 9004L;
    public static final Long APPLICABLE_PATCHES = 9005L;
    public static final Long SUPPORTED_PATCHES = 9006L;
    public static final Long RO_PATCH_SUMMARY = 9007L;
    public static final Long MISSING_PATCH_AWAITING_APPROVAL = 9008L;
    public static final Long APD_MAPPED_SYSTEM_VIEW = 9009L;
    public static final Long APD_NOT_MAPPED_SYSTEM_VIEW = 9010L;
    public static final Long SSP_PATCH_VIEW = 9011L;
    public static final Long SSP_DEPLOYMENT_LIST = 9012L;
    public static final Long SSP_DETAILED_VIEW = 9013L;
}
