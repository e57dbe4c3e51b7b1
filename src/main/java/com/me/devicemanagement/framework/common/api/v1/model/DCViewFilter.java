/*
 * Holds a filter's id, its name and a list of conditions, and turns the conditions into JSON under
 * a "criteria" key. The list starts empty, and getCriteriaList hands out the live list, so
 * conditions are added through it. The id and name are not part of the JSON.
 */
package com.me.devicemanagement.framework.common.api.v1.model;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A saved view filter: its name and conditions.
 */
public class DCViewFilter {
    private Long filterID;
    private String filterName;
    private List<DCViewFilterCriteria> criteriaList = new ArrayList<>();

    public Long getFilterID() {
        return filterID;
    }

    public void setFilterID(Long filterID) {
        this.filterID = filterID;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public List<DCViewFilterCriteria> getCriteriaList() {
        return criteriaList;
    }

    /** {"criteria": [{"logicalOperator", "columnID", "comparator", "searchValue", "customComparator"}]} */
    public JSONObject dcViewFilterMapper() {
        JSONArray criteriaArray = new JSONArray();
        for (DCViewFilterCriteria criteria : criteriaList) {
            JSONObject criteriaJSON = new JSONObject();
            criteriaJSON.put("logicalOperator", criteria.getLogicalOperator());
            // The column id becomes a string, so a null id is written as the text "null" and the
            // key is kept.
            criteriaJSON.put("columnID", String.valueOf(criteria.getColumnID()));
            criteriaJSON.put("comparator", criteria.getComparator());
            // A null search value becomes an empty array, and a null custom comparator the
            // placeholder "--", so these two keys appear in every condition object.
            criteriaJSON.put("searchValue", new JSONArray(criteria.getSearchValue() == null ? new ArrayList() : criteria.getSearchValue()));
            criteriaJSON.put("customComparator", criteria.getCustomComparator() == null ? "--" : criteria.getCustomComparator());
            criteriaArray.put(criteriaJSON);
        }
        JSONObject filterJSON = new JSONObject();
        filterJSON.put("criteria", criteriaArray);
        return filterJSON;
    }
}
