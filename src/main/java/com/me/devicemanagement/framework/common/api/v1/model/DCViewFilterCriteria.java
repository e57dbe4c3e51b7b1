package com.me.devicemanagement.framework.common.api.v1.model;

import java.util.List;

/**
 * One condition of a view filter: the report column, how it compares (equal, like, between ...),
 * the values, and how it joins the previous condition (AND / OR).
 */
public class DCViewFilterCriteria {
    private Long columnID;
    private String comparator;
    private String customComparator;
    private List searchValue;
    private String logicalOperator = "AND";

    public Long getColumnID() {
        return columnID;
    }

    public void setColumnID(Long columnID) {
        this.columnID = columnID;
    }

    public String getComparator() {
        return comparator;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public String getCustomComparator() {
        return customComparator;
    }

    public void setCustomComparator(String customComparator) {
        this.customComparator = customComparator;
    }

    public List getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(List searchValue) {
        this.searchValue = searchValue;
    }

    public String getLogicalOperator() {
        return logicalOperator;
    }

    public void setLogicalOperator(String logicalOperator) {
        this.logicalOperator = logicalOperator;
    }
}
