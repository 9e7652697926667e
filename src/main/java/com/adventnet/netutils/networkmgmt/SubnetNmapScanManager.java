/*
 * Queues subnet scan tasks (RunNmap) in two first-in-first-out lists, one for on-demand requests
 * and one for scheduled ones, and runs each list on its own worker thread. Callers add tasks with
 * addToOnDemandQue or addToSchedulerQue, which change the list and its subnet-ID map together
 * under one write lock, mark the queued subnets as waiting in the SubNetwork table, and then wake
 * the matching worker. Each worker takes the head of its list, waits on that list's lock with a
 * timeout while the list is empty, and runs the scan itself before taking the next task. An
 * on-demand add moves a subnet out of the scheduler list, and deleteSubnetFromScan either drops a
 * queued subnet or kills its running scan. startScanManager has to run before any add, because the
 * worker references are set there.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> This is Controller class for quening the subnet processes for the Scaning.
 * The queue is of two kinds one for onDemand Tasks and another for Scheduler Tasks.
 * Each queue is served by its own ThreadQueManager thread.
 */
public class SubnetNmapScanManager {
    /**
     * Set only after both worker threads have started, and cleared by stopScanManager; getInstance
     * keeps a single instance, so this static flag matches the per-instance worker fields.
     */
    private static boolean isScanMgrStarted = false;
    /**
     * Scheduled RunNmap tasks in scan order; getFromQue removes them from the head, and an
     * on-demand add or a delete can remove one from the middle.
     */
    private static LinkedList schedulerQue = new LinkedList();
    /**
     * On-demand RunNmap tasks in scan order, served by their own worker and never blocked behind
     * the scheduler list.
     */
    private static LinkedList onDemandQue = new LinkedList();
    /**
     * Subnet ID to queued task for schedulerQue, kept in step with the list under
     * THREADQUEWRITELOCK so duplicate checks and deletes look up by ID instead of walking the
     * list.
     */
    private static ConcurrentHashMap schedulerQueMap = new ConcurrentHashMap(100);
    /**
     * Subnet ID to queued task for onDemandQue; addToQue also reads it to stop a scheduler add for
     * a subnet already queued on demand.
     */
    private static ConcurrentHashMap onDemandQueMap = new ConcurrentHashMap(100);
    private static Logger logger = Logger.getLogger("IPAM_Logger");
    /**
     * Worker runnables created by startScanManager; adds, deletes and stopScanManager reach the
     * threads only through these references.
     */
    private ThreadQueManager onDemandThread;
    private ThreadQueManager schedulerThread;
    /**
     * Written to SubNetwork.STATUS for every subnet that enters a queue; the value is 4.
     */
    public final static Integer WAITING_IN_QUEUE = new Integer(4);
    /**
     * Monitor the scheduler worker waits on while its list is empty, and that notifyTaskAdd
     * notifies, so a scheduler add wakes only that worker.
     */
    private static final Object SCHEDULERQUELOCK = new Object();
    /**
     * Monitor the on-demand worker waits on, kept apart from SCHEDULERQUELOCK so each list wakes
     * only its own worker.
     */
    private static final Object ONDEMANDQUELOCK = new Object();
    /**
     * Guards both lists and both maps; addToQue, getFromQue and deleteSubnetFromScan all take it,
     * so a list and its map never differ while another thread looks.
     */
    private static final Object THREADQUEWRITELOCK = new Object();
    /**
     * Serializes the two updateStatus database writes against each other.
     */
    private static final Object THREADQUE_STATUS_UPDATE_LOCK = new Object();
    
    /**
     * The add-operation codes share the values 1 and 2 with the queue types below; notifyTaskAdd
     * is passed ADD_TO_* values but compares them with ON_DEMAND_QUE and SCHEDULER_QUE, so both
     * pairs have to keep the same values.
     */
    private static final int ADD_TO_ONDEMAND_QUE = 1;
    private static final int ADD_TO_SCHEDULER_QUE = 2;
    /**
     * Queue types given to each ThreadQueManager and to getFromQue to pick a list and its lock.
     */
    private static final int ON_DEMAND_QUE = 1;
    private static final int SCHEDULER_QUE = 2;
    
