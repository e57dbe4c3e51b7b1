package com.me.dc.common.api.utils;

/**
 * The API's message lookup: the same texts as com.adventnet.i18n.I18N.
 */
public class I18N extends com.adventnet.i18n.I18N {
}
