package com.me.dc.common.customcolumn.reports;

import com.me.dc.common.customcolumn.core.CustomColumnListener;

/**
 * The view filters' listener of custom column changes, registered by DesktopCentralService.
 */
public class FilterCustomColumnListenerImpl implements CustomColumnListener {
}
