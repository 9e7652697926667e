package com.adventnet.netutils.api.spm;

import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.spm.util.SPMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Switch port mapper API helpers.
 */
public class SPMAPIUtil {

    private static Logger logger = Logger.getLogger(SPMAPIUtil.class.getName());

    /** The last switch import file: lines "IP address[,switch name]"; other lines are skipped. */
    public static File getImportCSVFile() {
        return new File(System.getProperty("server.dir"), "conf" + File.separator + "OpUtils" + File.separator + "SPMImport.csv");
    }

    /**
     * Adds the switches of the import file that are not in SPMInputConfig yet (an import cut off
     * by a stop), each with the credential of its address.
     */
    public void addSPMImportCSVDevicesIfNotAdded() throws Exception {
        File csv = getImportCSVFile();
        if (!csv.exists()) {
            return;
        }
        SPMUtil spmUtil = new SPMUtil();
        int added = 0;
        for (String line : Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            String ipAddress = fields[0].trim();
            if (!CommonUtil.validateIP(ipAddress)) {
                continue;
            }
            String switchName = (fields.length > 1 && !fields[1].trim().isEmpty()) ? fields[1].trim() : ipAddress;
            String credentialId = spmUtil.getCredentialIdForDevice(ipAddress);
            if (SPMUtil.addSwitch(ipAddress, switchName, credentialId == null ? null : Long.valueOf(credentialId))) {
                added++;
            }
        }
        logger.log(Level.INFO, "SPMAPIUtil : {0} switches of the import file added", added);
    }
}
