package com.me.dc.common.customcolumn.core;

/**
 * A party told of custom column changes, registered through CustomColumnCoreUtil.addCustomColumnListener.
 */
public interface CustomColumnListener {
}
