package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the platform's message text lookup (com.adventnet.i18n.I18N): texts come from the
 * bundle src/main/resources/i18n/messages.properties; a key without a text is returned as it is.
 */
public class I18N {

    private static final Logger LOGGER = Logger.getLogger(I18N.class.getName());
    private static final String BUNDLE = "i18n.messages";

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** The named message bundle; the product's bundles are all served by the one message bundle here. */
    public static ResourceBundle getResourceBundleFromCache(String bundleName, Locale locale) {
        try {
            return ResourceBundle.getBundle(bundleName, locale);
        } catch (MissingResourceException e) {
            return ResourceBundle.getBundle(BUNDLE, locale);
        }
    }

    public static String getMsg(String key, Object... args) {
        if (key == null) {
            return null;
        }
        String text = key;
        try {
            text = ResourceBundle.getBundle(BUNDLE, getLocale()).getString(key);
        } catch (MissingResourceException e) {
            LOGGER.log(Level.FINE, "No message text for key {0}", key);
        }
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }
}
