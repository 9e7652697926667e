// Stand-in for the host server's SNMP utility, which lends the plug-in named SNMP sessions.
package com.adventnet.me.opmanager.server.snmp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.snmp.snmp2.SnmpSession;

public class OPMSnmpAPIUtil {

    private static final Logger LOGGER = Logger.getLogger(OPMSnmpAPIUtil.class.getName());
    private static OPMSnmpAPIUtil instance;

    private final Map<String, SnmpSession> sessions = new HashMap<>();

    private OPMSnmpAPIUtil() {
    }

    public static synchronized OPMSnmpAPIUtil getInstance() {
        if (instance == null) {
            instance = new OPMSnmpAPIUtil();
        }
        return instance;
    }

    /** The open session of that name (opened on first use), or null when it cannot be opened. */
    public synchronized SnmpSession getSnmpSessionForUtility(String name) {
        SnmpSession session = sessions.get(name);
        if (session == null) {
            session = new SnmpSession(name);
            try {
                session.open();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot open the SNMP session " + name, e);
                return null;
            }
            sessions.put(name, session);
        }
        return session;
    }
}
