package com.me.mdm.api.controller.apps;

/**
 * MDM API controller that MDMControllerSupplier registers. The first commit names it in that
 * registry only and holds none of its resource methods.
 */
public class AppUpdatePolicyController {
}
