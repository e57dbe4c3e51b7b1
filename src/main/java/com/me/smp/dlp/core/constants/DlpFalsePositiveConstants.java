package com.me.smp.dlp.core.constants;

/**
 * Code values of the data leak prevention add-on's events and false positives, this build's own:
 * event types and boundary types (ResFileAudit.EVENT_TYPE, BOUNDARY_TYPE) and how a false
 * positive was handled (OVERRIDE_TYPE of ResFPDataClassification and ResFPCorporateBoundary).
 */
public class DlpFalsePositiveConstants {
    public static final Long BLOCKED = 1L;
    public static final Long ALLOWED = 2L;

    public static final Long CB_WEB_DOMAIN_ID = 1L;
    public static final Long CB_DEVICE_ID = 2L;
    public static final Long CB_NET_PRINTER_ID = 3L;
    public static final Long CB_USB_PRINTER_ID = 4L;
    public static final Long CB_EMAIL_ID = 5L;

    public static final Integer IGNORED_ACTION = 1;
    public static final Integer APPROVED_ACTION = 2;
    public static final Integer RULE_TUNED = 3;
    public static final Integer REPORT_DCME = 4;
    public static final Integer APPROVAL_PENDING = 5;
}
