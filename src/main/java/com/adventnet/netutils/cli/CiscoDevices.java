/*
 * Logs in to a router over telnet or SSH with credentials read from a Hashtable, runs show
 * commands, and turns their text output into an ARP map and lists of DHCP pool, exclusion, lease
 * and reservation Properties. The three fetch methods (processLoginInfo, getdhcpScope,
 * getdhcpScopeLease) each build protocol options from cliOption, open a CLISession, optionally
 * enter enable mode, send one command, return the raw text and close the session. None of them
 * throws to the caller on a session failure; instead the failure is recorded as a message key in
 * errorMsg and null is returned. The parse methods take that text and never open a connection.
 * Credentials must be loaded through the two-argument constructor or checkValidCliDevice before
 * any fetch, and checkValidCliDevice also switches the instance into a login-only check mode.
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
import com.adventnet.netutils.fw.util.NetUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @class_name CiscoDevices
 */
public class CiscoDevices implements CLIRouter
{
    /**
     * Shared by every instance and created on first use by getLogger; always read it through
     * getLogger, never directly.
     */
    private static Logger logger;
    
    /**
     * Leaves every credential field null, so checkValidCliDevice must run before any fetch method
     * is called on an instance made this way.
     */
    public CiscoDevices()
    {
    }
    
    /**
     * Connection settings copied from the credential Hashtable by setLoninCredential; the en*
     * values drive the optional enable step that each fetch performs after login.
     */
    private String userName = null;
    private String password = null;
    private String sysPrompt = null;
    private String enUserName = null;
    private String enPassword = null;
    private String enPrompt = null;
    private String remoteHost = null;
    /**
     * Selects the transport: 1 or 2 gives telnet on port 23, 3 or 4 gives SSH on port 22, and any
     * other value matches neither branch in the fetch methods.
     */
    private Integer cliOption = null;
    /**
     * Assigned only inside the catch blocks of the fetch methods, so it stays null until a fetch
     * fails on this instance and then keeps the last failure key.
     */
    private String errorMsg = null;
    /**
     * processLoginInfo skips all commands when this equals "CheckAndAdd"; only checkValidCliDevice
     * sets that value, and it remains set for the rest of the instance's life.
     */
    private String checkAndAdd = "checkRouter";
    
    /**
     * set login credential
     * @param remoteHost
     * @param routerCredential
     */
    private void setLoninCredential(String remoteHost,Hashtable routerCredential){
        // Reads the keys "username", "password", "prompt", "enUserName", "enPassword", "enPrompt"
        // and "cliOption"; a missing key yields null, and a null table throws
        // NullPointerException.
        this.remoteHost = remoteHost;
        this.userName = (String)routerCredential.get("username");
        this.password = (String)routerCredential.get("password");
        this.sysPrompt = (String)routerCredential.get("prompt");
         this.enUserName = (String)routerCredential.get("enUserName");
       this.enPassword = (String)routerCredential.get("enPassword");
       this.enPrompt = (String)routerCredential.get("enPrompt");
        // The "cliOption" value must be an Integer or absent; any other type throws
        // ClassCastException here.
        this.cliOption   = (Integer)routerCredential.get("cliOption");
        // Only the host and option are logged, never the passwords.
        getLogger().log(Level.WARNING, "CiscoDevices :setLoninCredential() remoteHost-->{0} , cliOption-->{1}",new Object[] { remoteHost,cliOption });
    }
    /**
     * Loads credentials at construction, so the fetch methods can be called straight away.
     */
    public CiscoDevices(String remoteHost,Hashtable routerCredential){
       setLoninCredential(remoteHost,routerCredential);
    }
   
    /**
     * checking CLI is valid or not
     * @param remoteHost
     * @param credTable
     * @return
     */
    @Override
    public String checkValidCliDevice(String remoteHost,Hashtable credTable){
         // Checks that a login succeeds, and returns null on success or the failure key that
         // processLoginInfo put into errorMsg.
         setLoninCredential(remoteHost,credTable);
        // Puts the instance into check mode so processLoginInfo returns right after session.open,
        // without sending the "show arp" message below.
        checkAndAdd = "CheckAndAdd";
         try{
           processLoginInfo(new CLIMessage("show arp"));
         }catch(Exception x){
             getLogger().log(Level.WARNING, "CiscoDevices : checking valid device checkValidCliDevice", x);
         }
         // processLoginInfo catches its own exceptions, so a failed login arrives here as the
         // errorMsg value rather than through the catch above.
         return errorMsg;
    }
   
