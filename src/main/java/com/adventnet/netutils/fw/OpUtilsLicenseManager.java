package com.adventnet.netutils.fw;

import com.adventnet.me.opmanager.message.MessageProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Licence state of the OpUtils add-on. Licences are issued and verified by the host's licence
 * engine, which this build does not have: no licence can be installed, so the add-on runs as the
 * free version and every licence check stays in force.
 */
public class OpUtilsLicenseManager {

    private static Logger logger = Logger.getLogger(OpUtilsLicenseManager.class.getName());

    /** Without an installed, verified licence the add-on is the free version. */
    public static boolean isFreeVersion() {
        return !isLicensed();
    }

    /**
     * Hides the add-on licence message from a customer who holds a licence. Without a licence
     * the message stays shown.
     */
    public static void hideAddonLicenseMsgtoLicensedCustomer() throws Exception {
        if (isLicensed()) {
            MessageProvider.getInstance().hideMessageForAction("OpUAddOnLicense");
        } else {
            logger.log(Level.INFO, "OpUtils add-on is not licensed: the add-on licence message stays shown");
        }
    }

    /** No licence verifier is present, so no licence is ever taken as valid. */
    private static boolean isLicensed() {
        return false;
    }
}
