package com.me.dc.server.general;

import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;

import org.json.JSONArray;

/**
 * Settings that come with the product updates rather than with the build (UpdatesParams).
 */
public class DynamicSettingsProvider {

    /** The support phone numbers for the login page (careNumbers, a JSON array); [] when none came. */
    public static String getCareNumbersUIListJson() {
        String careNumbers = UpdatesParamUtil.getUpdParameter("careNumbers");
        return careNumbers == null || careNumbers.isEmpty() ? "[]" : new JSONArray(careNumbers).toString();
    }
}