    /**
     * login into the router and fetch the arp data
     * @param cliMessage
     */
    @Override
    public String processLoginInfo(CLIMessage cliMessage) throws Exception{
     
           
     // Opens a session, enters enable mode when enable credentials exist, sends the given command,
     // then sends "show ip arp vrf all" and appends that output. The combined text is returned; it
     // is null in check mode or when any step before the first send fails.
     String arpData = null;        
     CLISession session = null;
     
     String getCliPromt = null;
    try {
                  Object options = null;
                    // Integer.equals compares values, so any Integer holding 1 or 2 selects telnet
                    // here.
                    if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2)))))
                    {
                        // cliOption 1 or 2 means only telnet protocol is used
                        TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                        tp.setRemoteHost(remoteHost);
                        tp.setRemotePort(23);
                        tp.setPasswdPrompt("Password:");
                      tp.setPassword(password);
                      tp.setPrompt(sysPrompt);
                        // A login name and its ":" prompt are set only when a non-empty user name
                        // was supplied; otherwise the session answers only the password prompt.
                        if ((userName != null) && (userName.length() > 0))
                        {
                            tp.setLoginPrompt(":");
                            tp.setLoginName(userName);
                        }
                        // Read back from the options rather than taken from sysPrompt, and used
                        // later as the expected prompt for the enable command and for commands
                        // sent without enable.
                        getCliPromt = tp.getPrompt();
                        options = tp;
                        
                        getLogger().log(Level.INFO, "CiscoDevices :processLoginInfo() if statement only telnet protocol using");
                    }
                    else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))))
                    {
                        // cliOption 3 or 4 means only ssh protocol is used
                        SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                        spim.setRemoteHost(remoteHost);
                        spim.setRemotePort(22);
                       spim.setPassword(password);
                       spim.setPrompt(sysPrompt);
                        if ((userName != null) && (userName.length() > 0))
                        {
                            spim.setLoginName(userName);
                        }
                        getCliPromt = spim.getPrompt();
                        options = spim;
                        
                        getLogger().log(Level.INFO, "CiscoDevices :processLoginInfo() else if statement only ssh protocol using");
                    }
                      // For a cliOption outside 1 to 4, options is still null at this point.
                      session = new CLISession((CLIProtocolOptions) options, false);
                    // SSH needs this provider class name set before open; a null cliOption throws
                    // NullPointerException here, and the catch below records that as
                    // UNABLE_TO_HANDLE.
                    if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
                session.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            // Login happens here, so LoginException, ConnectException and SshException raised by
            // open are mapped to their failure keys in the catch below.
            session.open();         
           
            
             //If control has to come in second level
             getLogger().log(Level.WARNING, "CiscoDevices : processLoginInfo()  control has to come in second level checkAndAdd -->{0} cliOption-->{1}", new Object[] { checkAndAdd,cliOption });
            // Anything past this point runs only outside check mode.
            if (!checkAndAdd.equals("CheckAndAdd")) {
                Properties prop = new Properties();
                boolean flag = false;
                // Maps device prompts to the replies to send: both enable credentials when an
                // enable user name and password are present, only the password when just the
                // password is present, and nothing for enable when the password is empty.
                if ((enUserName != null) && (enPassword != null) && (enUserName.length() > 0) && (enPassword.length() > 0)) {
                    prop.setProperty("Username: ", enUserName + "\n");
                    prop.setProperty("Password: ", enPassword + "\n");
                    flag = true;
                } else if ((enPassword != null) && (enPassword.length() > 0)) {
                    prop.setProperty("Password: ", enPassword + "\n");
                    flag = true;
               }
               // Answers both paging markers with a space so long output keeps scrolling instead
               // of stopping at the pager.
               prop.setProperty("--More--", " ");
               prop.setProperty("<--- More --->", " ");
               session.setCLIPromptAction(prop);
            // flag is true only when a non-empty enable password exists; when it is true the
            // command must wait for enPrompt, because after "enable" the device shows that prompt
            // instead of the login prompt.
            if (flag) {
                //enable the router
               CLIMessage msg = new CLIMessage("enable\n");
               msg.setCLIPrompt(getCliPromt);
               msg = session.syncSend(msg);
               cliMessage.setCLIPrompt(enPrompt);
            }
            else
            {
            
                cliMessage.setCLIPrompt(getCliPromt);
            }
               // Sends the caller's command and waits for the chosen prompt; the returned message
               // carries the command output.
               CLIMessage showCliArp = session.syncSend(cliMessage);
                showCliArp.setCommandEcho(false);
            // get response which contains the output of show ip arp
            arpData = showCliArp.getData(); 
                
                 // Any text equal to the enable password is replaced with the word "enPassword"
                 // before the output is logged.
                 if (IPAMAPIUtil.isNotNull(enPassword)) {
                        getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, arpData.replace(enPassword, "enPassword")});
                    } else {
                        getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, arpData});
                    }
                //Enable the show ip arp vrf all command to get the additional ARP data.
                
                try {
                        // The second command has its own try block, so if it fails the output of
                        // the first command is still returned.
                        getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf before calling show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ", new Object[] { remoteHost });
                        cliMessage = new CLIMessage("show ip arp vrf all");
                        // Sends "enable" again with the same prompt handling before the second
                        // command.
                        if (flag) {
                            //enable the router
                           CLIMessage msg = new CLIMessage("enable\n");
                           msg.setCLIPrompt(getCliPromt);
                           msg = session.syncSend(msg);
                           cliMessage.setCLIPrompt(enPrompt);
                        }
                        else
                        {
                        
                            cliMessage.setCLIPrompt(getCliPromt);
                        }
                           showCliArp = session.syncSend(cliMessage);
                            showCliArp.setCommandEcho(false);
                        // get response which contains the output of show ip arp vrf all
                        String arpData1 = showCliArp.getData();  
                        
                        if (IPAMAPIUtil.isNotNull(enPassword)) {
                        getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, arpData.replace(enPassword, "enPassword")});
                        } else {
                            getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, arpData});
                        }
                        
                        // The second output is appended only when it is non-empty, so arpData
                        // keeps the first output alone when the device returns nothing for this
                        // command.
                        if(arpData1 != null && arpData1.length() > 0)
                            arpData = arpData + arpData1;
                         if (IPAMAPIUtil.isNotNull(enPassword)) {
                        getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, arpData.replace(enPassword, "enPassword")});
                        } else {
                            getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, arpData});
                        }  
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf Exception show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] { remoteHost, ex });
                    }
            }
           }
            catch (Exception e) {
               // Maps the exception type to a message key, checked in this order: LoginException,
               // ConnectException, SshException, then any other exception.
               if (e instanceof com.adventnet.cli.transport.LoginException) {
                   errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                  getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else if (e instanceof com.adventnet.cli.transport.ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            } else if (e instanceof com.adventnet.cli.ssh.SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                     getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
            else
            {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
  
        }
         finally
        {
            // The session is closed on every path, including check mode and failures, so each call
            // opens a new connection.
            if (session != null)
            {
                session.close();
            }
        }
        // Returns null in check mode or when a failure occurs before the first command returns.
        return arpData;
    }
        /**
     * parsing the Arp CLI data to our readable arp data
     * @param hashSnmp
     * @param showArp
     */
    @Override
    public void parsingArpInfo(Hashtable hashSnmp,String showArp){
          // Reads ARP text line by line, keeps one MAC-to-IP pair per line that has both, and
          // passes the collected table with hashSnmp to CommonRouterDevices.updateArpInfo.
          Hashtable newArpTable = new Hashtable();
        CommonRouterDevices cmRouter = new CommonRouterDevices();
        try
        {
            getLogger().log(Level.WARNING, "CiscoDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[] { hashSnmp.size(), remoteHost, showArp });
       
            // A null input becomes zero lines, so only an empty table is passed on.
            String[] getString = showArp!=null ?showArp.split("\n"):new String[0];
            // level1 == 1 means the line's IP has not been seen yet; level2 == 2 means it has, so
            // MAC tokens are accepted only after an IP on the same line.
            int level1 = 1;
            int level2 = 0;
            String getIP = " ";
            String getMac = " ";

            for (int i = 0; i < getString.length; i++)
            {
                String getLine = getString[i];
                // Splitting on one space yields empty tokens between repeated spaces; they contain
                // no dot and are ignored.
                String[] getLine1 = getLine.split(" ");
                for (int j = 0; j < getLine1.length; j++)
                {
                    // The first token on the line that contains a dot is taken as the IP, which
                    // also skips header lines that contain no dot.
                    if ((getLine1[j].contains(".")) && level1 == 1)
                    {
                        level1 = 0;
                        level2 = 2;
                        getIP = getLine1[j].trim();
                    }
                    else if (getLine1[j].contains(".") && level2 == 2 && getLine1[j].trim().length() == 14)
                    {
                         // A later dotted token counts as a MAC only when it is exactly 14
                         // characters long, as in "aaaa.bbbb.cccc" (three groups of four plus two
                         // dots); if a line has several such tokens, the last one wins.
                         getMac = getLine1[j].trim();
                         
                    }
                }
                // The flags are reset for every line, so an IP and a MAC are paired only when both
                // are on the same line.
                level1 = 1;
                level2 = 0;
                // Both values still hold " " unless found, so this check fails for any line that
                // lacks either one.
                if (getMac.contains(".") &&  getIP.contains("."))
                {
                     getMac = CommonRouterDevices.getMacAddress(getMac);
                     // A pager marker stuck to the front of the address, as in "--More--a.b.c.d",
                     // is removed so only the address is stored.
                     if(getIP.contains("--More--")){
                          getIP = getIP.replaceAll("--More--", "");
                          
                    }
                    // Keyed by MAC, so a MAC that appears twice keeps only the IP from its last
                    // line.
                    newArpTable.put(getMac,getIP);
                    getIP = " ";
                    getMac = " ";
                }
            }
            // Any exception from the parsing or from updateArpInfo is logged and swallowed, so the
            // caller gets no signal of failure.
            cmRouter.updateArpInfo(newArpTable,hashSnmp);
            getLogger().log(Level.WARNING, "CiscoDevices :hashtable size {0} ", hashSnmp.size());
        }
        catch (Exception e)
        {
            getLogger().log(Level.WARNING, "CiscoDevices :parsingArpInfo() get login info in telnet session excepiton {0}", e);
        }
    }


    /**
     * parse and  get DHCP Excluded Address
     * @param dhcpScope
     */
    private List getdhcpExcludedAddress(String dhcpScope) {
        // Collects each "ip dhcp excluded-address" line as a Properties holding a start address,
        // an end address and a "Read" flag; a null input throws NullPointerException.
        List<Properties> excludedAddresses = new ArrayList<>();
        String[] lines = dhcpScope.split("\n");
        String part = "ip dhcp excluded-address ";
        for (String line : lines) {
            if (line.contains(part)) {
                // For the line "ip dhcp excluded-address A B" the text after the prefix is "A B",
                // which gives start A and end B.
                String exclude = line.substring(line.indexOf(part) + part.length());
                String[] excludes = exclude.split(" ");
                Properties excludeJSON = new Properties();
                excludeJSON.put("Exclusion_Start_address", excludes[0]);
                // A single-address exclusion such as "... excluded-address A" stores an empty
                // string as the end address.
                if (excludes.length > 1) {
                    excludeJSON.put("Exclusion_End_address", excludes[1]);
                } else {
                    excludeJSON.put("Exclusion_End_address", "");
                }
                // Stored as a Boolean, unlike the String address values beside it.
                excludeJSON.put("Read", true);
                excludedAddresses.add(excludeJSON);
            }
        }
        return excludedAddresses;

    }

    /**
     * get the start and end address of a network given in CIDR notation
     *
     * @param member
     * @return
     */
    private String[] getStartandEndAddress(String member) {
        // Returns start and end from NetUtilities.getStartandEndIP for input in CIDR form; input
        // without "/" returns a two-element array of nulls.
        String[] addressList = new String[2];

        if (member.contains("/")) {
            addressList = NetUtilities.getStartandEndIP(member.trim());
        }
        return addressList;

    }

    /**
     * login into the telnet server
     */
    @Override
    public String getdhcpScope() throws Exception {
      // Opens a session, enables if enable credentials exist, runs "show conf" and returns its
      // output, which getdhcpScopeList parses; it returns null and sets errorMsg on failure.
      CLISession clisession = null;
      String dhcpScope = null;
      CLIMessage showCommand = new CLIMessage("show conf");
      String cliPrompt = null;
      
      try {
   
                    Object options = null;
                    if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2)))))
                    {
                        // cliOption 1 or 2 means only telnet protocol is used
                        TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                        tp.setRemoteHost(remoteHost);
                        tp.setRemotePort(23);
                        tp.setPasswdPrompt("Password:");
                        tp.setPassword(this.password);
                         tp.setPrompt(this.sysPrompt);
                        if ((userName != null) && (userName.length() > 0))
                        {
                            tp.setLoginPrompt(":");
                            tp.setLoginName(userName);
                        }
                        cliPrompt  = tp.getPrompt();
                        options = tp;
                        
                        getLogger().log(Level.INFO, "CiscoDevices :getCLISession() if statement only telnet protocol using");
                    }
                    else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))))
                    {
                        // cliOption 3 or 4 means only ssh protocol is used
                        SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                        spim.setRemoteHost(remoteHost);
                        spim.setRemotePort(22);
                        spim.setPassword(password);
                        spim.setPrompt(sysPrompt);
                        if ((userName != null) && (userName.length() > 0))
                        {
                            spim.setLoginName(userName);
                        }
                        cliPrompt  = spim.getPrompt();
                        options = spim;
                        
                        getLogger().log(Level.INFO, "CiscoDevices :getCLISession() else if statement only ssh protocol using");
                    }
                // Built with true as its second argument here, whereas processLoginInfo passes
                // false.
                clisession = new com.adventnet.cli.CLISession((CLIProtocolOptions) options, true);
            if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
                clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
                                //If control has to come in second level
             getLogger().log(Level.WARNING, "CiscoDevices : getCLISession()  control has to come in second level  cliOption-->{1}", cliOption);
            // Same enable-credential prompt map as in processLoginInfo, but built before open, so
            // it is already in place during login.
            Properties prop = new Properties();
            boolean flag = false;
            if ((enUserName != null) && (enPassword != null) && (enUserName.length() > 0) && (enPassword.length() > 0)) {
                prop.setProperty("Username: ", enUserName + "\n");
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            } else if ((enPassword != null) && (enPassword.length() > 0)) {
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            }
            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() connected enFlag {0}", flag);
            // This paging key has a space on each side, unlike the "--More--" key in
            // processLoginInfo, so the prompt text must match with those spaces.
            prop.setProperty(" --More-- ", " ");
            prop.setProperty("<--- More --->", " ");
            clisession.setCLIPromptAction(prop);
            // Any exception thrown by open goes directly to the catch, so the null check below
            // runs only after a successful open.
            clisession.open(); 
            if (clisession == null) {
                getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() Connection Failed ");
                return null;
            }
            // Defaults to the login prompt and is replaced by enPrompt only when enable is sent.
            showCommand.setCLIPrompt(cliPrompt);
              if (flag) {
                CLIMessage msg = new CLIMessage("enable\n");
                msg.setCLIPrompt(cliPrompt);
                msg = clisession.syncSend(msg);
                // flag is true only for a non-empty enPassword, so the argument to replace is
                // never null here.
                getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() enable output {0}", msg.getData().replace(enPassword, "enPassword"));
                showCommand.setCLIPrompt(enPrompt);
          }
         // Attaches the same prompt map to the command itself, so paging markers in the
         // configuration output are answered as well.
         showCommand.setCLIPromptAction(prop);         
         showCommand.setCommandEcho(false);
            // get response which contains the output of show conf
            CLIMessage response =  clisession.syncSend(showCommand);
            // Output of "show conf", returned to the caller for getdhcpScopeList.
            dhcpScope = response.getData();
             if (IPAMAPIUtil.isNotNull(enPassword)) {
                        getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() show conf output {0}", response.getData().replace(enPassword, "enPassword"));
                    } else {
                        getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() show conf output {0}", response.getData());
                    }
            
           } catch (Exception e) {
               // Same exception-to-key mapping and order as in processLoginInfo.
               if (e instanceof com.adventnet.cli.transport.LoginException) {
                   errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                  getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
        } else if (e instanceof com.adventnet.cli.transport.ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
        } else if (e instanceof com.adventnet.cli.ssh.SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                     getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
        }
        else
        {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
        }
  
         }
        finally {
           if (clisession != null) {
                clisession.close();
            }
       }
      return dhcpScope;
    }
    
    /**
     * parse get dhcp scope list
     * @param dhcpScope
     * @return
     */
    @Override
    public List getdhcpScopeList(String dhcpScope) {
        
        // Parses "show conf" text into a single-element list whose Properties holds
        // "Exclusion_List" and "Scope_List", with one Properties per "ip dhcp pool" block.
        List<Properties> dhcpScopeList = new ArrayList<>();
        try {
            
            // Run first, so a null input fails here and the catch returns the empty list.
            List<Properties> excludedAddresses = getdhcpExcludedAddress(dhcpScope);
            Properties scopeproperties = new Properties();
            // Exclusions apply to the whole configuration, not to one pool, so they sit beside the
            // pool list instead of inside each pool.
            scopeproperties.put("Exclusion_List", excludedAddresses);
            String[] lines = dhcpScope.split("\n");
            String part = "ip dhcp pool ";
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.contains(part)) {
                    Properties properties = new Properties();
                    // The pool name is everything after "ip dhcp pool " on that line, with no
                    // trim.
                    String poolName = line.substring(line.indexOf(part) + part.length());
                    properties.put("Subnet_Name", poolName);
                    // Scans the lines after the pool header until a line containing "!", which
                    // ends the block; without such a line the scan runs to the end of the text.
                    for (int j = i + 1; j < lines.length; j++) {
                        line = lines[j];
                        if (line.contains("!")) {
                            break;
                        }
                        if (line.contains("network ")) {
                            // Offset 8 is the length of "network ", so "network N M" yields "N M".
                            String network = line.substring(line.indexOf("network ") + 8).trim();
                            List<Properties> rangeList = new ArrayList<>();
                            Properties rangeProperties = new Properties();
                            // A network written as address and mask, such as "N M", is split and
                            // turned into CIDR form by NetUtilities.getSubnetAddresscidr; the
                            // mask, address and an "Enabled" state are recorded only in this case.
                            if (!network.contains("/")) {
                                String[] net = network.split(" ");
                                network = NetUtilities.getSubnetAddresscidr(net[0], net[1]);
                                properties.put("Subnet_Mask", net[1]);
                                properties.put("Scope_Address", net[0]);
                                properties.put("Subnet_State", "Enabled");
                            }
                            // Range start and end come from the CIDR network; Properties rejects
                            // null values, so a null address here throws and ends parsing in the
                            // catch.
                            String[] addresses = getStartandEndAddress(network.trim());
                            rangeProperties.put("Range_Start_Address", addresses[0]);
                            rangeProperties.put("Range_End_Address", addresses[1]);
                            rangeList.add(rangeProperties);
                            properties.put("Range_List", rangeList);
                        }
                        if (line.contains("default-router ")) {
                            // Offset 15 is the length of "default-router "; only the first router
                            // listed is kept as Gateway_Address.
                            String defRouter = line.substring(line.indexOf("default-router ") + 15);
                            String[] def = defRouter.split(" ");
                            properties.put("Gateway_Address", def[0]);
                        }

                        if (line.contains("dns-server ")) {
                            Properties dnsProperties = new Properties();
                            // Offset 11 is the length of "dns-server "; the first two servers
                            // become primary and secondary, and any others are dropped.
                            String dnsServer = line.substring(line.indexOf("dns-server ") + 11);
                            String[] dns = dnsServer.split(" ");
                            dnsProperties.put("primary_DNS", dns[0]);
                            if (dns.length > 1) {
                                dnsProperties.put("secondary_DNS", dns[1]);
                            }
                            properties.put("DNS_Info", dnsProperties);
                        }

                        if (line.contains("lease ")) {
                            // Offset 6 is the length of "lease "; "lease 7 0 0" gives "7 0 0", so
                            // Lease_Duration is "7", while "lease infinite" gives "unlimited".
                            String lease = line.substring(line.indexOf("lease ") + 6).trim();
                            if (lease.equalsIgnoreCase("infinite")) {
                                properties.put("Lease_Duration", "unlimited");
                            } else {
                                String[] leasesTime = lease.split(" ");
                                properties.put("Lease_Duration", leasesTime[0]);
                            }
                        }
                    }
                    // Added even when the block had no network line, in which case the pool has
                    // only its name plus any other fields found.
                    dhcpScopeList.add(properties);
                }

            }
            // The pool list is then wrapped, so on success the caller receives a list holding one
            // Properties with both keys.
            scopeproperties.put("Scope_List", dhcpScopeList);
            dhcpScopeList = new ArrayList<>();
            dhcpScopeList.add(scopeproperties);
            getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeList() dhcpScopeList {0}", dhcpScopeList);
        } catch (Exception ex) {
            // When an exception is thrown before the wrapping above, the caller receives the
            // partly filled list of pool Properties instead of the wrapped form.
            ex.printStackTrace();
            getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeList() Exception while parsing data {0}", ex);
        }
        return dhcpScopeList;
    }

    /**
     * login into the telnet server
     */
    @Override
    public String getdhcpScopeLease() throws Exception {
        // Same session steps as getdhcpScope, but sends "show ip dhcp binding" and returns its
        // output, which getdhcpScopeInformation parses.
        CLISession clisession = null;
        String dhcpScope = null;
        // The command text begins with spaces, and the device receives it in that form.
        CLIMessage showCommand = new CLIMessage("           show ip dhcp binding");
        String cliPrompt = null;

        try {

               Object options = null;
                    if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2)))))
                    {
                        // cliOption 1 or 2 means only telnet protocol is used
                        TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                        tp.setRemoteHost(remoteHost);
                        tp.setRemotePort(23);
                        tp.setPasswdPrompt("Password:");
                        tp.setPassword(this.password);
                         tp.setPrompt(this.sysPrompt);
                        if ((userName != null) && (userName.length() > 0))
                        {
                            tp.setLoginPrompt(":");
                            tp.setLoginName(userName);
                        }
                        cliPrompt  = tp.getPrompt();
                        options = tp;
                        
                        getLogger().log(Level.INFO, "CiscoDevices :getCLISession() if statement only telnet protocol using");
                    }
                    else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))))
                    {
                        // cliOption 3 or 4 means only ssh protocol is used
                        SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                        spim.setRemoteHost(remoteHost);
                        spim.setRemotePort(22);
                        spim.setPassword(password);
                        spim.setPrompt(sysPrompt);
                        if ((userName != null) && (userName.length() > 0))
                        {
                            spim.setLoginName(userName);
                        }
                        cliPrompt  = spim.getPrompt();
                        options = spim;
                        
                        getLogger().log(Level.INFO, "CiscoDevices :getCLISession() else if statement only ssh protocol using");
                    }
            clisession = new CLISession((CLIProtocolOptions) options, true);
              if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
                clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            
            //If control has to come in second level
              getLogger().log(Level.WARNING, "CiscoDevices : getCLISession()  control has to come in second level  cliOption-->{1}", cliOption);
            Properties prop = new Properties();
            boolean flag = false;
            if ((enUserName != null) && (enPassword != null) && (enUserName.length() > 0) && (enPassword.length() > 0)) {
                prop.setProperty("Username: ", enUserName + "\n");
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            } else if ((enPassword != null) && (enPassword.length() > 0)) {
                prop.setProperty("Password: ", enPassword + "\n");
                flag = true;
            }
            // Answers the pager marker both with and without spaces around it; unlike the other
            // two fetch methods, "<--- More --->" is not answered here.
            prop.setProperty(" --More-- ", " ");
            prop.setProperty("--More--", " ");
            clisession.setCLIPromptAction(prop);
            clisession.open();
            if (clisession == null) {
                getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() Connection Failed ");
                return null;
            }
             getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLease(show ip dhcp binding) connected");
            // Expected prompt defaults to the login prompt and becomes enPrompt once enable is
            // sent.
            showCommand.setCLIPrompt(cliPrompt);
             if (flag) {
                CLIMessage msg = new CLIMessage("enable\n");
                msg.setCLIPrompt(cliPrompt);
                msg = clisession.syncSend(msg);
                showCommand.setCLIPrompt(enPrompt);
            }
            // Echo suppression is set on showCommand only after this send.
            CLIMessage response =  clisession.syncSend(showCommand);
             showCommand.setCommandEcho(false);    
            dhcpScope = response.getData();
            if (IPAMAPIUtil.isNotNull(enPassword)) {
                                    getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLease() show ip dhcp binding output {0}",response.getData().replace(enPassword, "enPassword"));
                            } else {
                                     getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLease() show ip dhcp binding output {0}",response.getData());
                            }
         } catch (Exception  e) {
            // Same exception-to-key mapping as the other two fetch methods.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof com.adventnet.cli.transport.ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else if (e instanceof com.adventnet.cli.ssh.SshException) {
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
            }

        }
           finally {
            if (clisession != null) {
                clisession.close();
            }
        }
        return dhcpScope;
    }

    /**
     * parse DHCP Information
     *
     * @param dhcpScope
     * @return 
     */
    @Override
    public List getdhcpScopeInformation(String dhcpScope) {
 
        // Parses binding-table text in two passes: the first turns each row that starts with an
        // IPv4 address into a JSON object with ip, mac, time and state fields; the second sorts
        // those rows into leased and reserved lists.
        List<Properties> dhcpClientList = new ArrayList<Properties>();
        try {

            String[] getString = dhcpScope.split("\n");
            List dhcpreservedList = new ArrayList();
            List leasedList = new ArrayList();
            Properties interfaceInformation = new Properties();
            JSONArray json = new JSONArray();

            for (int i = 0; i < getString.length; i++) {
                JSONObject jsonObj = new JSONObject();
                // Matches only a complete dotted quad with each octet from 0 to 255, because the
                // pattern is anchored at both ends.
                String ipPatern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
                String getLine = getString[i];
                // Columns are split on two spaces, so a value that contains single spaces, such as
                // a date, stays in one element, while the empty elements left by wider gaps are
                // skipped below.
                String[] elements = getLine.split("  ");
                getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeInformation() element output {0}", elements[0]);
                String ip = elements[0].trim();
                Pattern pattern = Pattern.compile(ipPatern);
                Matcher matcher = pattern.matcher(ip);
                // Header, separator and blank lines fail the address match and are dropped.
                if (matcher.find()) {
                    jsonObj.put("ip", ip);
                    boolean macFound = false;
                    boolean stateFound = false;
                    boolean leaseFound = false;
                    // The non-empty elements after the IP are taken in order as MAC, lease text
                    // and state; anything after the state is ignored.
                    for (int j = 1; j < elements.length; j++) {
                        getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeInformation() element output {0}", elements[j]);
                        if (IPAMAPIUtil.isNotNull(elements[j])) {

                            if (!macFound) {
                                String mac = elements[j].trim();
                                // The hardware id is converted by
                                // CommonRouterDevices.getHardwareToMacAddress, and any double
                                // spaces in the result become dots.
                                mac = CommonRouterDevices.getHardwareToMacAddress(mac).replace("  ", ".");
                                jsonObj.put("mac", mac);
                                macFound = true;
                            } else if (!leaseFound) {
                                String duration = elements[j].trim();
                                jsonObj.put("time", duration);
                                leaseFound = true;
                            } else if (!stateFound) {
                                // Once the state is read the loop ends.
                                String state = elements[j].trim();
                                jsonObj.put("state", state);
                                leaseFound = false;
                                macFound = false;
                                break;
                            }

                        }
                    }
                    json.put(jsonObj);

                }
            }
            // jsonobj.get throws JSONException when a key is missing, so a row with fewer than
            // three values after the IP sends the whole call to the catch.
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonobj = json.getJSONObject(i);
                String ip = "" + jsonobj.get("ip");
                String mac =  "" + jsonobj.get("mac");
                String state = "" + jsonobj.get("state");

                // Only rows whose state is "Automatic", in any letter case, count as leases; every
                // other state is treated as a reservation.
                if (state.equalsIgnoreCase("Automatic")) {
                    Properties leased = new Properties();
                    String duration = "" + jsonobj.get("time");
                    leased.put("Client_Mac", mac);
                    leased.put("Client_IP", ip);
                    leased.put("Client_AddrInLong", NetUtilities.getAddrLong(ip));
                    leased.put("Client_Comment", state);

                    // Expiry text must look like month name, day, year, 12-hour time and AM/PM in
                    // English, e.g. "Mar 2 <year> 11:30 PM". It is stored as epoch milliseconds in
                    // a String.
                    DateFormat format = new SimpleDateFormat("MMM d yyyy hh:mm aaa", Locale.ENGLISH);
                    // A successful parse stores the expiry as epoch milliseconds in a String, read
                    // in the JVM default time zone.
                    try {
                        Date date = format.parse(duration);
                        long lease = date.getTime();
                        leased.put("Lease_Expires", lease + "");
                    } catch (ParseException pe) {
                        // "infinite" is replaced by a fixed far-future date before it is parsed,
                        // so unlimited leases still get a numeric expiry; any other text that does
                        // not parse leaves Lease_Expires unset.
                        if (duration.equalsIgnoreCase("infinite")) {
                            duration = "Dec 31 9999 12:59 PM";
                            Date date = format.parse(duration);
                            long lease = date.getTime();
                            leased.put("Lease_Expires", lease + "");
                        }
                    }
                    // The lease is added whether or not an expiry could be stored.
                    leasedList.add(leased);
                } else {
                    // Reservations carry only the address, the MAC and the numeric form of the
                    // address from NetUtilities.getAddrLong.
                    Properties reserved = new Properties();
                    reserved.put("Reserved_ip_Address", ip);
                    reserved.put("Reserved_Mac_Address", mac);
                    reserved.put("Reserved_AddrInLong", NetUtilities.getAddrLong(ip));
                    dhcpreservedList.add(reserved);
                }

            }
            // These key names are read by callers, so their spelling must stay exactly as written.
            interfaceInformation.put("Leased_List", leasedList);
            interfaceInformation.put("Rerservation_List", dhcpreservedList);
            dhcpClientList.add(interfaceInformation);
            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeInformation() dhcpClientList output {0}", dhcpClientList);
        }
        catch (Exception ex) {
            // Because the result is added only at the end, any exception returns an empty list.
            ex.printStackTrace();
            getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeInformation() Exception while parsing data {0}", ex);
        }
        return dhcpClientList;

    }
    
   /**
    * Writes the message at INFO level through the shared logger.
    */
   private static void log(String msg) {
        getLogger().log(Level.INFO, msg);
    }
   
    /**
     * Creates the shared logger on the first call, calling NetUtilsLogManager.getInstance before
     * looking up the "framework_util" logger.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }

    /**
     * Always throws UnsupportedOperationException, so callers must not call it on this device
     * type.
     */
    @Override
    public List getDHCPDetails() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
