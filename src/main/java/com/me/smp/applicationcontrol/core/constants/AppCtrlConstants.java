package com.me.smp.applicationcontrol.core.constants;

/**
 * Code values of the application control add-on, this build's own: a policy's flexibility
 * (ApplicationPolicyDetails.FLEXIBILITY) and the privilege group types
 * (ApplicationGroupDetails.GROUP_TYPE: 0 allowed, 1 blocked, 3 privilege for all allowed
 * applications, 4 privilege for specific applications, 5 privilege for all allowed applications
 * and their child processes, 6 child processes).
 */
public class AppCtrlConstants {
    public static final Integer LOW_FLEXIBILITY = 1;
    public static final Integer MEDIUM_FLEXIBILITY = 2;
    public static final Integer HIGH_FLEXIBILITY = 3;
    public static final Integer[] PRIVILEGE_TYPES = {3, 4, 5};
}
