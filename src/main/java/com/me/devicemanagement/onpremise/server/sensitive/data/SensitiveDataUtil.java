package com.me.devicemanagement.onpremise.server.sensitive.data;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the server masks sensitive data (setting sensitive.data.logger, off unless "true"), and
 * the SensitiveData classes that do it (setting sensitive.data.handlers, class names separated by
 * commas).
 */
public class SensitiveDataUtil {

    public static boolean isSensitiveLogger() {
        return Boolean.parseBoolean(SyMUtil.getProductSettingsProperty("sensitive.data.logger", "false"));
    }

    public static List<String> handlerList() {
        List<String> handlers = new ArrayList<>();
        for (String className : SyMUtil.getProductSettingsProperty("sensitive.data.handlers", "").split(",")) {
            if (!className.trim().isEmpty()) {
                handlers.add(className.trim());
            }
        }
        return handlers;
    }
}
