// Stand-in for the host's start-up log: each module notes the steps of its start and stop, with
// the time a step took.
package com.adventnet.start.checks;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StartupLogUtil {

    private static final Logger logger = Logger.getLogger("StartupLog");
    private static StartupLogUtil instance = null;

    public static synchronized StartupLogUtil getInstance() {
        if (instance == null) {
            instance = new StartupLogUtil();
        }
        return instance;
    }

    public void logMessage(String module, String message) {
        logger.log(Level.INFO, "{0} {1}", new Object[]{module, message});
    }

    public void logMessage(String module, String message, long timeTaken) {
        logger.log(Level.INFO, "{0} {1} in {2} ms", new Object[]{module, message, timeTaken});
    }
}
