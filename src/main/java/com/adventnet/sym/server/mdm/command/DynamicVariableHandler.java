package com.adventnet.sym.server.mdm.command;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Dynamic variables in what is sent to a device: %NAME% stands for the device's value of NAME
 * (UDID, ORGANIZATION_NAME, GROUPNAME ...); a name the device has no value for stays as written.
 */
public class DynamicVariableHandler {

    public static String replaceDynamicVariables(String text, String udid, HashMap deviceInfo) {
        String replaced = text;
        for (Object entry : deviceInfo.entrySet()) {
            Object value = ((Map.Entry) entry).getValue();
            if (value != null) {
                replaced = replaced.replaceAll("(?i)%" + ((Map.Entry) entry).getKey() + "%", Matcher.quoteReplacement(String.valueOf(value)));
            }
        }
        return replaced.replaceAll("(?i)%UDID%", Matcher.quoteReplacement(String.valueOf(udid)));
    }
}
