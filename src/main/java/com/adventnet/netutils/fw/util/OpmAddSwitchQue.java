/*
 * Queues switch details for background adding, but only when the server role is not 1 and none of
 * the listed edition flags is set. Each accepted map gets a credential id looked up by IP address
 * and is pushed to the head of the shared deque in OpmAddSwitch. Its display name is recorded per
 * IP address in a static table that getOpMSwitchName reads. getInstance lazily creates one shared
 * instance under the class lock.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpmAddSwitchQue {

    static OpmAddSwitchQue switchque = null;
    private static Hashtable switchNameMapping = new Hashtable();
    private static Logger logger = Logger.getLogger(OpmAddSwitchQue.class.getName());

    public synchronized static OpmAddSwitchQue getInstance() {
        if (switchque == null) {
            switchque = new OpmAddSwitchQue();
        }
        return switchque;
    }

    public synchronized void addSwitchInQue(HashMap switchDetails) {
        if (!(NmsUtil.getServerRole() == 1 || NCMEEUtil.getInstance().isEnterpriseEdition() || NmsUtil.isNCM || NmsUtil.isNCMEE || NmsUtil.isFWA)) {
            // Concatenating with "" turns a missing key into the text "null". A map without
            // switchName therefore takes its IP address as the display name.
            String devName = "" + switchDetails.get("switchName");
            if (devName.equalsIgnoreCase("null")) {
                devName = "" + switchDetails.get("ipAddress");
            }
            String crednId = new SPMUtil().getCredentialIdForDevice("" + switchDetails.get("ipAddress"));
            switchDetails.put("CredentialID", crednId);
            // addFirst puts the newest request at the head of the deque.
            OpmAddSwitch.switchListQue.addFirst(switchDetails);
            String switchName = "" + switchDetails.get("switchName");
            String ipAddress = "" + switchDetails.get("ipAddress");
            // Both strings come from concatenation and so are never null, which means the mapping
            // is always written. A repeated IP address replaces the earlier name.
            if ((switchName != null) && (ipAddress != null)) {
                switchNameMapping.put(ipAddress, devName);
            }

            // A worker thread starts only when the flag is false. The flag is set before the
            // start, and adds run one at a time, so later calls only enqueue.
            if (!OpmAddSwitch.queRinnging) {
                OpmAddSwitch.queRinnging = true;
                new Thread(new OpmAddSwitch()).start();
                logger.log(Level.INFO, "OpmAddSwitchQue : Device Added in que :: {0}", ipAddress);
            }
        }
    }

    public String getOpMSwitchName(String key) {
        // An IP address that was never queued yields the text "null", not a null reference.
        return String.valueOf(switchNameMapping.get(key));
    }
}
