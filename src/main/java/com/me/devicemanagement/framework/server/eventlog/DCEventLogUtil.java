package com.me.devicemanagement.framework.server.eventlog;

public class DCEventLogUtil {
}
