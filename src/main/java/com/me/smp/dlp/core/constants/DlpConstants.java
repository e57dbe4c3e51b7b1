package com.me.smp.dlp.core.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Code values of the data leak prevention add-on, this build's own: data rule types
 * (DataRules.RULE_TYPE; rule ids below USER_DEFINED_LIMIT are the add-on's predefined rules),
 * action ids (LeakPrevention's action columns), policy settings (DLPPolicyDetails), the platforms
 * it manages (Computer.OS_PLATFORM: 1 Windows) and the browsers it knows (DLPBrowsers).
 */
public class DlpConstants {
    public static final Integer PRE_DEFINED_RULE_TYPE = 1;
    public static final Integer CUSTOM_RULE_TYPE = 2;
    public static final Long USER_DEFINED_LIMIT = 10000L;

    public static final Long NO_ACTION_ID = 0L;
    public static final Long ALLOW = 1L;
    public static final Long ALLOW_WITHIN_BOUNDARY_ID = 2L;
    public static final Long BLOCK_WITHIN_BOUNDARY_ID = 3L;
    public static final Long BLOCK_WITH_OVERRIDE_ID = 4L;
    public static final Long BLOCK_ID = 5L;
    public static final Long AUDIT_ONLY = 6L;

    public static final Boolean ENABLE = Boolean.TRUE;
    public static final Boolean DISABLE = Boolean.FALSE;

    public static final Integer[] DLP_SUPPORTED_PLATFORM = {1};
    public static final List<String> BROWSERS_NAME_LIST = Arrays.asList("Google Chrome", "Microsoft Edge", "Firefox");
}
