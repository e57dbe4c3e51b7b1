package com.adventnet.client.components.table.web;

/*
 * Stand-in for the platform web client's SQL view controller of the single-page console
 * (com.adventnet.client): a table view of the SQL in its configuration, with sorting and variables
 * its subclasses adjust.
 */
public class DCEmberSqlViewController extends TableViewController {
}
