package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.spm.util.SPMUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Worker that adds the switches queued by OpmAddSwitchQue to the switch port mapper
 * (SPMInputConfig), oldest first. queRinnging is true while a worker runs; the worker clears it
 * when the queue is empty.
 */
public class OpmAddSwitch implements Runnable {

    private static Logger logger = Logger.getLogger(OpmAddSwitch.class.getName());
    public static ConcurrentLinkedDeque<Map> switchListQue = new ConcurrentLinkedDeque<Map>();
    public static volatile boolean queRinnging = false;

    @Override
    public void run() {
        while (true) {
            Map switchDetails = switchListQue.pollLast();
            if (switchDetails == null) {
                queRinnging = false;
                // A switch queued while the flag was still set found no worker to start: go on.
                if (switchListQue.isEmpty() || queRinnging) {
                    return;
                }
                queRinnging = true;
                continue;
            }
            String ipAddress = "" + switchDetails.get("ipAddress");
            String switchName = "" + switchDetails.get("switchName");
            if (switchName.equalsIgnoreCase("null")) {
                switchName = ipAddress;
            }
            Object credential = switchDetails.get("CredentialID");
            try {
                boolean added = SPMUtil.addSwitch(ipAddress, switchName,
                        (credential == null || "null".equals("" + credential)) ? null : Long.valueOf("" + credential));
                logger.log(Level.INFO, "OpmAddSwitch : switch {0} ({1}) {2}", new Object[]{switchName, ipAddress, added ? "added" : "is already added"});
            } catch (Exception ex) {
                logger.log(Level.WARNING, "OpmAddSwitch : switch " + ipAddress + " could not be added", ex);
            }
        }
    }
}
