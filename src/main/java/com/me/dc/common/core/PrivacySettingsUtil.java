package com.me.dc.common.core;

import com.me.dc.integration.core.IntegrationUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Privacy: the integrations with which this server shares data.
 */
public class PrivacySettingsUtil {

    /** The keys (e.g. isJiraEnabled) of the integrations that are on. */
    public static List<String> getIntegrationStatusList() {
        List<String> enabled = new ArrayList<>();
        Hashtable integrationStatus = IntegrationUtil.getIntegrationStatusList();
        for (Object entry : integrationStatus.entrySet()) {
            if (Boolean.parseBoolean(String.valueOf(((Map.Entry) entry).getValue()))) {
                enabled.add(String.valueOf(((Map.Entry) entry).getKey()));
            }
        }
        return enabled;
    }
}