    /**
     * Single instance, created on first use by getInstance.
     */
    private static SubnetNmapScanManager nmapScanManager = null;
    /**
     * Task the on-demand worker last took; it stays set after its scan ends until the worker takes
     * another, and deleteSubnetFromScan compares subnet IDs against it to stop a running scan.
     */
    private RunNmap onDemandTask = null;
    /**
     * Task the scheduler worker last took, used the same way as onDemandTask.
     */
    private RunNmap schedulerTask = null;
    
    /**
     * Changed only from null to a new object, the first time the on-demand worker goes to wait for
     * work; nothing in this class reads it.
     */
    public static Object isOnDemandThreadMovedToWait = null;
    /**
     * Set the same way the first time the scheduler worker waits for work.
     */
    public static Object isOnSchedulerThreadMovedToWait = null;
    
    public static boolean isScanManagerStarted(){
        return isScanMgrStarted;
    }
    
    /**
     * Method to get the instance of this class
     */
    public static synchronized SubnetNmapScanManager getInstance(){
        // Lazy creation; the synchronized method makes two first callers get the same instance.
        if(nmapScanManager == null){
            nmapScanManager = new SubnetNmapScanManager();
        }
        return nmapScanManager;
    }
    
    /**
     * to prevent the creation of the instance of the class
     */
    private SubnetNmapScanManager(){
    }
    
    /**
     * Method start the ThreadQueManager for the Onemand and Periodic Task
     * It creates the Two Threads of ThreadQueManager to manage the threads for scanning for onDemand and Scheduler onDemandTask.
     * 
     */
    public synchronized void startScanManager(){
        try{
            // A call while already started does nothing, so repeated calls never start extra
            // threads.
            if(!isScanMgrStarted){
                logger.log(Level.INFO,"Starting ThreadQueManager for subnet scan througn Nmap");
                // Each queue type gets its own runnable and thread, so a long scheduled scan never
                // delays an on-demand one.
                onDemandThread = new ThreadQueManager(ON_DEMAND_QUE);
                Thread onDemandThrd = new Thread(onDemandThread);
                onDemandThrd.start();
                
                schedulerThread = new ThreadQueManager(SCHEDULER_QUE);
                Thread schedulerThrd = new Thread(schedulerThread);
                schedulerThrd.start(); 
                // Set only after both threads start; if starting fails, the flag stays false and
                // the exception is logged.
                isScanMgrStarted = true;
            }
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception in startScanManager() in SubnetNmapScanManager ===> {0}",ex);
        }
    }
    
    /**
     * Stop the running ThreadQueManager
     */
    public void stopScanManager(){
        logger.log(Level.INFO,"Stopping ThreadQueManager for subnet scan in SubnetNmapScanManager");
        // halt clears each worker's run flag and wakes it; a worker scanning at that moment
        // finishes the scan before its loop ends.
        onDemandThread.halt();
        schedulerThread.halt();
        // A later startScanManager starts new threads.
        isScanMgrStarted = false;
    }
    
    /**
     * Add the Scan Task into the OnDemand Que
     * @param scanTask
     */
    public synchronized void addToOnDemandQue(RunNmap scanTask) {
        logger.log(Level.WARNING,
                "Calling addToOnDemandQue() in SubnetNmapScanManager.java,Subnet Address:{0}, "
                + "Subnet Object :{1}",new Object[] {scanTask.getSubnetInAction(), scanTask});
        // The task is queued before the notify, so the woken worker finds it when it checks the
        // list again.
        addToQue(ADD_TO_ONDEMAND_QUE, scanTask);
        // ADD_TO_ONDEMAND_QUE has the same value as ON_DEMAND_QUE, which is what notifyTaskAdd
        // compares against.
        onDemandThread.notifyTaskAdd(ADD_TO_ONDEMAND_QUE);
    }
    
    /**
     * Add the Scan Task into the Scheduler Que
     * @param scanTask
     */
    public synchronized void addToSchedulerQue(RunNmap scanTask) {
        logger.log(Level.WARNING,"Calling addToschedulerQue() in SubnetNmapScanManager.java,"
                + "Subnet Address:{0}, Subnet Object :{1}",
                new Object[]{scanTask.getSubnetInAction(), scanTask});
        // A scheduler add that addToQue skips as a duplicate still wakes the worker, which finds
        // the list as it was.
        addToQue(ADD_TO_SCHEDULER_QUE, scanTask);
        schedulerThread.notifyTaskAdd(ADD_TO_SCHEDULER_QUE);
    }
    
