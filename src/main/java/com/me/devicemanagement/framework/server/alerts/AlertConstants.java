package com.me.devicemanagement.framework.server.alerts;

/**
 * The alert types of the framework: those the server raises (com.adventnet.sym.server.alerts).
 */
public class AlertConstants extends com.adventnet.sym.server.alerts.AlertConstants {
}
