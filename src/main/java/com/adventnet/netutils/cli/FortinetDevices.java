/*
 * Collects ARP and DHCP data from a network device over Telnet or SSH and turns the raw command
 * output into tables and property lists. setLoninCredential stores the credentials and transport
 * choice in instance fields, and it must run first, through the two-argument constructor or
 * checkValidCliDevice, because processLoginInfo and getdhcpDetails both build their connection
 * from those fields. processLoginInfo fetches the "get system arp" output, which parsingArpInfo
 * turns into a MAC-to-IP table. getDHCPDetails runs getdhcpDetails for four commands, flattens the
 * DHCP server config with getInterfaces and getdividedBySpecialCharacter, and parses scopes,
 * ranges, reservations and leases. Session failures are caught and recorded as a message key in
 * errorMsg.
 */
package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * An instance serves one device at a time, because every session method reads the same credential
 * fields and writes the same errorMsg.
 */
public class FortinetDevices implements CLIRouter {
    /**
     * Shared by all instances and created lazily; every use goes through getLogger, since this
     * field is null until the first call.
     */
    private static Logger logger;
    private String userName = null;
    private String password = null;
    /**
     * Prompt expected after login; it is passed to the protocol options and read back as cliPrompt
     * for the commands.
     */
    private String sysPrompt = null;
    private String enUserName = null;
    private String enPassword = null;
    /**
     * Prompt expected after "enable"; it is used only for the command sent right after a
     * successful enable.
     */
    private String enPrompt = null;
    private String remoteHost = null;
    /**
     * Transport selector: 1 or 2 choose Telnet on port 23, and 3 or 4 choose SSH on port 22; the
     * code treats 1 and 2 the same, and 3 and 4 the same.
     */
    private Integer cliOption = null;
    /**
     * Message key of the most recent caught failure; it is assigned only in catch blocks, so a
     * later successful call leaves an earlier value in place.
     */
    private String errorMsg = null;
    /**
     * Starts as "checkRouter" and is switched to "CheckAndAdd" by checkValidCliDevice.
     */
    private String checkAndAdd = "checkRouter";

    public FortinetDevices() {
    }

    /**
     * Stores the credentials at construction so the session methods can be called directly; the
     * no-argument constructor leaves every field null, and processLoginInfo on such an instance
     * ends in the generic UNABLE_TO_HANDLE branch.
     */
    public FortinetDevices(String deviceName, Hashtable credentialTab) {
        setLoninCredential(deviceName, credentialTab);
    }

    /**
     * Reads fixed keys from the table; a missing key leaves its field null, and cliOption must be
     * stored as an Integer or the cast throws ClassCastException. An empty enUserName or
     * enPassword is later treated the same as an absent one.
     */
    private void setLoninCredential(String remoteHost, Hashtable routerCredential) {
        this.remoteHost = remoteHost;
        userName = (String) routerCredential.get("username");
        password = (String) routerCredential.get("password");
        sysPrompt = (String) routerCredential.get("prompt");
        enUserName = (String) routerCredential.get("enUserName");
        enPassword = (String) routerCredential.get("enPassword");
        enPrompt = (String) routerCredential.get("enPrompt");

        cliOption = (Integer) routerCredential.get("cliOption");

        getLogger().log(Level.WARNING, "FortinetDevices :setLoninCredential() remoteHost-->{0} , cliOption-->{1}", new Object[]{remoteHost, cliOption});

    }