    /**
     * Add the scan Task in OnDemand and Scheduler que on the basis of argument passed
     * Map is also maintaing for the queus for searching the Subnet and checking the duplicate Entries ib both the queus
     * Map and Queue both locked with same Lock.And it will be added into the Map and Queue in a single block.
     * @param operation
     * @param scanTask
     */
    private synchronized void addToQue(int operation,RunNmap scanTask){
        try{
            // The instance monitor alone is not enough, because the static getFromQue locks only
            // this object; every change to a list or map happens inside it.
            synchronized(THREADQUEWRITELOCK){
                if(operation == ADD_TO_ONDEMAND_QUE){
                    logger.log(Level.INFO,"Before Adding to OnDemand Que || schedulerQueMap : {0} " +
                                          "|| OnDemand Map : {1}",new Object[]{schedulerQueMap,onDemandQueMap});
                    //If in Scheduler-queue then remove from the Scheduler queue and map
                    if(schedulerQueMap.containsKey(scanTask.getSubnetId())){
                        // LinkedList.remove(Object) removes the first element equal to the mapped
                        // task, so the list and map drop the same entry.
                        schedulerQue.remove(schedulerQueMap.get(scanTask.getSubnetId()));
                        schedulerQueMap.remove(scanTask.getSubnetId());
                    }
                    // An empty list means any map entries left over are stale, so the map is
                    // cleared before the first add; if the map still held ID 5, re-adding 5 would
                    // otherwise be taken as a duplicate.
                    if(onDemandQue.isEmpty()){
                        logger.log(Level.INFO,
                                "Scan Task is adding first in empty OnDemandQue: On DemandScan :{0}",scanTask);
                        onDemandQueMap.clear();
                        // On an empty list addFirst gives the same order as addLast.
                        onDemandQue.addFirst(scanTask);
                        onDemandQueMap.put(scanTask.getSubnetId(), scanTask);
                        logger.log(Level.INFO,
                                "addToQue() : Subnet Address : {0} : Subnet ID : {1} Added to OnDemandQue",
                                new Object[]{scanTask.getSubnetInAction(), scanTask.getSubnetId()});
                        // Every ID in the map is passed, not just the new one; the update only
                        // touches rows whose STATUS is RunNmap.IN_PROGRESS, so with map {3, 7}
                        // only those two rows that are in progress become 4.
                        updateStatus(onDemandQueMap.keySet().toArray(),WAITING_IN_QUEUE);
                        
                    } else if(!onDemandQueMap.containsKey(scanTask.getSubnetId())){
                        logger.log(Level.INFO,
                                "Scan Task is adding Last in OnDemandQue : On DemandScan :{0}",scanTask);
                        onDemandQue.addLast(scanTask);
                        onDemandQueMap.put(scanTask.getSubnetId(), scanTask);
                        logger.log(Level.INFO,
                                "addToQue() : Subnet Address : {0} : Subnet ID : {1} Added to OnDemandQue",
                                new Object[]{scanTask.getSubnetInAction(), scanTask.getSubnetId()});
                        updateStatus(onDemandQueMap.keySet().toArray(),WAITING_IN_QUEUE);
                    }
                    logger.log(Level.WARNING,
                            "addToQue() : OnDemand Que size : {0} : OnDemand Thread : {1}",
                            new Object[]{onDemandQue.size(), onDemandQue});
                    logger.log(Level.INFO,
                            "addToQue() : OnDemand Map size : {0} : OnDemand Map : {1}",
                            new Object[]{onDemandQueMap.size(), onDemandQueMap});
                } else if(operation == ADD_TO_SCHEDULER_QUE){
                    logger.log(Level.INFO,"Before Adding to Scheduler Que || schedulerQueMap : {0} " +
                                          "|| OnDemand Map : {1}",new Object[]{schedulerQueMap,onDemandQueMap});

                    if(schedulerQue.isEmpty()){
                        // Same stale-map cleanup as for the on-demand list, done before the
                        // duplicate check below.
                        schedulerQueMap.clear();
                    }
                    // A subnet already queued on demand is not added here as well, since the
                    // on-demand list has priority and would scan it first anyway.
                    if(!schedulerQueMap.containsKey(scanTask.getSubnetId()) && !onDemandQueMap.containsKey(scanTask.getSubnetId())){
                        schedulerQue.addLast(scanTask);
                        logger.log(Level.INFO,"After Adding in Scheduler Que : {0}",schedulerQue);
                        schedulerQueMap.put(scanTask.getSubnetId(), scanTask);
                        logger.log(Level.INFO,
                                "addToQue() : Subnet Address : {0} : Subnet ID : {1} Added to Scheduler Que",
                                new Object[]{scanTask.getSubnetInAction(), scanTask.getSubnetId()});
                        // Like the on-demand branch, this sends every scheduler-queued ID to
                        // updateStatus.
                        updateStatus(schedulerQueMap.keySet().toArray(),WAITING_IN_QUEUE);
                    }
                    logger.log(Level.WARNING,
                            "addToQue() : Scheduler que size : {0} : Scheduler Que : {1}",
                            new Object[]{schedulerQue.size(), schedulerQue});
                    logger.log(Level.INFO,
                            "addToQue() : SchedulerMap size : {0} : Scheduler Map : {1}",
                            new Object[]{schedulerQueMap.size(), schedulerQueMap});
                }
            }
        }catch(Exception e){
            // Errors are logged and swallowed, so the caller goes on to wake the worker whether or
            // not the task was queued.
            logger.log(Level.WARNING,"Exception in addToQue() in SubnetNmapScanManager.java : {0}",e);
            e.printStackTrace();
        }
    }
    
