package com.me.mdm.api.controller;

/**
 * MDM API controller that MDMControllerSupplier registers; none of its resource
 * methods is part of this server.
 */
public class AppConfigurationsController {
}
