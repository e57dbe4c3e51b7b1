package com.me.ems.framework.common.api.v1.model;

/**
 * Holds one search tab value. It stays null until set.
 */
public class SearchTabTrack {

	private String searchTab;
	
	/**
     * @return the searchTab
     */
    public String getSearchTab() {
        return searchTab;
    }

    /**
     * @param searchTab the searchTab to set
     */
    public void setSearchTab(String searchTab) {
        this.searchTab = searchTab;
    }
	
}