    /**
     * Remove the first OnDemand or Scheduler Task (Object of RunNmap) from the given queue and its map.
     * 
     */
    private static RunNmap getFromQue(int queType) {
        // Stays null when the chosen list is empty or queType matches neither type.
        RunNmap removedTask = null;
        // The same lock as addToQue and deleteSubnetFromScan, which change the queues and maps too.
        synchronized(THREADQUEWRITELOCK){
        if(queType == ON_DEMAND_QUE){
            logger.log(Level.INFO, "Before getting From OnDemandQue || OnDemand Que size : {0} : onDemandQue : {1}",new Object[]{onDemandQue.size(),onDemandQue});
            if (!onDemandQue.isEmpty()) {
                // Head of the list, so tasks are scanned in the order they were queued.
                removedTask = (RunNmap) onDemandQue.removeFirst();
                // Once taken, the subnet is no longer in the map, so deleteSubnetFromScan can
                // reach it only through onDemandTask.
                onDemandQueMap.remove(removedTask.getSubnetId());
                logger.log(Level.INFO, "Removed scanTask for scanning from OnDemand Que: subnet ID {0} subnet Address",new Object[]{removedTask.getSubnetId(),removedTask.getSubnetInAction()});
            }
            logger.log(Level.WARNING, "After getting From OnDemandQue || OnDemand Que size : {0} : onDemandQue : {1}",new Object[]{onDemandQue.size(),onDemandQue});
        } else if(queType == SCHEDULER_QUE) {
            logger.log(Level.INFO, "Before getting From Scheduler que || Scheduler Que size : {0} : SchedulerQue : {1}",new Object[]{schedulerQue.size(),schedulerQue});
            if(!schedulerQue.isEmpty()) {
                removedTask = (RunNmap) schedulerQue.removeFirst();
                // Same head removal for the scheduler list, keeping its map in step.
                schedulerQueMap.remove(removedTask.getSubnetId());
                logger.log(Level.INFO, "Removed scanTask for scanning from Scheduler Que: subnet ID {0} subnet Address",new Object[]{removedTask.getSubnetId(),removedTask.getSubnetInAction()});
            }
            logger.log(Level.WARNING, "After getting From Scheduler que || Scheduler que size : {0} : SchedulerQue : {1}",new Object[]{schedulerQue.size(),schedulerQue});
        }
        }
        return removedTask;
    }
    
