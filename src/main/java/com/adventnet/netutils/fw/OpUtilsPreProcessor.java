/*
 * Performs upgrade-time maintenance through a lazily created singleton.
 * migrateTablesForSCharMigration rewrites the credential columns of four tables in place, one
 * column at a time through decryptEncryptedColumn, passing each stored value through
 * Encryptor.convertFromBase. executeNmapPreUpgradeTask stops the running nmap.exe process and
 * moves the existing Nmap directory aside on a worker thread, waiting for it for at most ten
 * minutes.
 */
package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.util.Encryptor;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used for handling any cleanup task while upgrading from one build to another.
 *
 */
public class OpUtilsPreProcessor {

    private static OpUtilsPreProcessor oputilsPreProcessor = null;
    private static Logger logger = Logger.getLogger(OpUtilsPreProcessor.class.getName());

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OpUtilsPreProcessor getInstance() {
        if(oputilsPreProcessor == null){
            oputilsPreProcessor = new OpUtilsPreProcessor();
        }
        return oputilsPreProcessor;
    }

    private OpUtilsPreProcessor() {
        logger.log(Level.INFO, "OpUtilsPreProcessor constructor called.....");
    }

    /**
    * Decodes the stored credential columns of the DHCP and AD tables for the SChar migration.
    */ 
    public void migrateTablesForSCharMigration() {
        // All five columns share one try block, so an exception in one column skips every column
        // after it. Columns already processed keep their converted values, because each call
        // commits its own update.
        try {
            logger.log(Level.INFO, "Updating values for table - LinuxDHCPServer");
            decryptEncryptedColumn("LinuxDHCPServer", "Password");
            logger.log(Level.INFO, "Updating values for table - PaloAltoFirewallDHCP");
            decryptEncryptedColumn("PaloAltoFirewallDHCP", "PASSWORD");
            decryptEncryptedColumn("PaloAltoFirewallDHCP", "APIKEY");
            logger.log(Level.INFO, "Updating values for table - FORTINETDHCP");
            decryptEncryptedColumn("FortinetDHCP", "PASSWORD");
            logger.log(Level.INFO, "Updating values for table - ADDomain");
            decryptEncryptedColumn("ADDomain", "PASSWORD");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while SCHAR Migration in OpUtilsPreProcessor.java {0}", ex);
        }
    }
    
    /**
     * Loads every row of the table and converts the column value of each row in memory. All rows
     * are then written back with a single DataAccess.update. Values that IPAMAPIUtil.isNotNull
     * rejects are set back unchanged. An empty or null result only logs that there is nothing to
     * update.
     */
    private void decryptEncryptedColumn(String tableName, String columnName) throws Exception{
        SelectQuery sq = new SelectQueryImpl(new Table(tableName));
        sq.addSelectColumn(new Column(tableName, "*"));
        DataObject dObj = DataAccess.get(sq);
        if(dObj != null && dObj.size(tableName) > 0){
            Iterator iter = dObj.getRows(tableName);
            Row row = null;
            String password = null;
            while (iter.hasNext()) {
                row = (Row) iter.next();
                password = (String) row.get(columnName);
                if(IPAMAPIUtil.isNotNull(password)){
                    password = Encryptor.convertFromBase(password);
                }
                row.set(columnName,password);
                dObj.updateRow(row);
            }
            DataAccess.update(dObj);        
        }else{
            logger.log(Level.INFO, "No rows in {0} to update",tableName);
        }      
    }

    public void executeNmapPreUpgradeTask() {
        try {
            // Running the task on its own thread lets the caller limit how long it waits. Inside
            // the task the nmap.exe process is stopped before the existing Nmap directory is
            // moved.
            ExecutorService executor = Executors.newSingleThreadExecutor();
//Submit our callable logic to the request queue
            Callable<Object> task = new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        NmapUpgradeUtil.getInstance().killTaskFromTaskManager("nmap.exe");
                        NmapUpgradeUtil.getInstance().moveExistingNmapToNmapOldDirectory();
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Exception Occurred in executeNmapPreUpgradeTask in OpUtilsPreProcessor.java {0}", ex);
                    }
                    return null;
                }
            };

            Future<Object> future = executor.submit(task);
            try {
                // Waits up to 10 * 60 = 600 seconds. The task catches Exception itself, so
                // ExecutionException can come only from other throwables such as Errors.
                future.get(10 * 60, TimeUnit.SECONDS);
            } catch (TimeoutException ex) {
                logger.log(Level.WARNING, "TimeoutException Occurred in executeNmapPreUpgradeTask in OpUtilsPreProcessor.java {0}", ex);

            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "InterruptedException :: executeNmapPreUpgradeTask in OpUtilsPreProcessor.java : {0}", ex);
            } catch (ExecutionException ex) {
                logger.log(Level.WARNING, "ExecutionException ::  executeNmapPreUpgradeTask in OpUtilsPreProcessor.java : {0}", ex);
            } finally {
                // Cancels with interruption in case the task is still running after a timeout,
                // then shuts the executor down so its thread can end.
                future.cancel(true);
                if (executor != null && !executor.isShutdown()) {
                    executor.shutdown();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            logger.log(Level.WARNING, " Exception in killTaskFromTashManager in OpUtilsPreProcessor.java :: {0}", err);
        }
    }
}
