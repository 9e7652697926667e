package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.i18n.I18nUtil;

/**
 * Builds the remarks shown to the user for a failed check: the bundle text of the key with the
 * host put in place of {0}.
 */
public class ErrorUtil {

    private ErrorUtil() {
    }

    public static String getRemarksMsg(String key, String host) {
        return I18nUtil.getMsg(key, new Object[]{host == null ? "" : host});
    }
}
