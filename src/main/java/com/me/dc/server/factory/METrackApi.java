package com.me.dc.server.factory;

import java.util.Properties;

/**
 * The product-usage tracking parameters, as the SoM module uses them (com.me.dc.som.factory.METrackApiImpl).
 */
public interface METrackApi {

    public void incrementMETrackParams(String param);

    public void incrementMETrackParams(String param, int value);

    public void addOrUpdateMETrackParams(String paramName, String paramValue);

    public Properties getMETrackParams(String paramName);

    public String getMEDCTrackId();

    public void incrementMETrackParams(Properties meTrackProps);
}
