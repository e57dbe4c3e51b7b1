package com.me.dcop.maintenance.core;

public class MaintenanceUtil {
}
