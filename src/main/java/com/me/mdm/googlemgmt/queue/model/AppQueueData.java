package com.me.mdm.googlemgmt.queue.model;

/**
 * The queue data of an app command (InstallApplication, RemoveApplication, app configurations);
 * the handlers read it back as BaseQueueData, so it carries no other field.
 */
public class AppQueueData extends BaseQueueData {
}
