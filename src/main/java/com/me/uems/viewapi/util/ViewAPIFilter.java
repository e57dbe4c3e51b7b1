package com.me.uems.viewapi.util;

/**
 * One filter of a view request: the display name and category of the view column (as CRColumns
 * holds them), the value searched and the comparator, "equal" unless another is given.
 */
public class ViewAPIFilter {

    private final String displayname;
    private final String category;
    private final String value;
    private final String comparator;

    public ViewAPIFilter(String displayname, String category, String value) {
        this(displayname, category, value, "equal");
    }

    public ViewAPIFilter(String displayname, String category, String value, String comparator) {
        this.displayname = displayname;
        this.category = category;
        this.value = value;
        this.comparator = comparator;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }

    public String getcomparator() {
        return comparator;
    }
}
