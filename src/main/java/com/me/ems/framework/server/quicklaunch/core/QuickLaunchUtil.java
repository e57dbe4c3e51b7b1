package com.me.ems.framework.server.quicklaunch.core;

import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the product's links from templates whose placeholders name product facts or addresses.
 */
public class QuickLaunchUtil {

    /**
     * Replaces each placeholder the pattern finds (its first group is the name) by the product
     * property of that name, else the product address of that name (ProductUrlLoader), else
     * nothing.
     */
    public static String replacePlaceHolders(String template, Map<String, String> productProperties, Pattern placeHolderPattern) {
        Matcher matcher = placeHolderPattern.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = productProperties.get(name);
            if (value == null) {
                value = ProductUrlLoader.getInstance().getValue(name);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
