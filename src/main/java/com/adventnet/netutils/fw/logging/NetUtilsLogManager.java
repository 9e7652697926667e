package com.adventnet.netutils.fw.logging;

import java.util.logging.Logger;

/**
 * Hands out the plug-in's named java.util.logging loggers. Every logger sits under the common
 * parent "netutils", so the plug-in's logging can be tuned in one place.
 */
public class NetUtilsLogManager {

    private static final String PARENT = "netutils";
    private static NetUtilsLogManager instance;

    private NetUtilsLogManager() {
    }

    public static synchronized NetUtilsLogManager getInstance() {
        if (instance == null) {
            instance = new NetUtilsLogManager();
        }
        return instance;
    }

    public static Logger getNetUtilsLogger(String name) {
        return Logger.getLogger(name == null || name.length() == 0 ? PARENT : PARENT + "." + name);
    }
}
