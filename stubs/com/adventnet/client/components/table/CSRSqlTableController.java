package com.adventnet.client.components.table;

import com.adventnet.client.components.table.web.TableViewController;

/*
 * Stand-in for the platform web client's server-side SQL table controller (com.adventnet.client):
 * the rows of a view's SQL as JSON, one page as the view's paging state says.
 */
public class CSRSqlTableController extends TableViewController {
}
