/*
 * Runs as a server lifecycle service: start chooses one background thread from
 * NmsUtil.isFreshStart(), and stop and destroy kill running nmap processes with OS-specific
 * commands. A fresh start sets up default groups and scan statuses and runs the pre-Nmap commands.
 * A later start resets scan statuses, restarts the trap listener if the TRAP_LISTENER property
 * says so, and runs a one-time probe data migration guarded by a stored flag. Exceptions in start,
 * stop and destroy are caught, and the threads catch their own.
 */
package com.adventnet.netutils.fw;

import com.adventnet.mfw.service.Service;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.HistoryUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.start.checks.StartupLogUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpUtilsService implements Service {

    /**
     * Shared by the outer class and both inner thread classes.
     */
    private static Logger logger = Logger.getLogger(OpUtilsService.class.getName());

    /**
     * Nothing is set up here; all work happens in start.
     */
    @Override
    public void create(DataObject d) throws Exception {

    }

    @Override
    public void start() throws Exception {

        // The threads are started but never joined, so start returns and logs "[Started]" before
        // their work finishes, and the elapsed time covers only the dispatch.
        try {
            long startTime = System.currentTimeMillis();
            StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Start Method Called]");
            logger.log(Level.WARNING, "OpUtils Service ::: NmsUtil.isFreshStart() ::: {0}", NmsUtil.isFreshStart());
            // Set before either thread is started, so the value is already visible to any code
            // those threads run.
            System.setProperty("isMultiPdtSupported", "true");//NOTranslatedCode
            // Exactly one thread runs per start: PostProcessServerStart when the server has
            // started before, InstallThirdParties on a fresh start.
            if (!NmsUtil.isFreshStart()) {
                // Do some post process operation for second time server start
                PostProcessServerStart postProcessServerStart = new PostProcessServerStart();
                postProcessServerStart.start();
            } else {
                InstallThirdParties installThirdParties = new InstallThirdParties();
                installThirdParties.start();
            }
            StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Started]", System.currentTimeMillis() - startTime);
        } catch (Exception ex) {
            // Any failure, including one while creating a thread, is logged and swallowed, so the
            // "Started" line below is still written.
            logger.log(Level.WARNING, "Exception Occurred while setting value in OpUtils Service");
            ex.printStackTrace();
        }
        logger.log(Level.WARNING, "OpUtilsService Started...");
    }

    @Override
    public void stop() throws Exception {
        try {
            long stopTime = System.currentTimeMillis();
            StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Stop Method Called]");
            // The OS test is a lower-cased substring match on os.name; any name without "windows",
            // such as "Linux", takes the pkill branch.
            if(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) {
                // /F forces termination and /IM matches by image name, so every nmap.exe process
                // is killed, not only those this service launched.
                ProcessBuilder pb = new ProcessBuilder("taskkill", "/F", "/IM", "nmap.exe");//No I18N
                try {
                    // The command is started but not waited for, so stop can return while nmap is
                    // still running.
                    pb.start();
                } catch (IOException ioe) {
                    logger.log(Level.WARNING, "Exception executing taskkill cmd {0}", ioe);
                }
            } else {
                // Both commands share one try, so an IOException from the forced pkill skips the
                // plain one. Neither is waited for.
                ProcessBuilder pb = new ProcessBuilder("pkill", "-9", "nmap");//No I18N
                // pkill matches the pattern against process names; the first command sends SIGKILL
                // and this one the default SIGTERM.
                ProcessBuilder pb1 = new ProcessBuilder("pkill", "nmap");//No I18N
                try {
                    pb.start();
                    pb1.start();
                } catch (IOException ioe) {
                    logger.log(Level.WARNING, "Exception executing taskkill cmd {0}", ioe);
                }
            }
            // Written only if the kill steps complete; any other exception is ignored silently by
            // the empty catch.
            StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Stopped]", System.currentTimeMillis() - stopTime);
        } catch(Exception e) {
            //NOTranslatedCode
        }
    }

    /**
     * Repeats stop's kill commands without the startup log entries, so nmap is killed again even
     * if stop did not run.
     */
    @Override
    public void destroy() throws Exception {
        try {
            if(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) {
                ProcessBuilder pb = new ProcessBuilder("taskkill", "/F", "/IM", "nmap.exe");//No I18N
                try {
                    pb.start();
                } catch (IOException ioe) {
                    logger.log(Level.WARNING, "Exception executing taskkill cmd {0}", ioe);
                }
            }else {
                ProcessBuilder pb = new ProcessBuilder("pkill", "-9", "nmap");//No I18N
                ProcessBuilder pb1 = new ProcessBuilder("pkill", "nmap");//No I18N
                try {
                    pb.start();
                    pb1.start();
                } catch (IOException ioe) {
                    logger.log(Level.WARNING, "Exception executing taskkill cmd {0}", ioe);
                }
            }
        } catch(Exception e) {
            //NOTranslatedCode
        }
    }

    /**
     * Thread that resets scan statuses, restarts the trap service and migrates probe data on a non-fresh start.
     *
     */
    private class PostProcessServerStart extends Thread {

        @Override
        public void run() {
            try {
                // Steps run in order inside one try, so a failure skips every later step,
                // including the trap service and migration.
                OpUtilsLicenseManager.hideAddonLicenseMsgtoLicensedCustomer();
                HistoryUtil.updateScanStatusInProgressAndWaitingInQueue();
                HistoryUtil.updateInProgressIntoNotScannedForSPM();
                SPMAPIUtil spmAPIUtil = new SPMAPIUtil();
                spmAPIUtil.addSPMImportCSVDevicesIfNotAdded();
               
                // Runs after scan statuses are reset and before the probe migration.
                startTrapService();
                String val = CommonUtil.getStaticPropertyValue("IsProbeDataMigrated");
                // A missing flag is stored as "false", so on the first such start the migration
                // runs in this same pass.
                if(val == null) {
                    val = "false";
                    CommonUtil.addStaticPropertyValue("IsProbeDataMigrated", val);
                }
                if (val != null && val.equals("false")) {
                    logger.log(Level.WARNING, "PostProcessServerStart calling probe data migration ");
                    // Probe ids are updated first, then IPAM data and SPM data are migrated; the
                    // flag becomes "true" only after all three succeed. If one throws, the flag
                    // stays "false" and all three run again on the next non-fresh start.
                    new OputilsDistributionUtil().updateProbeIdIPAMSPM();
                    new OputilsDistributionUtil().ipamDataMigrationtoCentral();
                    new OputilsDistributionUtil().spmDataMigrationtoCentral();
                    CommonUtil.updateStaticPropertyValue("IsProbeDataMigrated", "true");
                }              
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception While executing the PostProcessServerStart run method {0}", new Object[]{ex});
            }
             
        }
    }

    /**
     * Thread that sets up default groups and statuses and runs the pre-Nmap commands on a fresh start.
     *
     */
    private class InstallThirdParties extends Thread {

        @Override
        public void run() {
            try {
                // One try covers every step, so an exception skips the rest, including the
                // pre-Nmap commands at the end.
                OpUtilsPostProcessor.getInstance().setIPAMAddonLicenseFalseInOPM();
                HistoryUtil.updateDefaultGroupCreationTime("Default IPv4 Task", "IP_ADDRESS_MANAGER");
                HistoryUtil.updateDefaultGroupCreationTime("Default IPv6 Task", "IP_ADDRESS_MANAGER");
                HistoryUtil.updateDefaultGroupCreationTime("Default Group", "SWITCH_PORT_MAPPER");
                // Both SPM statuses are reset to "0" on a fresh install.
                SPMUtil.updateStatusForImporting("0"); //No I18N
                SPMUtil.updateScanAllStatus("0"); //No I18N
                NmapUpgradeUtil.getInstance().executePreNmapCommands();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception While executing the InstallThirdParties run method {0}", new Object[]{ex});
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Acts only when TRAP_LISTENER is "1"; any other value returns at once.
     */
    private void startTrapService(){
         try {
            String trapListener = CommonUtil.getStaticPropertyValue("TRAP_LISTENER");
            if (!trapListener.equals("1")) {
                return;
            }
            logger.log(Level.INFO, "FrameWork : OpUtilsService : startTrapService() : Starting Trap Service");
            // An active listener is stopped first, so startListening below always begins from a
            // stopped listener.
            if (TrapSettingsUseBean.getInstance().isListening()) {
                TrapSettingsUseBean.getInstance().stopListening();
            }
            // Fixed at 162, the standard SNMP trap port, and not read from settings.
            int port = 162;
            logger.log(Level.INFO, "FrameWork : OpUtilsService : startTrapService() : The Trap port is :: {0}", port);   //No I18N
            String trapCredential = CommonUtil.getStaticPropertyValue("TRAP_COMMUNITY");
            // Boolean.parseBoolean gives false for null or any text other than "true" (case
            // ignored), so a missing setting disables community filtering and clears the
            // credential.
            boolean isTrapCommunityEnabled = Boolean.parseBoolean(CommonUtil.getStaticPropertyValue("LISTEN_TRAP_THROUGH_COMMUNITY"));
            if(!isTrapCommunityEnabled) {
                CacheManager.getCacheRepository().addToCache("LISTEN_TRAP_THROUGH_COMMUNITY", false);
                TrapSettingsUseBean.getInstance().setCredential("");
            } else {
                CacheManager.getCacheRepository().addToCache("LISTEN_TRAP_THROUGH_COMMUNITY", true);
                // If the stored community fails this check, setCredential is skipped and the bean
                // keeps whatever credential it had.
                if(IPAMAPIUtil.isNotNull(trapCredential)) {
                    TrapSettingsUseBean.getInstance().setCredential(trapCredential);
                }
            }
            int result = TrapSettingsUseBean.getInstance().startListening();
            // A result of -1 writes "0" to TRAP_LISTENER, so later starts skip the trap service
            // until the property is set to "1" again; any other result marks the bean listening
            // and keeps "1".
            if (result == -1) {
                CommonUtil.updateStaticPropertyValue("TRAP_LISTENER", "0");
                logger.log(Level.SEVERE, "FrameWork : OpUtilsService : startTrapService() : Error occured while starting the trap service");   //No I18N
            } else {
                TrapSettingsUseBean.getInstance().setListening(true);
                CommonUtil.updateStaticPropertyValue("TRAP_LISTENER", "1");
            }
        } catch (Exception ex) {
            // Unlike the -1 result, an exception leaves TRAP_LISTENER unchanged, so the next start
            // tries again.
            logger.log(Level.SEVERE, "FrameWork : OpUtilsService : startTrapService() : Error occured while starting the trap service");   //No I18N
            ex.printStackTrace();
        }
    }
}
