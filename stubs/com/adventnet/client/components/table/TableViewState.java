package com.adventnet.client.components.table;

/*
 * Stand-in for the platform web client's table paging state (com.adventnet.client.components.table):
 * which page of a table view is shown, how many rows a page holds and the first row's index
 * (1-based; set directly, or else taken from the page number and length).
 */
public class TableViewState {

    private int pageNumber = 1;
    private int pageLength;
    private int fromIndex;

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
        this.fromIndex = 0;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageLength(Integer pageLength) {
        this.pageLength = pageLength;
    }

    public int getPageLength() {
        return pageLength;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public int getFromIndex() {
        return fromIndex > 0 ? fromIndex : (pageNumber - 1) * pageLength + 1;
    }
}
