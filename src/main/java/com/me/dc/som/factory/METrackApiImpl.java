/*
 * Exposes the tracking-parameter manager through METrackApi. Each method passes straight to the
 * static METrackParamManager method of the same name, so all counters and values live there. Three
 * incrementMETrackParams overloads take a single name, a name with an amount, or a Properties
 * batch.
 */
package com.me.dc.som.factory;

import com.me.dc.server.factory.METrackApi;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;

import java.util.Properties;

public class METrackApiImpl implements METrackApi {

    @Override
    public void incrementMETrackParams(String param) {
        METrackParamManager.incrementMETrackParams(param);
    }

    @Override
    public void incrementMETrackParams(String param, int value) {
        // The amount is passed unchanged, so zero or negative values are handled by the manager.
        METrackParamManager.incrementMETrackParams(param, value);
    }

    @Override
    public void addOrUpdateMETrackParams(String paramName, String paramValue) {
        METrackParamManager.addOrUpdateMETrackParams(paramName, paramValue);
    }

    @Override
    public Properties getMETrackParams(String paramName) {
        return METrackParamManager.getMETrackParams(paramName);
    }

    @Override
    public String getMEDCTrackId() {
        return METrackParamManager.getMEDCTrackId();
    }

    @Override
    public void incrementMETrackParams(Properties meTrackProps) {
        METrackParamManager.incrementMETrackParams(meTrackProps);
    }
}
