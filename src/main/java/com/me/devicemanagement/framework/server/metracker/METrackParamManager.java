package com.me.devicemanagement.framework.server.metracker;

public class METrackParamManager {
}
