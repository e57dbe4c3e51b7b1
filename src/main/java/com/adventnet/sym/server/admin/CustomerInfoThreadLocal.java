package com.adventnet.sym.server.admin;

/**
 * The server's CustomerInfoThreadLocal: the framework's per-thread customer context.
 */
public class CustomerInfoThreadLocal extends com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal {
}