    /**
     * Get the scanTask from the given Queue for scanning.
     * Returns null if the queue is empty or on error.
     */
    private static RunNmap getTaskForScanning(int queType) {
        logger.log(Level.WARNING, "getTask from {0} Que : getTaskForScanning() in SubnetNmapScanManager.java",queType == ON_DEMAND_QUE ? "OnDemand" : "Scheduler");
        try {            
            // Any runtime error from getFromQue becomes a null result, which the caller treats
            // like an empty list.
            return getFromQue(queType);
        } catch(Exception e) {
            logger.log(Level.WARNING, "Exception in getTaskForScanning() : {0}",e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * return the first Scanning Task from the queue.
     * wait unitl some onDemand or Scheduler Task added to the queue for scannig.
     * this method is called from both the th ThreadQueManager Thread
     */
    private RunNmap getFirstSubnetTaskFromQue(int queType, ThreadQueManager queManager) {
        // First attempt before waiting; when it returns a task, the wait loop below is skipped.
        RunNmap task = getTaskForScanning(queType);
        if(queType == ON_DEMAND_QUE) {
            synchronized (ONDEMANDQUELOCK) {
                // The loop ends when a task is found or halt clears run; in the second case null
                // is returned and the worker loop exits.
                while (task == null && queManager.run) {
                    try {
                        logger.log(Level.INFO,
                                "Before Waiting Nmap OnDemand Que Size in getFirstThreadFromQue() : {0}",
                                getPriorityQueSize());
                        if (isOnDemandThreadMovedToWait == null) {
                            isOnDemandThreadMovedToWait = new Object();
                        }
                        // The timeout is in milliseconds, so the worker checks the list again at
                        // least every 100 seconds even with no notify.
                        ONDEMANDQUELOCK.wait(100000);
                        logger.log(Level.INFO, "Nmap onDemand Thread released from Wait..");
                    } catch (InterruptedException e) {
                        logger.log(Level.WARNING,
                                "InterruptedException in getFirstThreadFromQue() : {0}", e);
                    }
                    // Checked again after every wake-up, because a notify can come from a delete,
                    // a halt, or an add for a subnet that was a duplicate.
                    task = getTaskForScanning(ON_DEMAND_QUE);
                }
            }
        } else if(queType == SCHEDULER_QUE){
            synchronized (SCHEDULERQUELOCK) {
                while (task == null && queManager.run) {
                    try {
                        logger.log(Level.INFO,
                                "Before Waiting Nmap Scheduler Que Size in getFirstThreadFromQue() : {0}",
                                getschedulerQueSize());
                        if (isOnSchedulerThreadMovedToWait == null) {
                            isOnSchedulerThreadMovedToWait = new Object();
                        }
                        // Same 100-second timed wait for the scheduler worker.
                        SCHEDULERQUELOCK.wait(100000);
                        logger.log(Level.INFO, "Nmap Scheduler Que released from Wait..");
                    } catch (InterruptedException e) {
                        logger.log(Level.WARNING,
                                "InterruptedException in getFirstThreadFromQue() : {0}", e);
                    }
                    task = getTaskForScanning(SCHEDULER_QUE);
                }
            }
        }
        // Null only if run was cleared while waiting, or if queType matched neither type.
        return task;
    }
    
    /**
     * Class to keep the Queus Under Maintainance
     * It will run in of the method of the Class and keep running the thread un6til it get terminated.
     * If there is no process in the queue to run then they sleeps untill any task is added to the ThreadQueManager.
     */
    class ThreadQueManager implements Runnable {
        /**
         * halt() clears this flag and wakes the thread. A thread waiting for work then ends; one
         * that is scanning ends after that scan.
         */
        volatile boolean run = true;
        /**
         * Picks which list, lock and current-task field this worker uses.
         */
        int queType = -1;
        
        ThreadQueManager(int queType) {
            this.queType = queType;
        }
        
        @Override
        public void run() {
            // run is checked after each scan, so a halt during a scan takes effect once that scan
            // returns.
            while(run) {
                logger.log(Level.INFO, " run() method is called in ThreadQueManager");
                try {
                    if(queType == ON_DEMAND_QUE) {
                        // Stored in the outer field so deleteSubnetFromScan can stop the running
                        // scan; after a halt it may be set to null.
                        onDemandTask = getFirstSubnetTaskFromQue(ON_DEMAND_QUE, this);
                        if(onDemandTask != null) {
                            // The scan runs on this worker thread, so the next task is taken only
                            // when it returns.
                            onDemandTask.scanSubnetWithNMap();
                        }
                    } else if(queType == SCHEDULER_QUE) {
                        schedulerTask = getFirstSubnetTaskFromQue(SCHEDULER_QUE, this);
                        if(schedulerTask != null) {
                            schedulerTask.scanSubnetWithNMap();
                        }
                    }
                } catch(Exception e) {
                    logger.log(Level.WARNING,
                            "Exception in ThreadQueManager in SubnetNmapScanManager.java : {0}",
                            e);
                }
            }
        }
        
        protected void halt() {
            logger.log(Level.INFO,"Halting ThreadQueManager in SubnetNmapScanManager.java");
            // run is volatile, so the waiting thread sees the change; the notify after it makes
            // that thread leave its wait and check run again.
            run = false;
            notifyTaskAdd(queType);
        }
        
        /**
         * The parameter hides the field; callers pass either ADD_TO_* or queue-type values, which
         * match because they share 1 and 2.
         */
        protected void notifyTaskAdd(int queType) {
            if(queType == ON_DEMAND_QUE) {
                synchronized (ONDEMANDQUELOCK) {
                    ONDEMANDQUELOCK.notifyAll();
                    logger.log(Level.WARNING,
                            "ONDEMANDQUELOCK notified in notifyTaskAdd() in SubnetNmapScanManager.java");
                }
            } else if(queType == SCHEDULER_QUE) {
                synchronized (SCHEDULERQUELOCK) {
                    SCHEDULERQUELOCK.notifyAll();
                    logger.log(Level.WARNING,
                            "SCHEDULERQUELOCK notified in notifyTaskAdd() in SubnetNmapScanManager.java");
                }                
            }
        }
    }
    
    /**
     * Get the size of the Scheduler Queue
     */
    private static int getschedulerQueSize() {
        // Read without THREADQUEWRITELOCK; its value goes only into log lines.
        return schedulerQue.size();
    }
    
    /**
     * Get the size of the OnDemand Queue
     */
    private static int getPriorityQueSize() {
        // Used only for the log line before the on-demand worker waits.
        return onDemandQue.size();
    }
    
    /**
     * update the Status of the Task in DB which come into the Queue and running for the process
     * @param subnetIds
     * @param status
     */
    private void updateStatus(Object subnetIds,Integer status){            
        logger.log(Level.INFO,"updateStatus({0}) method in SubnetNmapScanManager.java Called",status);            
        try {
            synchronized (THREADQUE_STATUS_UPDATE_LOCK) {
                // The NETID condition is built from the whole array of IDs that addToQue passes
                // in.
                Criteria netIdCriteria = new Criteria(new Column("SubNetwork","NETID"),subnetIds,8);
                // Only rows whose STATUS is currently RunNmap.IN_PROGRESS are changed; other rows
                // in the array keep their status.
                Criteria criteria = new Criteria(new Column("SubNetwork","STATUS"),RunNmap.IN_PROGRESS,1).and(netIdCriteria);
                UpdateQuery query = new UpdateQueryImpl("SubNetwork");
                query.setUpdateColumn("STATUS",status);
                query.setCriteria(criteria);
                logger.log(Level.INFO, "SubnetNmapScanManager.java update Status Criteria ::: {0}", criteria);
                DataAccess.update(query);
                // When NmsUtil.getServerRole() returns 2, the same update query is also passed to
                // OputilsDistributionUtil.updateSPMDataUpdQu.
                if (NmsUtil.getServerRole() == 2) {
                    new OputilsDistributionUtil().updateSPMDataUpdQu(query);
                }
            }
        } catch(Exception ex) {
            // Errors are logged only; the queue change that caused this update stays in place.
            logger.log(Level.WARNING,"Exception in updateStatus() method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
    
    /**
     * Update the Status of the subnet with the given Network ID in Database
     * @param netId
     * @param status
     */
    public void updateStatus(Long netId, Integer status) {
        logger.log(Level.INFO, "updateStatus({0},{1}) method in SubnetNmapScanManager.java Called", new Object[]{netId, status});
        try {
            synchronized (THREADQUE_STATUS_UPDATE_LOCK) {
                // A single-row update by NETID with no condition on the current status, unlike the
                // array version above.
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETID"), netId, 0);
                UpdateQuery query = new UpdateQueryImpl("SubNetwork");
                query.setUpdateColumn("STATUS", status);
                query.setCriteria(criteria);
                // Only a finished scan also records LAST_SCAN_TIME, set to the current time;
                // equals compares the Integer values.
                if(status.equals(RunNmap.FINISHED_SCAN)){
                    query.setUpdateColumn("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
                }
                DataAccess.update(query);
                if (NmsUtil.getServerRole() == 2) {
                    new OputilsDistributionUtil().updateSPMDataUpdQu(query);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updateStatus(netId,status) method in SubnetNmapScanManager.java===>{0}", ex);
        }
    }
    
    /**
     * Delete the subnet from the corresponding queue, or stop its running scan.
     * @param subnetId
     */
    public synchronized void deleteSubnetFromScan(Long subnetId) {
        logger.log(Level.INFO,"deleteSubnetFromScan() method in " + "SubnetNmapScanManager.java Called || {0}", subnetId);
        try {
            // A null ID skips all removals but still wakes both workers below.
            if(subnetId != null) {
                synchronized(THREADQUEWRITELOCK){
                // Checked in order, with only the first match acted on: on-demand list, scheduler
                // list, running on-demand scan, running scheduler scan.
                if(onDemandQueMap.containsKey(subnetId)) {
                    onDemandQue.remove(onDemandQueMap.get(subnetId));
                    onDemandQueMap.remove(subnetId);
                    logger.log(Level.INFO,"Subnet ''{0}'' successfully deleted from OnDemand Que",subnetId);
                } else if(schedulerQueMap.containsKey(subnetId)){
                    schedulerQue.remove(schedulerQueMap.get(subnetId));
                    schedulerQueMap.remove(subnetId);
                    logger.log(Level.INFO,"Subnet ''{0}'' successfully deleted from Scheduler Que",subnetId);
                } else if(onDemandTask != null && subnetId == onDemandTask.getSubnetId()) {
                    // The subnet is no longer in either map, so stopping its scan process is the
                    // only way to drop it.
                    onDemandTask.killCurrentSubnetScanProcess();
                    logger.log(Level.INFO,"Scanning Stopped and Subnet ''{0}'' successfully deleted from OnDemand Scan",subnetId);
                } else if(schedulerTask != null && subnetId == schedulerTask.getSubnetId()) {
                    schedulerTask.killCurrentSubnetScanProcess();
                    logger.log(Level.INFO,"Scanning Stopped Subnet ''{0}'' successfully deleted from Scheduler Scan",subnetId);
                }
                }
            }
            // Both workers are woken; one whose list is still empty checks again and goes back to
            // waiting.
            if(onDemandThread != null) {
                onDemandThread.notifyTaskAdd(ON_DEMAND_QUE);
            }
            if(schedulerThread != null) {
                schedulerThread.notifyTaskAdd(SCHEDULER_QUE);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception in deleteSubnetFromScan() method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
    
    /**
     * Delete the subnets in the given data from the corresponding queue.
     * @param deleteFrom
     * @param data
     */
    public void deleteSubnetFromScan(String deleteFrom,DataObject data) {
        logger.log(Level.INFO,"deleteSubnetFromScan() method in " + "SubnetNmapScanManager.java Called || Action : {0} Data : {1}",new Object[]{deleteFrom,data});
        try {
            // Every SubNetwork row in the data object is handled; other tables in it are ignored.
            Iterator itr = data.getRows("SubNetwork");
            while(itr.hasNext()) {
                Row row = (Row) itr.next();
                // The value at column index 1 is taken as the subnet ID; a value that is not a
                // Long throws, and the catch below then ends the loop, skipping the rows after it.
                Long subnetId = (Long) row.get(1);
                // Each call takes the instance monitor on its own, so adds from other threads can
                // interleave between rows.
                deleteSubnetFromScan(subnetId);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception in deleteSubnetFromScan(delFrom, resIDs) method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
}
