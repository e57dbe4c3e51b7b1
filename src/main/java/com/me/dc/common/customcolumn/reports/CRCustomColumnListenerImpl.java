package com.me.dc.common.customcolumn.reports;

import com.me.dc.common.customcolumn.core.CustomColumnListener;

/**
 * The custom reports' listener of custom column changes, registered by DesktopCentralService.
 */
public class CRCustomColumnListenerImpl implements CustomColumnListener {
}
