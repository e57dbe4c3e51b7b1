package com.me.dc.common.customcolumn.core;

public class CustomColumnCoreUtil {
}
