package com.me.devicemanagement.framework.server.alerts;

/**
 * What a mail alert's data class holds of its alert; the alert classes create it and keep it.
 */
public class DCEMailAlertMetaData {
}
