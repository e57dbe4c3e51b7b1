package com.adventnet.client.components.table.web;

/*
 * Stand-in for the platform web client's SQL table view controller (com.adventnet.client): a table
 * view of the SQL in its configuration; subclasses adjust the SQL and its variables.
 */
public class DMSqlViewRetrieverAction extends TableViewController {
}
