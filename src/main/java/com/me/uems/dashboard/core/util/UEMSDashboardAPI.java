package com.me.uems.dashboard.core.util;

/**
 * Dashboard data, handed out by DCApiFactoryProvider.getUemsDashboardAPI().
 */
public interface UEMSDashboardAPI {
}
