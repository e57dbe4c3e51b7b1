/*
 * Holds one filter component until FilterHandler.constructFilterDO stores it. The type, value, id
 * and namespace are fixed at construction; the index, negation and extra parameters can be set
 * afterwards.
 */
package com.adventnet.sym.server.filter;

import java.util.Hashtable;

/**
 * One part of a target filter: its type (DomainFilter, ComputerFilter, ScopeFilter ...), the
 * value with its id and namespace, whether it excludes, and extra parameters.
 */
public class FilterComponent {
    private final String filterType;
    private final String value;
    private final String valueId;
    private final String nameSpace;
    /**
     * Stored as USAGE_PATTERN on every value row written for this component.
     */
    private int filterIndex;
    private boolean isNegate = false;
    /**
     * Each entry is stored as a FilterComponentValue row next to VALUE, VALUE_ID and NAMESPACE.
     * Hashtable takes no null key or value, so addCommonFCParams with a null throws
     * NullPointerException.
     */
    private final Hashtable commonFCParams = new Hashtable();

    public FilterComponent(String filterType, String value, String valueId, String nameSpace) {
        this.filterType = filterType;
        this.value = value;
        this.valueId = valueId;
        this.nameSpace = nameSpace;
    }

    public String getFilterType() {
        return filterType;
    }

    public String getValue() {
        return value;
    }

    public String getValueId() {
        return valueId;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public boolean isNegate() {
        return isNegate;
    }

    public void setIsNegate(boolean isNegate) {
        this.isNegate = isNegate;
    }

    public void addCommonFCParams(String name, String value) {
        commonFCParams.put(name, value);
    }

    public Hashtable getCommonFCParams() {
        return commonFCParams;
    }
}
