package com.me.dcop.maintenance.factory;

/**
 * Type of the maintenance-window service that MaintenanceServiceFactoryProvider loads by name for the deployment (standalone/summary/probe).
 */
public interface MaintenanceWindowService {
}
