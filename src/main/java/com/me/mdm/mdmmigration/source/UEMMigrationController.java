package com.me.mdm.mdmmigration.source;

/**
 * MDM API controller that MDMControllerSupplier registers; none of its resource
 * methods is part of this server.
 */
public class UEMMigrationController {
}
