package com.me.dc.server.addons.task;

import com.me.smp.common.task.SmpNSDeployerTask;

/**
 * Tells the security add-on's managed computers of the customer (customerId) the request
 * (requestCommand) through the notification server, as SmpNSDeployerTask does.
 */
public class SecurityAddonNSTask extends SmpNSDeployerTask {
}
