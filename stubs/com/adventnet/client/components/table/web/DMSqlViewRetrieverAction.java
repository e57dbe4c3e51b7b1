package com.adventnet.client.components.table.web;

/* Stand-in for TODO */
public class DMSqlViewRetrieverAction {
}
