package com.adventnet.client.components.table.web;

/*
 * Stand-in for the platform web client's table controller of the single-page console
 * (com.adventnet.client): a table view of its base table, narrowed by setCriteria.
 */
public class DCEmberTableController extends TableViewController {
}
