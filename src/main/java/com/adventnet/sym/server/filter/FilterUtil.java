/*
 * Wraps the FilterComponent constructor in a static factory that passes its four arguments through
 * unchanged.
 */
package com.adventnet.sym.server.filter;

/**
 * Builds filter components.
 */
public class FilterUtil {

    public static FilterComponent createFilterComponent(String filterType, String value, String valueId, String nameSpace) {
        return new FilterComponent(filterType, value, valueId, nameSpace);
    }
}
