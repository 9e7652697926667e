/*
 * Keeps a process-wide pool of NetUtilsSnmpTarget objects, each tagged with a status string, so
 * SNMP requests reuse targets instead of building new ones. getSnmpTarget claims the first idle
 * target or creates one, resets it to default settings and hands it out; returnSnmpTarget just
 * marks it idle again. Once the pool holds more than 25 targets, idle ones are released and
 * dropped before the next hand-out. New targets share one SnmpSession obtained lazily from
 * OPMSnmpAPIUtil.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.netutils.fw.NetUtilsDataManager;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class NetUtilsSnmpTargetFactory {

    private static Object lock = new Object();
    /**
     * Every target created, busy or idle; entries leave it only in updateTargetKeeper.
     */
    private static Vector targetKeeper;
    private static NetUtilsSnmpTargetFactory factory;
    
    private final String notInUse = "Not in Use";
    private final String inUse = "In Use";
    
    private static SnmpSession snmpSession = null;

    private NetUtilsSnmpTargetFactory() {
        targetKeeper = new Vector();
    }

    public static synchronized NetUtilsSnmpTargetFactory getInstance() {
        if(factory == null ) {
            factory = new NetUtilsSnmpTargetFactory();
        }
        return factory;
    }

    public NetUtilsSnmpTarget getSnmpTarget () {
        // Trims only above 25; for example, with 28 targets of which 5 are idle, the first 3 idle
        // ones found are released, leaving 25.
        if(targetKeeper.size() > 25) {
            updateTargetKeeper();
        }
        NetUtilsSnmpTarget target = getIdleTarget();
        // Defaults are reapplied on every hand-out, so port, version, retries and timeout left by
        // a previous borrower do not carry over.
        setDefaultProperties(target);
        target.setMaxNumRows(10000);
		target.setCharacterEncoding(NetUtilsDataManager.getInstance().getNetUtilsEncoding());
        return target;
    }
	
    public NetUtilsSnmpTarget getSnmpTargetDB() {
	return getSnmpTarget();
    }

    private void setDefaultProperties (SnmpTarget target) {
        target.setRetries(0);
        target.setTargetPort(161);
        target.setTimeout(4);
        target.setSnmpVersion(0);
        target.setMaxNumRows(10000);

        loadMibs(target);
    }
    
    private void loadMibs (SnmpTarget target) {
        MibOperations mibOps = MibCollector.getInstance().getMibOperations();
        if(mibOps != null && mibOps.getModuleSize() != 0) {
            target.setMibOperations(mibOps);
        }
    }

    /**
     * Expects a target obtained from this factory, since any other SnmpTarget fails the cast with
     * ClassCastException. The target stays in the pool and becomes claimable by the next
     * getIdleTarget.
     */
    public void returnSnmpTarget(SnmpTarget snmpTarget) {
        NetUtilsSnmpTarget target = (NetUtilsSnmpTarget) snmpTarget;
        target.setAttemptComplete(false);
        target.setStatus(notInUse);
    }
    
    private NetUtilsSnmpTarget getNewTarget() {
        NetUtilsSnmpTarget target = null;
	// The session is fetched once and shared by all later targets; while none is available, each
	// target is built with the default constructor.
	if(snmpSession == null){
	    snmpSession = OPMSnmpAPIUtil.getInstance().getSnmpSessionForUtility("UtilitySession");
	}
	if(snmpSession != null){
	    target = new NetUtilsSnmpTarget(snmpSession,new MibOperations());
	}
	else{
	    target = new NetUtilsSnmpTarget();
	}
        
        // Marked in use before it joins the pool, so no scan can claim it as idle.
        target.setStatus(inUse);
		target.setCharacterEncoding(NetUtilsDataManager.getInstance().getNetUtilsEncoding());
        target.setAttemptComplete(true);
        target.setAttemptPartial(true);
        target.setMaxNumRows(10000);
        target.validateUser(true);
		targetKeeper.addElement(target);
        return target;
    }

    private NetUtilsSnmpTarget getIdleTarget() {
        Enumeration allTargets = targetKeeper.elements();

        NetUtilsSnmpTarget target = null;
        String status = null;
        // Checking and claiming a status happen under the lock so two threads cannot take the same
        // idle target; when none is idle, a new one is created.
        synchronized (lock) {
            while(allTargets.hasMoreElements()) {
                target = (NetUtilsSnmpTarget) allTargets.nextElement();
                status = target.getStatus();
                        
                if(status.equals(notInUse)) {
                    target.setStatus(inUse);
				    target.setCharacterEncoding(NetUtilsDataManager.getInstance().getNetUtilsEncoding());
                }
                else {
                    target = null;
                    continue;
                }
                return (target);
            }
        }
        target = getNewTarget();
        return target;
    }
	
    private void updateTargetKeeper() 
    {
        Iterator allTargets = targetKeeper.iterator();
        synchronized (lock) {
			System.out.println("9811131  ::: updateTargetKeeper() || Total No.of Targets :: "+targetKeeper.size());
            NetUtilsSnmpTarget target = null;
            // Stops as soon as the pool is back to 25, so only as many idle targets as needed are
            // released and busy ones are never removed.
            while(allTargets.hasNext() && targetKeeper.size() > 25) {
                target = (NetUtilsSnmpTarget) allTargets.next();
                String status = target.getStatus();
                if(status.equals(notInUse)) {
                    target.releaseResources();
                    allTargets.remove();
                    target = null;
                }
            }
			System.out.println("9811131  ::: updateTargetKeeper() || After cleanup :: Total No.of Targets :: "+targetKeeper.size());
        }
    }

}
