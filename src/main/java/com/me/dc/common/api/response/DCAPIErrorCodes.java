/*
 * Holds the numeric error codes the REST layer sends, as longs whose leading digits mark the area:
 * 100xxx general, 110xxx configurations, 130xxx software deployment, 140xxx CSV import, 150xxx NAT
 * settings, 160xxx server migration, 170xxx rebranding. Codes within an area count up from 1, so a
 * new code takes the next free number in its block.
 */
package com.me.dc.common.api.response;

/**
 * Error codes of the REST API, sent as "error_code" in error responses. Each area has its own
 * range; the patch area (120000) adds its codes in com.me.dc.patch.api.response.DCAPIErrorCodes.
 */
public class DCAPIErrorCodes {

    // General
    public static final long INTERNAL_ERROR = 100001L;
    /**
     * DCAPIException defaults to status 500 only for INTERNAL_ERROR, INTERNAL_SERVER_ERROR,
     * CONFIG_INTERNAL_ERROR and SW_INTERNAL_ERROR; this code and every other one default to 400
     * unless a status is passed.
     */
    public static final long INVALID_IMPL_CALL = 100002L;
    public static final long UAC_UNAUTHORIZED = 100003L;
    /**
     * DCAPIResponse uses this code for both a missing header and a missing parameter, always with
     * status 400.
     */
    public static final long INSUFFICIENT_DATA = 100004L;
    public static final long INTERNAL_SERVER_ERROR = 100005L;
    public static final long INVALID_LICENSE = 100006L;
    public static final long CONNECTION_FAILURE = 100007L;
    public static final long INVALID_DATA = 100008L;
    public static final long ACCESS_DENIED = 100009L;
    public static final long UNAUTHORIZED_ACCESS = 100010L;
    public static final long RESOURCE_NOT_IN_SCOPE = 100011L;
    public static final long NO_CONTENT = 100012L;
    public static final long INVALID_PARAMS = 100013L;
    public static final long INVALID_ENTITY = 100014L;
    public static final long RESOURCE_NOT_AVAILABLE = 100015L;
    public static final long NOT_FOUND = 100016L;
    public static final long INCORRECT_REQUEST_DATA = 100017L;
    public static final long REQUESTED_RESOURCE_NOT_AUTHORIZED = 100018L;
    public static final long INVALID_RESOURCE_ID = 100019L;
    public static final long INVALID_DATE = 100020L;
    public static final long INVALID_ARGUMENT = 100021L;
    public static final long INCOMPATIBLE_LICENSE = 100022L;
    public static final long MAIL_SERVER_NOT_CONFIGURED = 100023L;
    public static final long SCAN_CLIENTS_LIMIT_EXCEEDED = 100024L;
    public static final long INTEGRATED_APP_DISABLE_SPC = 100025L;
    public static final long TC_PRE_CHECKS_FAILED = 100026L;

    // Configurations
    public static final long CONFIG_INTERNAL_ERROR = 110001L;
    /**
     * Only the first code of this block is treated as internal, so 110001 answers 500 by default
     * while 110002 answers 400.
     */
    public static final long CONFIG_DEPLOY_POLICY_INVALID = 110002L;

    // Software deployment
    public static final long SW_INTERNAL_ERROR = 130001L;

    // Import (CSV)
    public static final long IMPORT_HEADER_MISSING = 140001L;
    /**
     * The custom column import throws this code when the upload has no csvFile part.
     */
    public static final long BLANK_CSV = 140002L;
    public static final long EMPTY_CSV_FILE = 140003L;
    public static final long IMPORT_IN_PROGRESS = 140004L;
    public static final long IMPORT_FAILED_FILE_NOT_FOUND = 140005L;

    // NAT settings
    public static final long NAT_PORT_INVALID = 150001L;
    public static final long NAT_SAVE_ERROR = 150002L;
    public static final long NAT_GET_DETAILS_ERROR = 150003L;
    public static final long NAT_HANDLER_MISMATCH = 150004L;
    public static final long NAT_HANDLER_NOT_SAFE = 150005L;
    public static final long NAT_HOSTNAME_MISMATCH = 150006L;

    // Server migration
    public static final long MIGRATION_SAVE_ERROR = 160001L;
    public static final long MIGRATION_REVERT_ERROR = 160002L;
    public static final long MIGRATION_GET_DETAILS_ERROR = 160003L;

    // Rebranding
    public static final long REBRAND_PARAM_MISSING = 170001L;
    public static final long REBRAND_APPLY_FAILED = 170002L;
    public static final long REBRAND_RESET_WEBCONSOLE_ERROR = 170003L;
    public static final long REBRAND_RESET_AGENT_ERROR = 170004L;
}