    @Override
    public String processLoginInfo(CLIMessage cliMsg) throws Exception {
        String arpData = null;
        CLISession clisession = null;
        CLIMessage msg1 = new CLIMessage("get system arp");
        String cliPrompt = null;

        try {
            Object o = null;

            // Values 1 and 2 build Telnet options; a non-empty userName also sets ":" as the login
            // prompt so the login name gets sent.
            if (cliOption != null && (cliOption.equals(new Integer(1)) || cliOption.equals(new Integer(2)))) {
                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost(remoteHost);
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword(password);

                tp.setPrompt(sysPrompt);

                if (userName != null && userName.length() > 0) {
                    tp.setLoginPrompt(":");
                    tp.setLoginName(userName);
                }
                cliPrompt = tp.getPrompt();
                o = tp;
                log("FortinetDevices :getCLISession() if statement only telnet protocol using");
            } else if (cliOption != null && (cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4)))) {
                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost(remoteHost);
                spim.setRemotePort(22);
                spim.setPassword(password);
                spim.setPrompt(sysPrompt);

                if (userName != null && userName.length() > 0) {
                    spim.setLoginName(userName);
                }
                cliPrompt = spim.getPrompt();
                o = spim;
                log("FortinetDevices :getCLISession() else if statement only ssh protocol using");
            }
            // If cliOption is none of 1 to 4, o stays null and the session gets no options; if
            // cliOption is null, the equals call on the next line throws NullPointerException,
            // which lands in the generic UNABLE_TO_HANDLE branch.
            clisession = new CLISession((CLIProtocolOptions) o, true);
            // Only SSH sessions get an explicit transport provider class.
            if (cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4))) {
                clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            log("FortinetDevices : getCLISession()  control has to come in second level  cliOption--> " + cliOption);

            Properties prop = new Properties();
            boolean flag = false;

            // Prompt actions map prompt text to the reply the session sends. With both an enable
            // user and password, both prompts are answered; with only a password, only the
            // password prompt is. flag records that an enable step is needed.
            if ((enUserName != null && enPassword != null) && enUserName.length() > 0 && enPassword.length() > 0) {
                prop.setProperty("Username: ", enUserName + "\n");
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            } else if (enPassword != null && enPassword.length() > 0) {
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            }

            // Both spellings of the pager marker, with and without a trailing space, are answered
            // with a space so long output keeps paging instead of stalling.
            prop.setProperty("--More-- ", " ");
            prop.setProperty("--More--", " ");
            clisession.setCLIPromptAction(prop);

            // open performs the login with the options above; login, connect and SSH failures
            // surface as exceptions handled below.
            clisession.open();
            if (clisession == null) {
                log("FortinetDevices : processLoginInfo() Connection Failed ");
                return null;
            }
            log("FortinetDevices : processLoginInfo(show conf) connected");

            msg1.setCLIPrompt(cliPrompt);

            // When enable credentials exist, "enable" is sent and awaited at the login prompt, and
            // the ARP command then waits for enPrompt instead, since the prompt changes after
            // enable.
            if (flag) {
                CLIMessage msg = new CLIMessage("enable\n");
                msg.setCLIPrompt(cliPrompt);
                msg = clisession.syncSend(msg);
                msg1.setCLIPrompt(enPrompt);
            }
            msg1.setCommandEcho(false);
            CLIMessage response = clisession.syncSend(msg1);
            msg1.setCommandEcho(false);
            arpData = response.getData();
        } catch (Exception e) {

            // Each exception type maps to a message key in errorMsg, which checkValidCliDevice
            // returns; arpData stays null in every branch.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "FortinetDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "FortinetDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";

                getLogger().log(Level.WARNING, "FortinetDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            } else {
                e.printStackTrace();

                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) {0}", e);
            }

        } finally {
            // Closing in finally means a failed login or command still releases the session.
            if (clisession != null) {
                clisession.close();
            }
        }

        return arpData;
    }

    @Override
    public void parsingArpInfo(Hashtable snmpHash, String showArp) {
        Hashtable newArpTable = new Hashtable();
        CommonRouterDevices cmRouter = new CommonRouterDevices();
        try {
            getLogger().log(Level.WARNING, "FortinetDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[]{snmpHash.size(), remoteHost, showArp});

            // A null showArp gives no lines, so an empty table is still handed to updateArpInfo.
            String getString[] = (showArp != null) ? showArp.split("\n") : new String[]{};
            // level1 lets only the first dotted token on a line become the IP; level2 opens MAC
            // matching only after that IP was seen. Both flags reset at the end of each line.
            int level1 = 1;
            int level2 = 0;
            String getIP = " ", getMac = " ";

            for (int i = 0; i < getString.length; i++) {
                // Splitting on single spaces turns runs of spaces into empty tokens, which match
                // neither test.
                String getLine[] = getString[i].split(" ");
                for (int j = 0; j < getLine.length; j++) {
                    if (getLine[j].contains(".") && level1 == 1) {
                        level1 = 0;
                        level2 = 2;
                        getIP = getLine[j].trim();
                    } else if (getLine[j].contains(":") && level2 == 2 && getLine[j].trim().length() > 10) {
                        if (Pattern.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$", getLine[j])) {
                            getMac = getLine[j].trim();
                        }
                    }
                }
                level1 = 1;
                level2 = 0;

                // getIP and getMac reset to " " only after a pair is stored; an IP from a line
                // without a MAC lingers until the next line's first dotted token replaces it.
                if (getMac.contains(":") && getIP.contains(".")) {
                    // A pager marker glued to the IP token is cut out before the entry is stored.
                    if (getIP.contains("--More--")) {
                        getIP = getIP.replaceAll("--More--", "");
                    }
                    newArpTable.put(getMac, getIP);
                    getIP = " ";
                    getMac = " ";
                }
            }
            cmRouter.updateArpInfo(newArpTable, snmpHash);
            getLogger().log(Level.WARNING, "FortinetDevices :hashtable size {0} ", snmpHash.size());

        } catch (Exception e) {
            getLogger().log(Level.WARNING, "FortinetDevices :parsingArpInfo() get login info in telnet session excepiton {0}", e);
        }
    }

    @Override
    public String checkValidCliDevice(String routername, Hashtable credentialTable) {
        setLoninCredential(routername, credentialTable);
        checkAndAdd = "CheckAndAdd";

        try {

            processLoginInfo(new CLIMessage("get system arp"));
        } catch (Exception x) {
            getLogger().log(Level.WARNING, "FortinetDevices : checking valid device checkValidCliDevice", x);
        }
        return errorMsg;
    }

    @Override
    public String getdhcpScope() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List getdhcpScopeList(String dhcpScope) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List getdhcpScopeInformation(String dhcpScope) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getdhcpScopeLease() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Runs four commands in one session and stores the raw output under "systemDetails",
     * "scopeList", "scopeDetails" and "arpData". Connection setup and failure handling match
     * processLoginInfo. On failure the map holds only the outputs gathered before the exception,
     * and errorMsg is set.
     */
    private HashMap<String, String> getdhcpDetails() throws Exception {
        HashMap<String, String> dhcpDetails = new HashMap<>();

        CLISession clisession = null;
        CLIMessage msg0 = new CLIMessage("get system status");
        CLIMessage msg1 = new CLIMessage("show system dhcp server");
        CLIMessage msg2 = new CLIMessage("execute dhcp lease-list");
        CLIMessage msg3 = new CLIMessage("get system arp");
        String cliPrompt = null;

        try {
            Object o = null;

            if (cliOption != null && (cliOption.equals(new Integer(1)) || cliOption.equals(new Integer(2)))) {
                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost(remoteHost);
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword(password);

                tp.setPrompt(sysPrompt);

                if (userName != null && userName.length() > 0) {
                    tp.setLoginPrompt(":");
                    tp.setLoginName(userName);
                }
                cliPrompt = tp.getPrompt();
                o = tp;
                log("FortinetDevices :getCLISession() if statement only telnet protocol using");
            } else if (cliOption != null && (cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4)))) {
                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost(remoteHost);
                spim.setRemotePort(22);
                spim.setPassword(password);
                spim.setPrompt(sysPrompt);

                if (userName != null && userName.length() > 0) {
                    spim.setLoginName(userName);
                }
                cliPrompt = spim.getPrompt();
                o = spim;
                log("FortinetDevices :getCLISession() else if statement only ssh protocol using");
            }
            clisession = new CLISession((CLIProtocolOptions) o, true);
            if (cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4))) {
                clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            log("FortinetDevices : getCLISession()  control has to come in second level  cliOption--> " + cliOption);

            Properties prop = new Properties();
            boolean flag = false;

            if ((enUserName != null && enPassword != null) && enUserName.length() > 0 && enPassword.length() > 0) {
                prop.setProperty("Username: ", enUserName + "\n");
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            } else if (enPassword != null && enPassword.length() > 0) {
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            }

            prop.setProperty("--More-- ", " ");
            prop.setProperty("--More--", " ");
            clisession.setCLIPromptAction(prop);

            clisession.open();
            if (clisession == null) {
                log("FortinetDevices : getdhcpScope() Connection Failed ");
                return null;
            }
            log("FortinetDevices : getdhcpScope(show conf) connected");

            msg1.setCLIPrompt(cliPrompt);

            // After enable, only the DHCP server config command waits for enPrompt; the status,
            // lease-list and ARP commands are given cliPrompt.
            if (flag) {
                CLIMessage msg = new CLIMessage("enable\n");
                msg.setCLIPrompt(cliPrompt);
                msg = clisession.syncSend(msg);
                msg1.setCLIPrompt(enPrompt);
                msg2.setCLIPrompt(cliPrompt);
            }
            msg0.setCLIPrompt(cliPrompt);
            // Commands run in a fixed order: status, server config, lease list, then ARP.
            CLIMessage response = clisession.syncSend(msg0);

            dhcpDetails.put("systemDetails", response.getData());

            response = clisession.syncSend(msg1);
            dhcpDetails.put("scopeList", response.getData());

            msg2.setCLIPrompt(cliPrompt);
            response = clisession.syncSend(msg2);
            dhcpDetails.put("scopeDetails", response.getData());

            msg3.setCLIPrompt(cliPrompt);
            msg3.setCommandEcho(false);
            response = clisession.syncSend(msg3);
            dhcpDetails.put("arpData", response.getData());

            getLogger().log(Level.INFO, "FortinetDevices : dhcpDetails occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", dhcpDetails);

        } catch (Exception e) {

            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "FortinetDevices : LoginException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "FortinetDevices : ConnectException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "FortinetDevices : SshException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            }

        } finally {
            if (clisession != null) {
                clisession.close();
            }
        }

        return dhcpDetails;
    }

    @Override
    public List getDHCPDetails() {
        List<Properties> dhcpProps = new ArrayList<>();

        try {
            HashMap<String, String> data = getdhcpDetails();
            String systemDetails = data.get("systemDetails"); //To get the  Version
            // The version read from the status output is logged by getSystemDetails. If the
            // session failed, systemDetails is null, the split there throws, and an empty list is
            // returned.
            getSystemDetails(systemDetails); //to get the version  number
            String dhcpDetails = data.get("scopeList");
            String dhcpScopeDetails = data.get("scopeDetails");
            // The server config is parsed only when it is non-empty; pager markers followed by a
            // space are removed first.
            if (IPAMAPIUtil.isNotNull(dhcpDetails)) {
                dhcpDetails = dhcpDetails.replace("--More-- ", "");
                String getString[] = (dhcpDetails != null) ? dhcpDetails.split("\n") : new String[]{};
                // Each element is one outermost edit block with its lines joined without
                // separators, so indentation is the only structure left;
                // getdividedBySpecialCharacter turns that indentation into '#', '%' and '$'
                // markers.
                List<String> interfaceList = getInterfaces(getString);
                for (int i = 0; i < interfaceList.size(); i++) {
                    String interfaceName = null, subnetmask = null, subnetAddress = null, gateway = null;
                    String line = null;
                    Properties dhcpScope = new Properties();
                    String interfaceDetails = interfaceList.get(i);
                    interfaceDetails = getdividedBySpecialCharacter(interfaceDetails);
                    getLogger().log(Level.WARNING, "FortinetDevices occured while getDHCPDetails interfaceDetails  {0}", interfaceDetails);

                    // Splitting on '#' gives one segment per 8-space-indented line, together with
                    // any deeper lines, marked by '%' or '$', that follow it before the next '#'.
                    String lines[] = interfaceDetails.split("#");
                    for (String line1 : lines) {
                        line = line1;
                        if (IPAMAPIUtil.isNotNull(line)) {
                            // Each offset skips the keyword plus one space: "dns-service" has 11
                            // characters, so +12 starts at the value; "default-gateway" has 15, so
                            // +16; "netmask" has 7, so +8. The mask is then stripped of everything
                            // but digits and dots.
                            if (line.contains("dns-service")) {
                                dhcpScope.put("primary_DNS", line.substring(line.indexOf("dns-service") + 12));
                            }
                            if (line.contains("default-gateway")) {
                                gateway = line.substring(line.indexOf("default-gateway") + 16);
                                dhcpScope.put("Gateway_Address", gateway);
                            }
                            if (line.contains("netmask")) {
                                subnetmask = line.substring(line.indexOf("netmask") + 8).replaceAll("[^.0-9]", "");
                                dhcpScope.put("Subnet_Mask", subnetmask);
                            }
                            // The scope address is recomputed from gateway and mask whenever both
                            // are known, on this segment and each later one.
                            if (IPAMAPIUtil.isNotNull(gateway) && IPAMAPIUtil.isNotNull(subnetmask)) {
                                subnetAddress = NetUtilities.getSubnetAddress(gateway, subnetmask);
                                dhcpScope.put("Scope_Address", subnetAddress);
                            }
                            // Set on each segment that IPAMAPIUtil.isNotNull accepts, so every
                            // scope with content reports Enabled.
                            dhcpScope.put("Subnet_State", "Enabled");

                            // The interface name is the text between the first pair of double
                            // quotes, so set interface "lan" gives lan. A matching line with no
                            // quote makes strings[1] throw, which ends the whole parse.
                            if (line.contains("interface")) {
                                String strings[] = line.split("\"");
                                interfaceName = strings[1];
                                dhcpScope.put("Subnet_Name", strings[1]);
                            }
                            // A flattened segment looks like config ip-range%edit 1$set start-ip
                            // A$set end-ip B%next. The text up to the last "next" is split on '%',
                            // and each piece holding "edit " is one range.
                            if (line.contains("config ip-range")) {
                                int index = line.indexOf("config ip-range");
                                String rangeString = line.substring(index, line.lastIndexOf("next"));
                                String[] rangeArr = rangeString.split("%");
                                List<Properties> rangeList = new ArrayList<>();
                                for (String str : rangeArr) {
                                    if (str.contains("edit ")) {
                                        Properties rangeProperties = new Properties();
                                        if (str.contains("start-ip ")) {
                                            // The start address runs from after "start-ip " (9
                                            // characters) up to the next '$'. Without a '$',
                                            // indexOf returns -1 and substring throws.
                                            index = str.indexOf("start-ip ") + 9;

                                            String startIP = str.substring(index, str.indexOf("$", index)).trim();
                                            if ((!CommonUtil.validateIP(startIP)) && (startIP.contains("$"))) {
                                                startIP = startIP.replace("$", " ");
                                                startIP = startIP.split(" ")[0];
                                            }

                                            rangeProperties.put("Range_Start_Address", startIP);
                                            // When gateway and mask were not both set before the
                                            // range, the scope address is filled in here from the
                                            // range start address and mask.
                                            if (IPAMAPIUtil.isNull(subnetAddress) && IPAMAPIUtil.isNotNull(subnetmask) && IPAMAPIUtil.isNotNull(startIP)) {
                                                subnetAddress = NetUtilities.getSubnetAddress(startIP, subnetmask);
                                                dhcpScope.put("Scope_Address", subnetAddress);
                                            }

                                        }
                                        // The end address runs from after "end-ip " (7 characters)
                                        // to the next "edit " in the same piece, or to the end of
                                        // the piece.
                                        if (str.contains("end-ip ")) {
                                            index = str.indexOf("end-ip ") + 7;
                                            String endIP = null;
                                            if (str.indexOf("edit ", index) != -1) {
                                                endIP = str.substring(index, str.indexOf("edit ", index));
                                            } else {
                                                endIP = str.substring(index);
                                            }
                                            if (IPAMAPIUtil.isNotNull(endIP)) {
                                                if ((!CommonUtil.validateIP(endIP)) && (endIP.contains("$"))) {
                                                    endIP = endIP.replace("$", " ");
                                                    endIP = endIP.split(" ")[0];
                                                }
                                                rangeProperties.put("Range_End_Address", endIP);
                                            }
                                        }
                                        // A piece containing "edit " is added even when it has
                                        // neither address, which puts an empty Properties in the
                                        // list.
                                        rangeList.add(rangeProperties);
                                    }
                                }
                                dhcpScope.put("Range_List", rangeList);
                            }
                            // Reservations use the same '%' split. The IP after "set ip " (7
                            // characters) is read up to the next '$' and also stored as a long
                            // from NetUtilities.getAddrLong. The MAC after "set mac " (8
                            // characters) is read up to "edit ", else up to '$', else to the end.
                            if (line.contains("config reserved-address")) {
                                int index = line.indexOf("config reserved-address");
                                String reservedString = line.substring(index, line.lastIndexOf("next"));
                                String[] reserveArr = reservedString.split("%");
                                List<Properties> reservedList = new ArrayList<>();
                                for (String str : reserveArr) {
                                    if (str.contains("edit ")) {
                                        Properties reservedProperties = new Properties();
                                        if (str.contains("set ip ")) {
                                            index = str.indexOf("set ip ") + 7;
                                            String startIP = str.substring(index, str.indexOf("$", index));
                                            reservedProperties.put("Reserved_ip_Address", startIP);
                                            reservedProperties.put("Reserved_AddrInLong", NetUtilities.getAddrLong(startIP));
                                        }

                                        if (str.contains("set mac ")) {
                                            index = str.indexOf("set mac ") + 8;
                                            String mac = null;
                                            if (str.indexOf("edit ", index) != -1) {
                                                mac = str.substring(index, str.indexOf("edit ", index));
                                            } else if (str.indexOf("$", index) != -1) {
                                                mac = str.substring(index, str.indexOf("$", index));
                                            } else {
                                                mac = str.substring(index);
                                            }
                                            if (IPAMAPIUtil.isNotNull(mac)) {
                                                reservedProperties.put("Reserved_Mac_Address", mac);
                                            }
                                        }
                                        reservedList.add(reservedProperties);
                                    }
                                }
                                dhcpScope.put("Reserved_List", reservedList);
                            }
                        }
                    }
                    // Lease output is matched against three fixed header layouts, tried in this
                    // order; output with none of them leaves the scope without a Lease_List.
                    dhcpScopeDetails = (dhcpScopeDetails != null) ? dhcpScopeDetails.replace("--More-- ", "") : "";
                    // The output is split on the header. The first chunk that contains this
                    // interface name is taken as the text just before that interface's table, so
                    // its rows are read from the following chunk.
                    if (dhcpScopeDetails.contains("  IP\t\tMAC-Address\t\tHostname            VCI                 SSID                AP                  Expiry")) { //Check if scope 
                        String[] leaseDetails = dhcpScopeDetails.split("  IP\t\tMAC-Address\t\tHostname            VCI                 SSID                AP                  Expiry");
                        for (int j = 0; j < leaseDetails.length; j++) {
                            if (IPAMAPIUtil.isNotNull(leaseDetails[j])) {
                                if (leaseDetails[j].contains(interfaceName)) {
                                    List leasedList = new ArrayList<>();
                                    String[] leases = leaseDetails[j + 1].split("\n");

                                    for (int k = 0; k < leases.length; k++) {
                                        String lease = leases[k];
                                        // Rows start with two spaces; after dropping them, fields
                                        // are tab-separated: IP, MAC, then a space-padded tail. A
                                        // tail longer than 24 characters gives the hostname from
                                        // its first 20 characters and the expiry from character 80
                                        // on; a shorter tail is all expiry.
                                        if (IPAMAPIUtil.isNotNull(lease) && lease.indexOf("  ") == 0) {
                                            String[] elements = lease.substring(2).split("\t");
                                            String ip = elements[0].trim();
                                            String mac = elements[1].trim();
                                            String dets = elements[2].trim();
                                            String hostName = null;
                                            String expiry = null;
                                            if (dets.length() > 24) {
                                                hostName = dets.substring(0, 20).trim();
                                                expiry = dets.substring(80).trim();
                                            } else {
                                                expiry = dets.trim();
                                            }

                                            Properties leased = new Properties();
                                            leased.put("Client_Mac", mac);
                                            leased.put("Client_IP", ip);
                                            if (IPAMAPIUtil.isNotNull(hostName)) {
                                                leased.put("Client_Name", hostName);
                                            }
                                            // The expiry text is parsed as English weekday, month,
                                            // day, time and year and stored as epoch milliseconds
                                            // in string form. Text that fails to parse throws and
                                            // ends the whole method.
                                            DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
                                            Date date = format.parse(expiry);
                                            long leaseExpiry = date.getTime();
                                            leased.put("Lease_Expires", leaseExpiry + "");
                                            dhcpScopeDetails.replace(lease, "");
                                            leasedList.add(leased);
                                        }
                                    }
                                    dhcpScope.put("Lease_List", leasedList);
                                    dhcpScopeDetails.replace(leaseDetails[j], "");
                                    break;
                                }
                            }
                        }
                    } else if (dhcpScopeDetails.contains("  IP\t\t\tMAC-Address\t\tHostname\t\tVCI\t\t\tExpiry")) {
                        String[] leaseDetails = dhcpScopeDetails.split("  IP\t\t\tMAC-Address\t\tHostname\t\tVCI\t\t\tExpiry");
                        for (int j = 0; j < leaseDetails.length; j++) {
                            if (IPAMAPIUtil.isNotNull(leaseDetails[j])) {
                                if (leaseDetails[j].contains(interfaceName)) {
                                    List leasedList = new ArrayList<>();
                                    String[] leases = leaseDetails[j + 1].split("\n");

                                    for (int k = 0; k < leases.length; k++) {
                                        String lease = leases[k];
                                        if (IPAMAPIUtil.isNotNull(lease) && lease.indexOf("  ") == 0) {
                                            String[] elements = lease.substring(2).split("\t");
                                            String ip = elements[0].trim();
                                            String mac = elements[2].trim();
                                            String hostName = elements[3].trim();
                                            String expiry = elements[elements.length - 1].trim();

                                            Properties leased = new Properties();
                                            leased.put("Client_Mac", mac);
                                            leased.put("Client_IP", ip);
                                            leased.put("Client_Name", hostName);

                                            DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
                                            Date date = format.parse(expiry);
                                            long leaseExpiry = date.getTime();
                                            leased.put("Lease_Expires", leaseExpiry + "");
                                            dhcpScopeDetails.replace(lease, "");
                                            leasedList.add(leased);
                                        }
                                    }
                                    dhcpScope.put("Lease_List", leasedList);
                                    dhcpScopeDetails.replace(leaseDetails[j], "");
                                    break;
                                }
                            }
                        }
                    } else if (dhcpScopeDetails.contains("  IP\t\tMAC-Address\t\tHostname            VCI                 SSID                AP                  SERVER-ID           Expiry")) {
                        String[] leaseDetails = dhcpScopeDetails.split("  IP\t\tMAC-Address\t\tHostname            VCI                 SSID                AP                  SERVER-ID           Expiry");
                        for (int j = 0; j < leaseDetails.length; j++) {
                            if (IPAMAPIUtil.isNotNull(leaseDetails[j])) {
                                if (leaseDetails[j].contains(interfaceName)) {
                                    List leasedList = new ArrayList<>();
                                    try {
                                        String[] leases = leaseDetails[j + 1].split("\n");
                                        for (int k = 0; k < leases.length; k++) {
                                            String lease = leases[k];
                                            if (IPAMAPIUtil.isNotNull(lease) && (lease.indexOf("  ") == 0)) {
                                                String[] elements = lease.substring(2).split("\t");
                                                String ip = elements[0].trim();
                                                String mac = elements[1].trim();
                                                String hostName = "";

                                                // With exactly three tab fields the hostname is the
                                                // first space-separated word of the third field;
                                                // with more fields it is the third field as-is; with
                                                // fewer it stays empty.
                                                if (elements.length == 3) {
                                                    String[] lastStr = elements[2].trim().split(" ");
                                                    hostName = lastStr[0];
                                                } else if (elements.length > 3) {
                                                    hostName = elements[2];
                                                }

                                                // The expiry is whatever follows the last run of 19
                                                // spaces in the raw row.
                                                String[] expiryDate = lease.split("                   ");
                                                String expiry = expiryDate[(expiryDate.length - 1)];

                                                Properties leased = new Properties();
                                                leased.put("Client_Mac", mac);
                                                leased.put("Client_IP", ip);
                                                leased.put("Client_Name", hostName);

                                                DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
                                                Date date = format.parse(expiry);
                                                long leaseExpiry = date.getTime();
                                                leased.put("Lease_Expires", leaseExpiry + "");
                                                dhcpScopeDetails.replace(lease, "");
                                                leasedList.add(leased);
                                            }
                                        }
                                    } catch (Exception ex1) {
                                        getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while rendaring leased ip Exception :  {0}", ex1);
                                    }

                                    dhcpScope.put("Lease_List", leasedList);
                                    dhcpScopeDetails.replace(leaseDetails[j], "");
                                    break;
                                }
                            }
                        }
                    }
                    // Added for each interface block, even when nothing matched inside it.
                    dhcpProps.add(dhcpScope);
                }

            }

        } catch (Exception ex) {
            getLogger().log(Level.WARNING, "FortinetDevices : Exception occured while getDHCPDetails($$$$$$$$$$$$$$$) {0}", ex);
        }

        return dhcpProps;
    }
    
    /**
     * Finds the first status line containing "Version: ", keeps the text before its first comma,
     * takes the last space-separated word and maps its second character to 4, 5 or 6; any other
     * character, or no such line, gives 5. Example: "Version: Model v6,build" gives "Model v6",
     * then "v6", then '6', so the result is 6. A last word shorter than two characters makes
     * charAt(1) throw.
     */
    private int getSystemDetails(String systemDetails){
        int version = 5; //default version number
        String[] details = systemDetails.split("\n");
        for (String detail : details) {
            if(detail.contains("Version: ")){
                detail = detail.replace("Version: ", "");
                String[] name = detail.split(",");
                String firewallName = name[0];
                getLogger().log(Level.WARNING, "FortinetDevices : firewallName in getSystemDetails() {0}", firewallName);
                String[] list = firewallName.split(" ");
                String firewallVersion = list[list.length - 1];

                switch (firewallVersion.charAt(1)) {
                    case '4':
                        version = 4;
                        break;
                    case '5':
                        version = 5;
                        break;
                    case '6':
                        version = 6;
                        break;
                    default:
                        version = 5;
                        break;
                }
                break;
            }
        }
        getLogger().log(Level.WARNING, "FortinetDevices : version in getSystemDetails() {0}", version);
        
        return version;
    }

    /**
     * Logs at INFO through the shared logger.
     */
    private static void log(String msg) {
        getLogger().log(Level.INFO, msg);
    }

    /**
     * Creates the logger on first use, calling NetUtilsLogManager.getInstance before fetching the
     * "framework_util" logger.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }

    /**
     * Groups config lines into outermost edit-to-next blocks using a stack of the indexes of "edit
     * " lines. A "next" with more than one open edit closes only the inner one. A "next" with one
     * open edit joins the lines from that edit up to, but not including, the "next", with no
     * separator. Example: edit, edit, next, next gives one block of the first three lines. A
     * "next" with no open edit is ignored, and an edit never closed yields nothing.
     */
    private List getInterfaces(String[] getString) {
        List<String> interfaceList = new ArrayList<>();
        Stack<Integer> stack = new Stack<>();
        for (int i = 0; i < getString.length; i++) {
            String line = getString[i];
            if (line.contains("edit ")) {
                stack.push(i);
            }
            if (line.contains("next")) {
                if (stack.size() > 1) {
                    stack.pop();
                } else if (stack.size() == 1) {
                    StringBuffer sb = new StringBuffer("");
                    int j = stack.pop();
                    for (; j < i; j++) {
                        sb.append(getString[j]);
                    }
                    interfaceList.add(sb.toString());
                }
            }
        }
        return interfaceList;
    }

    /**
     * Replaces runs of spaces from longest to shortest: 16 spaces become '$', 12 become '%', 8
     * become '#', and runs of 15, 14, 13, 11, 10 or 9 are deleted. Going longest first stops a
     * shorter pattern from eating part of a longer run. For example, 24 spaces become '$' then
     * '#', while 20 spaces become '$' followed by four spaces that no pass removes.
     */
    private String getdividedBySpecialCharacter(String interfaceDetails) {       
        StringBuilder sb = new StringBuilder("                ");

        // Nine passes cover lengths 16 down to 8, since deleteCharAt shortens the divider by one
        // each time; x only counts the passes.
        for (int x = 16; x >= 8; x--) {
            String spaceDivider = sb.toString();
            switch (spaceDivider.length()) {
                case 16: 
                    interfaceDetails = interfaceDetails.replace(spaceDivider, "$");
                    break;
                case 8:
                    interfaceDetails = interfaceDetails.replace(spaceDivider, "#");
                    break;
                case 12:
                    interfaceDetails = interfaceDetails.replace(spaceDivider, "%");
                    break;
                default:
                    interfaceDetails = interfaceDetails.replace(spaceDivider, "");
                    break;
            }
            sb.deleteCharAt(0);
        }
        return interfaceDetails;
    }

}
