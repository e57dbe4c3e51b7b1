package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCEmberSqlViewController;

/**
 * SQL view controller of the patch views filtered by system.
 */
public class SystemFilterViewController extends DCEmberSqlViewController {
}
