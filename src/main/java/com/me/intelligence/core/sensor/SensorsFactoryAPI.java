package com.me.intelligence.core.sensor;

/**
 * Sensor factory, handed out by DCApiFactoryProvider.getSensorsFactoryAPI().
 */
public interface SensorsFactoryAPI {
}
