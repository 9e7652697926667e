package com.adventnet.netutils.fw.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks texts up in the plug-in's message bundle NetUtilsMessages. A key the bundle does not hold
 * is given back as it is.
 */
public class I18nUtil {

    private static final String BUNDLE = "NetUtilsMessages";

    private I18nUtil() {
    }

    private static ResourceBundle getBundle() {
        try {
            return ResourceBundle.getBundle(BUNDLE);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** The text of the key, or the key itself when the bundle does not hold it. */
    public static String getMsg(String key) {
        if (key == null) {
            return null;
        }
        ResourceBundle bundle = getBundle();
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    /** The text of the key with the arguments filled in for {0}, {1}, ... */
    public static String getMsg(String key, Object... args) {
        String text = getMsg(key);
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }

    /**
     * Translates a plain text: the bundle may hold a translation under the text itself, otherwise
     * the text is given back unchanged.
     */
    public static String getString(String text) {
        return getMsg(text);
    }
}
