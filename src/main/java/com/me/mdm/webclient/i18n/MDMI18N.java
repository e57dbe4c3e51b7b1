package com.me.mdm.webclient.i18n;

import com.adventnet.i18n.I18N;

/**
 * The message texts of the MDM server.
 */
public class MDMI18N {

    public static String getI18Nmsg(String key) {
        return I18N.getMsg(key);
    }

    public static String getMsg(String key, Object[] args) throws Exception {
        return I18N.getMsg(key, args);
    }
}
