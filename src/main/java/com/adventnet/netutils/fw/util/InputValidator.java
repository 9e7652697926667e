/*
 * Checks whether a host can be reached and managed before a network tool uses it, returning null
 * when a check passes and otherwise either an error text or a message key. SNMP checks go through
 * one shared SnmpPing, or through pooled targets borrowed from NetUtilsSnmpTargetFactory and
 * handed back after the request. When an SNMP probe fails, an ICMP ping decides whether the host
 * itself is unreachable or unknown. The ping parameters are static fields shared by all callers:
 * they start from GeneralSettings defaults and are replaced by setICMPParameter. Most overloads
 * fill in defaults and delegate to a fuller form.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InputValidator {
    private static String userName;
    private static HttpServletRequest request;
    /**
     * Ping count, packet size, time to live and timeout used by checkAlivenessNew; being static, a
     * call to setICMPParameter changes them for every later caller in the process.
     */
    private static int count = GeneralSettings.DEFAULT_PING_COUNT;
    private static int size = GeneralSettings.DEFAULT_PACKET_SIZE;
    private static int ttl = GeneralSettings.DEFAULT_TIME_TO_LIVE;
    private static int timeout = 5;
    /**
     * Created lazily on first use and then reused by every validation method.
     */
    private static SnmpPing snmpPing;
    private static Ping ping;
    private static Logger logger;
    private static NetUtilsUserHistory userHistory;
 
    private InputValidator() {
    }

    public static void setUserName(String user){
        userName = user;    
    }

    public static void setRequest(HttpServletRequest req){
        request = req;    
    }    

    /**
     * Call after setUserName or setRequest: a null or empty user name is resolved from the stored
     * request, and that user's GENERAL_SETTINGS history object supplies count, size and TTL, while
     * the timeout is fixed at 3. If the history holds no settings for the user, the getter calls
     * throw NullPointerException.
     */
    public static void setICMPParameter(){
        userHistory = NetUtilsUserHistory.getInstance();
        if (userName == null || userName.length() == 0) {
            userName = WebClientUtilities.getUserName(request);
        }
        GeneralSettings settings = (GeneralSettings) userHistory.getHistoryObject(userName , "GENERAL_SETTINGS");
        count = settings.getICMPPingCount();
        size = settings.getICMPPacketSize();
        ttl = settings.getICMPTimeToLive();
        timeout = 3;    
    }

    /**
     * @param ipOrHost A string value which denotes the IP Address/Host Name of the SNMP Target.
     * @param community A string value which denotes the SNMP Community.
     */
    public static String validateSNMPNode(String ipOrHost , String community) {
        // Uses port 161; the chain below then adds 0 retries and a timeout of 4.
        return (validateSNMPNode(ipOrHost , community , 161));
    }


    /**
     * @param ipOrHost A string value which denotes the IP Address/Host Name of the SNMP Target.
     * @param community A string value which denotes the SNMP Community.
     * @param port An integer value which denotes the SNMP Target Port.
     */
    public static String validateSNMPNode(String ipOrHost , String community , int port) {
        return (validateSNMPNode(ipOrHost , community , port , 0));
    }

    /**
     * @param ipOrHost A string value which denotes the IP Address/Host Name of the SNMP Target.
     * @param community A string value which denotes the SNMP Community.
     * @param port An integer value which denotes the SNMP Target Port.
     * @param retries An integer value which denotes the no.of.retries for SNMP Request.
     */
    public static String validateSNMPNode(String ipOrHost , String community , int port , int retries) {
        return (validateSNMPNode(ipOrHost , community , port , retries , 4));
    }

    /**
     * @param ipOrHost A string value which denotes the IP Address/Host Name of the SNMP Target.
     * @param community A string value which denotes the SNMP Community.
     * @param port An integer value which denotes the SNMP Target Port.
     * @param retries An integer value which denotes the no.of.retries for SNMP Request.
     * @param timeout An integer value which denotes the timeout for SNMP Request.
     */
    public static String validateSNMPNode(String ipOrHost , String community , int port , int retries , int timeout) {
        snmpPing    = (snmpPing == null) ? new SnmpPing() : snmpPing;
        ping        = (ping == null) ? new Ping() : ping;
 
        String errorMsg = null;
        // The host is resolved to an IP first; if NetUtilities.getIP yields null or empty, the
        // method reports missing input and no SNMP request is sent.
        ipOrHost = NetUtilities.getIP(ipOrHost);
        if(ipOrHost == null || ipOrHost.length() == 0 || community == null || community.length() == 0) {
            errorMsg = I18nUtil.getString("Inputs could not be null") ;
            return errorMsg;
        }
        
        /* check if IDC */
        errorMsg = IDCValidator.validateIDCNetwork(ipOrHost);
        if (errorMsg != null) {
            return errorMsg;
        }
  
        if (!snmpPing.snmpping(ipOrHost,community,port,retries,timeout)) {
        	errorMsg = ErrorUtil.getRemarksMsg("opu.ql.NO_RESPONSE_SNMP", ipOrHost);
        }
        
        // A null message here means the SNMP probe answered, so the node is valid and no ping is
        // sent.
        if (errorMsg == null) {
        	return errorMsg;
        }
        
        // Reached only after an SNMP failure: if ICMP also fails, its unreachable or unknown-host
        // message is returned instead; if the host answers ping, the SNMP no-response message
        // stands, meaning the host is up but not answering on this community or port.
        String errorMsgFromIcmp = checkAlivenessNew(ipOrHost);
        if (errorMsgFromIcmp != null) {
        	return errorMsgFromIcmp;
        }
        
        return errorMsg;
    } // End of validateSNMPNode

    /**
     * Same flow as the five-argument validateSNMPNode, but the host is used as given without IP
     * resolution and its own errors are raw message keys rather than localised text; the ICMP
     * fallback still returns the formatted message from checkAlivenessNew.
     */
    public static String validateSNMPNodeNew(String ipOrHost , String community , int port , int retries ,
	 													int timeout) {
        snmpPing    = (snmpPing == null) ? new SnmpPing() : snmpPing;
        ping        = (ping == null) ? new Ping() : ping;
 
        String errorMsg = null;
        if(ipOrHost == null || ipOrHost.length() == 0 || community == null || community.length() == 0) {
            errorMsg = "opu.common.INPUT_COULD_NOT_BE_NULL";
            return errorMsg;
        }
        
        /* check if IDC */
        errorMsg = IDCValidator.validateIDCNetwork(ipOrHost);
        if (errorMsg != null) {
            return errorMsg;
        }
  
        if (!snmpPing.snmpping(ipOrHost,community,port,retries,timeout)) {
        	errorMsg = "opu.ql.NO_RESPONSE_SNMP";
        }
        
        if (errorMsg == null) {
        	return errorMsg;
        }
        
        String errorMsgFromIcmp = checkAlivenessNew(ipOrHost);
        if (errorMsgFromIcmp != null) {
        	return errorMsgFromIcmp;
        }
        
        return errorMsg;
    } // End of validateSNMPNodeNew
    
    /**
     * Version-aware probe that stops at the SNMP answer: no IDC check and no ICMP fallback, so the
     * result is null or one of two message keys.
     */
    public static String validateSNMPNode(String ipOrHost , String community , int port , int retries ,
                                          int timeout , int snmpVersion) {      

	getLogger().log(Level.WARNING, "ipOrHost ====> {0} snmpVersion-->{1}", new Object[]{ipOrHost, snmpVersion});
    
       	snmpPing = (snmpPing == null) ? new SnmpPing() : snmpPing;
        String errorMsg = null;
        if(ipOrHost == null || ipOrHost.length() == 0 || community == null || community.length() == 0) {
            errorMsg = "opu.common.INPUT_COULD_NOT_BE_NULL";
            return errorMsg;
        }
        if(!snmpPing.snmpping(ipOrHost , community , port , retries , timeout , snmpVersion)) {
            errorMsg = "opu.ql.NO_RESPONSE_SNMP";
        }
        return errorMsg;
    }

    public static String checkAliveness(String ipOrHost) {
    	return checkAlivenessNew(ipOrHost);
    }
    
    public static String checkAlivenessNew(String ipOrHost) {
        InputValidator.ping        = (InputValidator.ping == null) ? new Ping() : InputValidator.ping  ;
        if (!Ping.ping(ipOrHost,count,size,ttl,timeout)) {
			String dnsName = NetUtilities.getDNSName(ipOrHost);
			if (dnsName != null && (!CommonUtil.validateIP(ipOrHost) || !dnsName.equals(ipOrHost))) {
				dnsName = (dnsName != null) ? dnsName : "";
				String ipAddress = NetUtilities.getIP(ipOrHost);
				if (ipAddress != null && !ipAddress.equalsIgnoreCase(dnsName)) {
					return ErrorUtil.getRemarksMsg("opu.errorcode.UNREACHABLE_HOST", ipOrHost);
				} else {
					return ErrorUtil.getRemarksMsg("opu.common.UnknownHost", ipOrHost);
				}
			} else {
				return ErrorUtil.getRemarksMsg("opu.common.UnknownHost", ipOrHost);
			}
        }
		
		return null;
    }

    public static String validateCiscoRouter(String host, String community) {
        return (validateCiscoRouter(host, community, null));
    }
    
    public static String validateCiscoDevice(String host, String community, int snmpport, int snmpretries, String userName, Hashtable snmpV3Credentials, int version) {
        // Fills in a timeout of 5 and delegates.
        return (validateCiscoDevice(host, community, snmpport, snmpretries, 5, userName, snmpV3Credentials, version));
    }

    /**
     * Reads sysObjectID (.1.3.6.1.2.1.1.2.0) through a target built by setUpTarget and accepts the
     * device only when that OID lies under the enterprise subtree .1.3.6.1.4.1.9. The target goes
     * back to the pool right after the single GET, before the answer is inspected.
     */
    public static String validateCiscoDevice(String host, String community, int snmpport, int snmpretries, int snmpTimeOut, String userName, Hashtable snmpV3Credentials, int version) {
	
	NetUtilsSnmpTarget target = setUpTarget(host, snmpport, community, snmpretries,snmpTimeOut, version, snmpV3Credentials);
	SnmpOID ciscoOID = new SnmpOID(".1.3.6.1.4.1.9");
	SnmpVar sysObjectId = target.snmpGet(new SnmpOID(".1.3.6.1.2.1.1.2.0"));
	NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
	getLogger().log(Level.WARNING, "DEBUG LOG 2 ### validateCiscoDevice checking the snmp response obj ===>{0} ", sysObjectId);
	if (sysObjectId == null) {
	    return ErrorUtil.getRemarksMsg("opu.ql.NO_RESPONSE_SNMP", host);
	}
	// The value is turned into text and reparsed as an OID for the subtree test; for example
	// .1.3.6.1.4.1.9.1.122 lies inside .1.3.6.1.4.1.9, while .1.3.6.1.4.1.11.2 does not.
	SnmpOID oid = new SnmpOID ("" + sysObjectId.getVarObject());
	getLogger().log(Level.WARNING, "DEBUG LOG 3 ### validateCiscoDevice checking is cisco device oid ==>{0}", oid);
	if (!SnmpTarget.isInSubTree(ciscoOID, oid)) {
	    return ErrorUtil.getRemarksMsg("opu.errorcode.NOT_A_CISCO_DEVICE", host);
	}
	return null;
    }
    
    /**
     * Uses the pool defaults (port 161, retries 0, timeout 4, version value 0) with only host and
     * community changed. Both SnmpUtil.getIsRouter on the same port and the sysObjectID subtree
     * test must pass; either failure gives the same not-a-router message.
     */
    public static String validateCiscoRouter(String host, String community, String userName) {
        NetUtilsSnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
        target.setTargetHost(host);
        target.setCommunity(community);
        
        int port = target.getTargetPort();
        SnmpOID ciscoOID = new SnmpOID(".1.3.6.1.4.1.9");
        SnmpVar sysObjectId = target.snmpGet(new SnmpOID(".1.3.6.1.2.1.1.2.0"));
        
        NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
        
        if (sysObjectId == null) {
            return ErrorUtil.getRemarksMsg("opu.ql.NO_RESPONSE_SNMP", host);
        }
        
        if (!SnmpUtil.getIsRouter(host, community, port)) {
            return ErrorUtil.getRemarksMsg("opu.errorcode.NOT_A_CISCO_ROUTER", host);
        }
        else {
            SnmpOID oid = new SnmpOID ("" + sysObjectId.getVarObject());
            
            if (!SnmpTarget.isInSubTree(ciscoOID, oid)) {
                return ErrorUtil.getRemarksMsg("opu.errorcode.NOT_A_CISCO_ROUTER", host);
            }
        }
        return null;
    }
    


    /**
     * Borrows a pooled target, so the caller must give it back with returnSnmpTarget. Version 3
     * builds the target from the v3 credentials through SnmpPing and creates the user tables,
     * switching to manage_v3_tables when the entry already exists; community is not applied there.
     * Versions 1 and 2 map to API values 0 and 1, and any other value keeps the pool default 0
     * while still setting host, port, community, retries and timeout.
     */
    public static NetUtilsSnmpTarget setUpTarget(String host, int port, String community, int snmpRetries, int snmpTimeout, int snmpVersion, Hashtable v3Credentials)
    {
	NetUtilsSnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTargetDB();
	if(snmpVersion == 3) {
	    snmpPing = (snmpPing == null) ? new SnmpPing() : snmpPing;
	    target = snmpPing.getSnmpV3Taraget(port, snmpRetries, snmpTimeout, v3Credentials, target);
	    target.setTargetHost(host);
	    int ret = target.create_v3_tables();
	    if(ret == SnmpTarget.V3_ENTRY_EXISTS){
		target.manage_v3_tables();
	    }
	    snmpPing.checkSnmpResponse(ret,"From spm$ setUpTarget()",target.getErrorString());
	} else {
	    if(snmpVersion == 1) {
		target.setSnmpVersion(0);
	    }
	    else if(snmpVersion == 2) {
		target.setSnmpVersion(1);
	    }
	    target.setTargetHost(host);
	    target.setTargetPort(port);
	    target.setCommunity(community);
	    target.setRetries(snmpRetries);
	    target.setTimeout(snmpTimeout);
	}
	return target;
    }
    
    public static String validateWriteCommunity(String host, String writeCommunity, int port) {
        return validateWriteCommunity(host , writeCommunity , port , null, 1);
    }

    public static String validateWriteCommunity(String host, String writeCommunity, int port, Hashtable snmpV3Credentials, int version) {
        return validateWriteCommunity(host , writeCommunity , port , 3 , 5 , snmpV3Credentials, version);
    }
    
    /**
     * Proves write access by a round trip on sysLocation (.1.3.6.1.2.1.1.6.0): reads the current
     * value, sets "test", and when "test" comes back writes the old value again and returns null.
     * Any other answer, or a DataException, gives the no-write-permission message.
     */
    public static String validateWriteCommunity(String host, String writeCommunity, int port, int snmpRetries, int snmpTimeout, Hashtable snmpV3Credentials, int version) {
	
	String errorMsg = null;
	SnmpTarget target = setUpTarget( host, port, writeCommunity, snmpRetries, snmpTimeout, version, snmpV3Credentials);
	target.setWriteCommunity(writeCommunity);
	target.setObjectID(".1.3.6.1.2.1.1.6.0");
	String sysLocation = target.snmpGet();
	String setValue;
	try {
	setValue = target.snmpSet("test");
	
	if (setValue != null && setValue.equals("test")) {
	    // Restores the original location so the check leaves the device as it found it; the target
	    // is returned here because the early return skips the release at the end.
	    target.snmpSet(sysLocation);//reset the value
	    NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
	    return null;
	}
	else {
	    errorMsg = I18nUtil.getMsg("opu.errorcode.NO_WRITE_PERMISSION_FOR_COMMUNITY"); 
	}
	}catch (DataException dex) {
	    dex.printStackTrace();
	    log("Framework : InputValidator : validateWriteCommunity() : No write permission for this community.");
	    errorMsg = I18nUtil.getMsg("opu.errorcode.NO_WRITE_PERMISSION_FOR_COMMUNITY"); 
	 
	}
	NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
	getLogger().log(Level.WARNING, "DEBUG LOG InputValidator validateWriteCommunity errorMsg==>{0} ", new Object[]{errorMsg});
	return errorMsg;
    }
    
    private static void log(String msg){
		getLogger().log(Level.INFO, msg);
    }
    
    /**
     * Created on first use from the framework_util logger and kept for all later calls.
     */
    private static Logger getLogger(){
        if (logger==null){
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }
    
} // End of class
