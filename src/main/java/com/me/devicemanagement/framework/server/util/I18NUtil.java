package com.me.devicemanagement.framework.server.util;

import com.adventnet.i18n.I18N;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Message texts for remarks stored as "key@@@arg1@@@arg2": splits such a string into key and
 * arguments and turns them into the text, in the server's or a given locale.
 */
public class I18NUtil {
    private static final Logger LOGGER = Logger.getLogger(I18NUtil.class.getName());
    private static final String BUNDLE = "i18n.messages";
    public static final String ARGS_SEPARATOR = "@@@";

    /**
     * Splits "key@@@args" into {key, args}; args is null when the string has none.
     */
    public static String[] parseI18NString(String i18nString) {
        String[] result = new String[2];
        if (i18nString == null) {
            return result;
        }
        int index = i18nString.indexOf(ARGS_SEPARATOR);
        if (index < 0) {
            result[0] = i18nString;
        } else {
            result[0] = i18nString.substring(0, index);
            result[1] = i18nString.substring(index + ARGS_SEPARATOR.length());
        }
        return result;
    }

    public static String transformRemarks(String key, String args) {
        return transformRemarks(key, args, false);
    }

    public static String transformRemarks(String key, String args, boolean inEnglish) {
        Object[] argArray = args == null ? null : args.split(ARGS_SEPARATOR);
        if (inEnglish) {
            return getString(key, argArray, Locale.ENGLISH, null);
        }
        return I18N.getMsg(key, argArray);
    }

    public static String transformRemarksInEnglish(String key, String args) {
        return transformRemarks(key, args, true);
    }

    public static String getMsg(Long userId, String key, String[] args) throws Exception {
        return getString(key, args, SyMUtil.getUserLocale(userId), null);
    }

    public static String getMsgFromLocale(Locale locale, String key) {
        return getString(key, null, locale, null);
    }

    public static String getJSMsgFromLocale(Locale locale, String key) {
        String text = getMsgFromLocale(locale, key);
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * The text of the key in the given locale (the server's when null), formatted with the
     * arguments; the default value, else the key itself, when no text exists.
     */
    public static String getString(String key, Object[] args, Locale locale, String defaultValue) {
        if (key == null) {
            return null;
        }
        String text = defaultValue != null ? defaultValue : key;
        try {
            text = ResourceBundle.getBundle(BUNDLE, locale != null ? locale : I18N.getLocale()).getString(key);
        } catch (MissingResourceException e) {
            LOGGER.log(Level.FINE, "No message text for key {0}", key);
        }
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }
}
