package com.adventnet.client.components.table;

/* Stand-in for TODO */
public class TableViewState {
}
