package com.adventnet.netutils.fw.util;

import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.netutils.fw.NetUtilsDataManager;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Enumeration;
import java.util.Vector;

public class NetUtilsSnmpTargetFactory {

	private static Object lock = new Object();

	private static Vector targetKeeper;

	private static NetUtilsSnmpTargetFactory factory;

	private final String notInUse = "Not in Use";

	private final String inUse = "In Use";

	private static SnmpSession snmpSession = null;

	private NetUtilsSnmpTargetFactory(){
		targetKeeper=new Vector();
	}

	public static NetUtilsSnmpTargetFactory getInstance(){
		if(factory==null){
			factory=new NetUtilsSnmpTargetFactory();
		}
		return factory;
	}

	public NetUtilsSnmpTarget getSnmpTarget(){
		// Trimming happens only above 1000 entries and drops only idle targets, so the pool can
		// stay larger while that many are in use.
		if(targetKeeper.size()>1000){
			updateTargetKeeper();
		}
		NetUtilsSnmpTarget target=getIdleTarget();
		setDefaultProperties(target);
		target.setMaxNumRows(10000);
		target.setCharacterEncoding(NetUtilsDataManager.getInstance().getNetUtilsEncoding());
	
		return target;

	}
	public NetUtilsSnmpTarget getSnmpTargetDB(){
		NetUtilsSnmpTarget target=getSnmpTarget();
		return target;
	}

	private void setDefaultProperties(SnmpTarget target){
		target.setRetries(0);
		// Port 161 is the standard SNMP agent port; version 0 selects SNMPv1.
		target.setTargetPort(161);
		target.setTimeout(4);
		target.setSnmpVersion(0);
		target.setMaxNumRows(10000);
		loadMibs(target);
		
	}
	
	private void loadMibs(SnmpTarget target){
    	MibOperations mibOps = (MibCollector.getInstance()).getMibOperations(); 
        
    	// Shared MIBs are attached only when at least one module is loaded.
    	if ((mibOps != null) && (mibOps.getModuleSize() != 0)) {
            target.setMibOperations(mibOps);           
        }
	}
	public void returnSnmpTarget(SnmpTarget snmpTarget){
		NetUtilsSnmpTarget target=(NetUtilsSnmpTarget)snmpTarget;
		target.setAttemptComplete(false);
		target.setStatus(notInUse);
		target.releaseResources();
		// Removing the target from the pool means a returned target is never handed out again by
		// getIdleTarget; only targets still in the pool can be reused.
		targetKeeper.remove(target);
		target=null;
	}

	private NetUtilsSnmpTarget getNewTarget(){
		NetUtilsSnmpTarget target=null;
		// One session is looked up once and shared by every new target; if it is null, the
		// no-argument constructor is used and the lookup is retried on the next call.
		if(snmpSession == null)
			snmpSession = OPMSnmpAPIUtil.getInstance().getSnmpSessionForUtility("UtilitySession");
		if(snmpSession != null) 
			target = new NetUtilsSnmpTarget(snmpSession, new MibOperations());
		else
			target = new NetUtilsSnmpTarget();

		target.setStatus(inUse);
		target.setCharacterEncoding(NetUtilsDataManager.getInstance().getNetUtilsEncoding());
		target.setAttemptComplete(true);
		target.setAttemptPartial(true);
		target.setMaxNumRows(10000);
		target.validateUser(true);
		targetKeeper.addElement(target);
		return target;
	}
	// reuses the first idle target in the pool, otherwise creates a new one
	private NetUtilsSnmpTarget getIdleTarget(){
		Enumeration e=targetKeeper.elements();
		NetUtilsSnmpTarget target=null;
		String status=null;
		// The status check and the switch to in use happen under the lock, so two callers here
		// cannot claim the same idle target.
		synchronized(lock){
			while(e.hasMoreElements()){
				NetUtilsSnmpTarget tempTarget=(NetUtilsSnmpTarget)e.nextElement();
				status=tempTarget.getStatus();
				if(status.equals(notInUse)){
					target=tempTarget;
					target.setStatus(inUse);
					target.setCharacterEncoding(NetUtilsDataManager.getInstance().getNetUtilsEncoding());
					return target;
				}
			}
		}	

		return getNewTarget();
	}
	// drops idle targets until the pool is back to 1000 entries
	private void updateTargetKeeper(){
		try {
			Enumeration e = targetKeeper.elements();
			synchronized (lock){
				while (e.hasMoreElements() && targetKeeper.size() > 1000) {
					NetUtilsSnmpTarget target = (NetUtilsSnmpTarget) e
							.nextElement();
					String status = target.getStatus();
					if (status.equals(notInUse)) {
						target.releaseResources();
						targetKeeper.remove(target);
						target = null;
					}

				}
			}
		} catch (Exception e) {

		}
	}

}
