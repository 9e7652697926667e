/*
 * Connects to a firewall over Telnet or SSH through CLISession, sends one CLI command per session
 * and turns the returned text into tables and Properties lists. The two-argument constructor or
 * checkValidCliDevice copies the credentials and protocol choice into fields through
 * setLoninCredential, and every session method reads those fields, so one of the two must run
 * first. processLoginInfo fetches ARP output that parsingArpInfo folds into a MAC-to-IP table.
 * getdhcpScope fetches the saved configuration that getdhcpScopeList parses, and getdhcpScopeLease
 * fetches lease output that getdhcpScopeInformation parses. The session methods catch exceptions
 * and record them as message keys in errorMsg, and the parse methods log exceptions and keep
 * whatever they had built.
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
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaloAltoDevices implements CLIRouter{
    /**
     * Shared by all instances and created lazily by getLogger, so code here goes through getLogger
     * rather than reading this field directly.
     */
    private static Logger logger;

    private String userName = null;
    private String password = null;
    /**
     * Prompt the session waits for after login, and the prompt the enable command is sent against.
     */
    private String sysPrompt = null;
    private String enUserName = null;
    private String enPassword = null;
    /**
     * Prompt expected after a successful enable, so commands sent after enable wait for this
     * instead of sysPrompt.
     */
    private String enPrompt = null;
    private String remoteHost = null;
    /**
     * Selects the transport: 1 or 2 means Telnet on port 23, 3 or 4 means SSH on port 22.
     */
    private Integer cliOption = null;
    /**
     * Set by getdhcpScope and getdhcpScopeLease when enable credentials exist, and reset to false
     * at the start of each of those calls.
     */
    private boolean enFlag =false;
    /**
     * Prompt read back from the protocol options by getdhcpScope and getdhcpScopeLease, which
     * overwrite it on each call.
     */
    private String cliPromt =null;
    /**
     * Message key of the last failure in a session method; nothing in this class clears it, so a
     * key from an earlier call stays until another failure replaces it.
     */
    private String errorMsg = null;
    /**
     * Only the exact value "CheckAndAdd" makes processLoginInfo log in and out without sending its
     * command; any other value lets the command run.
     */
    private String checkAndAdd = "checkRouter";

    /**
     * Leaves every credential field null, so checkValidCliDevice must supply credentials before
     * any session method is used.
     */
    public PaloAltoDevices (){

    }

    /**
     * Reads fixed keys from the table, so a missing key leaves its field null, and a cliOption
     * value that is not an Integer makes the cast throw ClassCastException.
     */
    private void setLoninCredential(String remoteHost, Hashtable routerCredential) {
        this.remoteHost = remoteHost;
        userName = (String)(routerCredential.get("username"));
        password = (String)(routerCredential.get("password"));
        sysPrompt = (String)(routerCredential.get("prompt"));
        enUserName = (String)(routerCredential.get("enUserName"));
        enPassword = (String)(routerCredential.get("enPassword"));
        enPrompt = (String)(routerCredential.get("enPrompt"));
        cliOption = (Integer)(routerCredential.get("cliOption"));
        getLogger().log(Level.WARNING, "PaloAltoDevices :setLoninCredential() remoteHost-->{0} , cliOption-->{1}",new Object[]{remoteHost,cliOption});
    }

    public PaloAltoDevices (String remoteHost,Hashtable routerCredential){
        setLoninCredential(remoteHost, routerCredential);
    }

    /**
     * check the valid router to add
     * @param remoteHost
     * @param credTable
     * @return
     */
    @Override
    public String checkValidCliDevice(String remoteHost, Hashtable credTable) {
        // Overwrites any credentials from the constructor before switching this instance into
        // check mode.
        setLoninCredential(remoteHost, credTable);
        // Nothing resets this value, so every later processLoginInfo call on this instance also
        // skips sending its command.
        checkAndAdd = "CheckAndAdd";
        try {
            // The message is required by the signature, but in check mode it is never sent; only
            // the login attempt matters. The result is errorMsg, which is null when this login
            // worked and no earlier call failed.
            processLoginInfo(new CLIMessage("show arp"));
        } catch (Exception x) {
            getLogger().log(Level.WARNING,"PaloAltoDevices : checking valid device checkValidCliDevice",x);
        }
        return errorMsg;
    }

    @Override
    public String processLoginInfo(CLIMessage msg1) throws Exception { 
        // Builds the protocol options from the fields, opens a session and, outside check mode,
        // sends msg1 and returns its output text. On a caught exception it returns whatever
        // arpData held, which is null unless the send already finished.
        String arpData = null;
        CLISession session = null;
        String getCliPromt = null;
        try{
            Object o = null;
            // Integer.equals compares values, so any Integer holding 1 or 2 picks Telnet.
            if ((cliOption!=null && (cliOption.equals(new Integer(1))||cliOption.equals(new Integer(2))))) {

                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost(remoteHost);
                tp.setRemotePort(23);
                // Telnet logins match these prompt strings on the device output; the password
                // prompt is fixed at "Password:".
                tp.setPasswdPrompt("Password:");
                tp.setPassword(password);
                tp.setPrompt(sysPrompt);

                // A login name is sent only when one was given, and ":" then serves as the login
                // prompt; with no name only the password prompt is expected.
                if((userName!=null)&&(userName.length()>0)){
                    tp.setLoginPrompt(":");
                    tp.setLoginName(userName);
                }
                // This is the sysPrompt just set, kept so the enable command below can wait for
                // the normal prompt.
                getCliPromt = tp.getPrompt();
                o = tp;
                getLogger().log(Level.INFO, "PaloAltoDevices :processLoginInfo() if statement only telnet protocol using");
            }else if((cliOption!=null) && (cliOption.equals(new Integer(3))||cliOption.equals(new Integer(4)))){

                // SSH gets no login or password prompt strings, only the name, password and the
                // prompt to wait for.
                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost(remoteHost);
                spim.setRemotePort(22);
                spim.setPassword(password);
                spim.setPrompt(sysPrompt);
                if((userName!=null)&&(userName.length()>0)){                     
                    spim.setLoginName(userName);
                }
                getCliPromt = spim.getPrompt();
                o = spim;
                getLogger().log(Level.INFO, "PaloAltoDevices :processLoginInfo() else if statement only ssh protocol using");
            }
            session = new CLISession((CLIProtocolOptions) o,false);
            // Only the SSH path names a transport provider class, and it must be set before open()
            // for it to apply.
            if(cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4)))
                session.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            session.open();        
            getLogger().log(Level.WARNING,"PaloAltoDevices : processLoginInfo()  control has to come in second level checkAndAdd -->{0} cliOption-->{1}", new Object[] {checkAndAdd,cliOption});        

            // Check mode ends here after a successful open; the finally block still closes the
            // session.
            if(!checkAndAdd.equals("CheckAndAdd")){                                 
                Properties  prop = new Properties();
                boolean flag = false;
                // Chooses what to answer when the device asks for credentials during enable: both
                // a name and a password when both are non-empty, the password alone when only it
                // is given, and no enable step otherwise.
                if(enUserName != null && enPassword != null && 
                        enUserName.length() > 0 && enPassword.length() > 0){
                    prop.setProperty("Username: ",enUserName+"\n");
                    prop.setProperty("Password: ",enPassword+"\n");
                    flag = true;                                
                }else if((enPassword != null) && (enPassword.length() > 0)){
                    prop.setProperty("Password: ",enPassword+"\n");
                    flag = true;
                }                         
                // Whenever these texts appear in the output the session replies with a single
                // space, which keeps paged output flowing without waiting.
                prop.setProperty("--More--"," ");
                prop.setProperty("lines "," ");                     
                session.setCLIPromptAction(prop);

                // After enable the device shows enPrompt, so the real command must wait for that
                // prompt instead of the login prompt.
                if(flag){
                    CLIMessage msg = new CLIMessage("enable\n"); //No I18N
                    msg.setCLIPrompt(getCliPromt);
                    msg = session.syncSend(msg);
                    msg1.setCLIPrompt(enPrompt);
                }else{
                    msg1.setCLIPrompt(getCliPromt);
                }     
                // syncSend returns the reply message, whose data is the command output used as the
                // result.
                msg1 = session.syncSend(msg1);
                msg1.setCommandEcho(false);
                arpData = msg1.getData();                                                    
                getLogger().log(Level.WARNING,"PaloAltoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[] {remoteHost,arpData});
            }                            
        }                 
        catch (Exception e){                
            // Each failure type maps to its own message key; the checks run in order, so the first
            // matching type decides the key. Every branch returns, and finally still closes the
            // session before the return completes.
            if(e instanceof LoginException ){
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING,"PaloAltoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return arpData;
            }else if(e instanceof ConnectException){
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING,"PaloAltoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return arpData;
            }else if(e instanceof SshException){
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING,"PaloAltoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return arpData;
            }else{
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING,"PaloAltoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return arpData;
            }                
        }
        finally{
            // Runs on success and on every caught failure, so each call opens and closes exactly
            // one session.
            if(session != null){
                session.close();
            }
        }
        return arpData;
    }

    /**
     * @param hashSnmp 
     * @param showArp
     */
    @Override
    public void parsingArpInfo(Hashtable hashSnmp,String showArp) {

        // Scans each output line for an IP and a MAC token, collects them in a table keyed by
        // converted MAC, and passes that table with hashSnmp to CommonRouterDevices.updateArpInfo.
        Hashtable newArpTable = new Hashtable();
        CommonRouterDevices cmRouter = new CommonRouterDevices();

        try{
            getLogger().log(Level.WARNING,"PaloAltoDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}",new Object[]{hashSnmp.size(),remoteHost,showArp});

            // Null output yields no lines, so updateArpInfo is still called with an empty table.
            String[] getString = showArp!=null ?   showArp.split("\n") : new String[0];
            int level1 =1;
            int level2 = 0;
            String getIP =" ";
            String getMac =" ";

            for(int i=0;i<getString.length;i++){
                String getLine = getString[i] ;
                // Splitting on single spaces leaves empty tokens between repeated spaces; they
                // hold no "." and are skipped.
                String[] getLine1 = getLine.split(" ");

                for(int j= 0;j<getLine1.length;j++){                    
                    // The first token with a "." on a line is taken as the IP; later dotted tokens
                    // of exactly 14 trimmed characters are taken as the MAC, and the last such
                    // token wins. Example: "0011.2233.4455" is 4+1+4+1+4 = 14 characters and
                    // qualifies.
                    if(getLine1[j].contains(".") && (level1 == 1)){
                        level1 = 0;
                        level2 = 2;                                                    
                        getIP = getLine1[j].trim();                           
                    }else if(getLine1[j].contains(".")  && (level2 == 2)&& (getLine1[j].trim().length()==14)){
                        getMac = getLine1[j].trim();
                    }
                }
                // Resetting per line makes the first dotted token of the next line its IP, and a
                // MAC can only follow an IP on the same line.
                level1 =1;
                level2 = 0; 

                // An entry is stored only when a line gave both values; a repeated MAC replaces
                // the earlier IP in the table.
                if(getMac.contains(".")&& getIP.contains(".")){
                    getMac = CommonRouterDevices.getMacAddress(getMac);
                    newArpTable.put(getMac,getIP);
                    // Cleared so a pair found on one line cannot combine with a value from a later
                    // line.
                    getIP =" ";
                    getMac = " ";
                }                
            }            
            cmRouter.updateArpInfo(newArpTable,hashSnmp); 
            getLogger().log(Level.INFO,"PaloAltoDevices :In parsingArpInfo() hashtable data-->{0} ",new Object[]{hashSnmp});
            getLogger().log(Level.WARNING, "PaloAltoDevices :hashtable size {0} ",new Object[]{hashSnmp.size()});    		
        }catch(Exception e){
            getLogger().log(Level.WARNING,"PaloAltoDevices :parsingArpInfo() get login info in telnet session excepiton {0}",e);
        }
    }

    /**
     * Returns the text inside the brace block opened by content, which must end with "{". It
     * returns null when content is absent or the block never closes. The first occurrence of
     * content is used, and depth starts at 1 for its opening brace. Example: for "dhcp { a { x; }
     * }" and "dhcp {", the nested "{" raises depth to 2. Its "}" drops it to 1. The last "}"
     * reaches 0, giving " a { x; } ".
     */
    private String getSubConfig(String dhcpScope, String content) throws Exception {
        // indexOf needs an exact match, spacing included; for example "dhcp  {" with two spaces
        // would not match "dhcp {".
        int startIndex = dhcpScope.indexOf(content);
        int endIndex = -1;
        if (startIndex != -1) {
            // Scanning starts past content, so the brace that ends content is not counted twice.
            startIndex += content.length();
        }
        else {
            return null;
        }

        int checkpoint = 1;
        for (int i = startIndex; i < dhcpScope.length(); i++) {
            if (dhcpScope.charAt(i) == '{') {
                checkpoint++;
            }
            else if (dhcpScope.charAt(i) == '}') {
                checkpoint--;
                if (checkpoint == 0) {
                    return dhcpScope.substring(startIndex, i);
                }
                endIndex = i;
            }
        }

        // no matching closing brace found
        return null;
    }

    /**
     * Narrows the text to the "interface {" block, then walks it one entry at a time: the text up
     * to the next "{" is the header, getSubConfig gives its body, and the last word of the header
     * becomes the key. A LinkedHashMap keeps the entries in configuration order, and a repeated
     * name replaces the earlier body.
     */
    private LinkedHashMap<String, String> getScopes(String dhcpScope) throws Exception {

        LinkedHashMap<String, String> scopes = new LinkedHashMap<String, String>();

        dhcpScope = getSubConfig(dhcpScope, "interface {");


        for (int i = 0; i < dhcpScope.length(); i++) {

            // Stops once no "{" remains, so trailing whitespace after the last entry is not
            // treated as a header.
            if (dhcpScope.indexOf('{', i) == -1) {
                break;
            }

            // The header includes its "{" so getSubConfig can start counting depth right after it.
            String interfaceName = dhcpScope.substring(i, dhcpScope.indexOf('{', i) + 1);

            String interfaceInfo = getSubConfig(dhcpScope, interfaceName);

            // Moves i to the closing "}" of this entry; the loop's i++ then steps past it.
            // Example: with i = 0, a 12-character header and a 20-character body, i becomes 32,
            // the "}" position, and the next pass starts at 33.
            i += interfaceName.length() + interfaceInfo.length();

            interfaceName = interfaceName.trim();
            interfaceName = interfaceName.replace("{", "");
            // The header may carry leading newlines and indentation; for "\n  ethernet1/2 {"
            // trimming and removing "{" leave "ethernet1/2 ", and the last word is "ethernet1/2".
            String[] txt = interfaceName.split(" ");
            interfaceName = txt[txt.length - 1];

            scopes.put(interfaceName, interfaceInfo);
        }


        return scopes;
    }

    private String getValueTrimmed(String dhcpScope, String key)
    {
        int startIndex = dhcpScope.indexOf(key);
        if (startIndex != -1) {
            int endIndex = dhcpScope.indexOf(";", startIndex);
            return dhcpScope.substring(startIndex+key.length(), endIndex).trim();
        }

        return null;
    }

    /**
     * A member "a-b" is split on "-", and a member with "/" is expanded through NetUtilities.
     * Anything else, such as a single address, is both the start and the end.
     */
    private String[] getStartandEndAddress(String member) {
        String addressList[] = new String[]{member, member};
        if (member.contains("-")) {
            addressList = member.split("-");
        }
        else if (member.contains("/")) {
            addressList = NetUtilities.getStartandEndIP(member.trim());
        }

        return addressList;
    }

    /**
     * get the dhcp pool scope details in palo alto firewall
     * @param dhcpScope
     * @return
     */
    @Override
    public List getdhcpScopeList(String dhcpScope) {

        // Parses the saved configuration from getdhcpScope into one Properties per DHCP interface,
        // with gateway, scope address, mask, probe flag, state, lease duration, DNS and address
        // ranges.
        List<Properties> dhcpScopeList =new ArrayList<Properties>();

        try{	
            // The dhcp block is cut out first, so "interface {" is searched only inside it and not
            // elsewhere in the configuration.
            dhcpScope = getSubConfig(dhcpScope, "dhcp {");

            LinkedHashMap<String, String> scopes = getScopes(dhcpScope);

            if(scopes != null) {	
                Set<String> keys = scopes.keySet();

                for (String k : keys) {

                    Properties properties = new Properties();
                    properties.put("Subnet_Name", k);

                    String interfaceinfo = scopes.get(k);


                    String gateway = getValueTrimmed(interfaceinfo, "gateway");
                    String subnetmask = getValueTrimmed(interfaceinfo, "subnet-mask");
                    // The scope address is derived by NetUtilities from the gateway and the subnet
                    // mask.
                    String subnetAddress =NetUtilities.getSubnetAddress(gateway, subnetmask);
                    String probeIP =getValueTrimmed(interfaceinfo, "probe-ip");
                    String primary =getValueTrimmed(interfaceinfo, "primary");
                    String secondary =getValueTrimmed(interfaceinfo, "secondary");
                    String timeout =getValueTrimmed(interfaceinfo, "timeout");
                    String unlimited =getValueTrimmed(interfaceinfo, "unlimited");
                    String mode =getValueTrimmed(interfaceinfo, "mode");
                    String ippool = getValueTrimmed(interfaceinfo, "ip-pool");

                    properties.put("Gateway_Address", gateway);
                    properties.put("Scope_Address",subnetAddress);
                    properties.put("Subnet_Mask",subnetmask);
                    properties.put("Subnet_Comment","");

                    // Any value other than "yes", in any letter case, stores false; if probe-ip is
                    // absent the comparison throws and the catch below ends parsing.
                    if (probeIP.equalsIgnoreCase("yes")) {
                        properties.put("Probe_IP", true);
                    }
                    else {
                        properties.put("Probe_IP", false);
                    }

                    // Only "auto" is renamed; every other mode value is stored unchanged as the
                    // subnet state.
                    if (mode.equalsIgnoreCase("auto")){
                        mode = "enabled";
                    }

                    // "unlimited" takes precedence over a timeout, and with neither key present
                    // Lease_Duration is left out.
                    if (unlimited != null){
                        properties.put("Lease_Duration", "unlimited");
                    }else if (timeout != null){
                        properties.put("Lease_Duration",timeout);
                    }

                    properties.put("Subnet_State", mode);

                    // DNS_Info is added only when a primary server exists, and a secondary server
                    // is recorded only alongside a primary.
                    if (primary != null) {
                        Properties dnsProperties = new Properties();
                        dnsProperties.put("primary_DNS", primary);
                        if (secondary != null) {
                            dnsProperties.put("secondary_DNS", secondary);
                        }
                        properties.put("DNS_Info", dnsProperties);
                    }


                    String[] ranges=ippool.split(" ");
                    List<Properties> rangeList = new ArrayList<Properties>();
                    for (String range : ranges){

                        if (!range.equals("[") && !range.equals("]")) {
                            Properties rangeProperties = new Properties();
                            String[] addresses = getStartandEndAddress(range);
                            // Brackets stuck to a token and any tab, newline or space are removed
                            // from both ends of each range.
                            rangeProperties.put("Range_Start_Address",addresses[0].trim().replace("]", "").replace("[", "").replaceAll("[\\n\\t ]", ""));rangeProperties.put("Range_End_Address",addresses[1].trim().replace("]", "").replace("[", "").replaceAll("[\\n\\t ]", ""));
                            rangeList.add(rangeProperties);
                        }
                        // The same list object is put on every pass, so the scope ends up with a
                        // single Range_List entry holding all ranges.
                        properties.put("Range_List", rangeList);
                    }
                    dhcpScopeList.add(properties);

                }
                getLogger().log(Level.INFO,"getdhcpScopeList -->{0}",dhcpScopeList.toString());
            }else  {
                dhcpScopeList = new ArrayList<Properties>();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            getLogger().log(Level.WARNING,"PaloAltoDevices :getdhcpScopeList() get login info in telnet session excepiton {0}",ex);
        }

        return dhcpScopeList;
    }

    /**
     * get the dhcp client information in palo alto firewall
     * @param dhcpScope
     * @return
     */
    @Override
    public List getdhcpScopeInformation(String dhcpScope) {

        // Parses lease output from getdhcpScopeLease into one Properties per interface, holding a
        // list of leased clients and a list of reservations.
        List<Properties> dhcpClientList =new ArrayList<Properties>();

        try{
            // Each chunk after "interface: " describes one interface; chunks without " id:", such
            // as text before the first header, are skipped.
            String[] interfaceList=dhcpScope!=null ? dhcpScope.split("interface: "):new String[0];
            for (String interfaceinfo:interfaceList) {

                if (interfaceinfo.indexOf(" id:") == -1) {
                    continue;
                }

                Properties interfaceInformation = new Properties();

                String[] getString=interfaceinfo!=null?interfaceinfo.split("\n"):new String[0];
                // Drops the first character and the one just before " id:"; for a chunk such as
                // "\"eth1\" id: 3" the name is eth1.
                String interfaceName = interfaceinfo.substring(1, interfaceinfo.indexOf(" id:") -1);

                interfaceInformation.setProperty("interface_Name",interfaceName);
                List dhcpreservedList = new ArrayList();
                List leasedList=new ArrayList<>();
                Properties leased ;
                long lease ; 
                Properties reserved;



                for (int i = 0; i < getString.length; i++) {

                    String ip;
                    String mac;
                    String hostname;
                    String state;
                    String ipPatern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
                    String getLine = getString[i];
                    // Rows are read by fixed columns: IP in 0–16, MAC in 16–35, hostname in 35–68
                    // and state as the first word from 68; lines of 16 characters or fewer are
                    // skipped.
                    if(getLine.length()>16)
                    {
                        // The pager text is removed before slicing so it is not read as part of a
                        // column.
                        getLine=getLine.replaceAll("--More--","");
                        ip = getLine.substring(0,16).trim();
                        Pattern pattern = Pattern.compile(ipPatern);
                        Matcher matcher = pattern.matcher(ip);
                        // Only lines whose first 16 characters trim to a dotted-quad IPv4 address
                        // with each part 0–255 count as client rows; headers and separators fail
                        // this test.
                        if (matcher.find()) {

                            mac=getLine.substring(16,35).trim();
                            hostname=getLine.substring(35,68).trim();							
                            state=getLine.substring(68).split(" ")[0].trim();
                            // A state containing "reserved" makes the row a reservation, stored
                            // with its address also as a long from NetUtilities.
                            if((i>=getString.length)||(state.indexOf("reserved")!=-1))
                            {
                                reserved =new Properties();
                                reserved.put("Reserved_ip_Address",ip);
                                reserved.put("Reserved_Mac_Address",mac);
                                reserved.put("Reserved_AddrInLong",NetUtilities.getAddrLong(ip));
                                dhcpreservedList.add(reserved);
                            }else{						
                                // A lease row spans two lines: the expiry text is the next line
                                // from column 11 on, so i is advanced here to keep that line from
                                // being read as a row.
                                String duration=getLine.substring(79).trim();
                                i+=1;
                                getLine=getString[i];
                                duration=duration+getLine.substring(0,11);

                                String lease_time = getLine.substring(11).trim();
                                leased = new Properties();
                                leased.put("Client_Mac",mac);
                                leased.put("Client_IP", ip);
                                leased.put("Client_Name", hostname);		
                                leased.put("Client_Comment", state);
                                leased.put("Client_Owner","");

                                // The expiry must match "EEE MMM d HH:mm:ss yyyy" in English, and
                                // it is parsed in the JVM default time zone; the stored value is
                                // epoch milliseconds as a string.
                                DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy",Locale.ENGLISH);
                                Date date = format.parse(lease_time);
                                lease = date.getTime();
                                leased.put("Lease_Expires",lease+"");
                                leasedList.add(leased);
                            }						
                        }
                    }

                }
                interfaceInformation.put("Leased_List",leasedList);
                // The key is spelled "Rerservation_List" and consumers must use this exact
                // spelling.
                interfaceInformation.put("Rerservation_List", dhcpreservedList);
                dhcpClientList.add(interfaceInformation);
            }
            getLogger().log(Level.INFO,"PaloAltoDevices :getdhcpScopeInformation() hostname words {0}",dhcpClientList.toString());

        }catch(Exception ex){
            ex.printStackTrace();
            getLogger().log(Level.WARNING,"PaloAltoDevices :getdhcpScopeInformation() get login info in telnet session excepiton {0}",ex);
        }
        return dhcpClientList;
    }

    /**
     * read the saved running config from the device
     * @return
     * @throws Exception
     */
    @Override
    public String getdhcpScope() throws Exception { 
        // Opens a session like processLoginInfo but always sends its command, here the saved
        // running configuration, and returns the raw text for getdhcpScopeList. It uses the
        // cliPromt and enFlag fields where processLoginInfo uses locals.
        CLISession session = null;       
        String dhcpScope = null;
        CLIMessage msg1=new CLIMessage("show config saved running-config.xml");
        try{
            Object o = null;
            if ((cliOption!=null && (cliOption.equals(new Integer(1))||cliOption.equals(new Integer(2))))) {

                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost(remoteHost);
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword(password);
                tp.setPrompt(sysPrompt);

                if((userName!=null)&&(userName.length()>0)){
                    tp.setLoginPrompt(":");
                    tp.setLoginName(userName);
                }
                cliPromt = tp.getPrompt();
                o = tp;
                getLogger().log(Level.INFO, "PaloAltoDevices :getdhcpScope() if statement only telnet protocol using");
            }else if((cliOption!=null) && (cliOption.equals(new Integer(3))||cliOption.equals(new Integer(4)))){

                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost(remoteHost);
                spim.setRemotePort(22);
                spim.setPassword(password);
                spim.setPrompt(sysPrompt);
                if((userName!=null)&&(userName.length()>0)){                     
                    spim.setLoginName(userName);
                }
                cliPromt = spim.getPrompt();
                o = spim;
                getLogger().log(Level.INFO, "PaloAltoDevices :processLoginInfo() else if statement only ssh protocol using");
            }
            session = new CLISession((CLIProtocolOptions) o,false);
            if(cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4)))
                session.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            session.open();        
            getLogger().log(Level.WARNING,"PaloAltoDevices : processLoginInfo()  control has to come in second level checkAndAdd -->{0} cliOption-->{1}", new Object[] {checkAndAdd,cliOption});

            Properties  prop = new Properties();
            // Reset on each call so enable credentials seen by an earlier call do not cause an
            // enable step now.
            enFlag = false;
            if(enUserName != null && enPassword != null && 
                    enUserName.length() > 0 && enPassword.length() > 0){
                prop.setProperty("Username: ",enUserName+"\n");
                prop.setProperty("Password: ",enPassword+"\n");
                enFlag = true;                                
            }else if((enPassword != null) && (enPassword.length() > 0)){
                prop.setProperty("Password: ",enPassword+"\n");
                enFlag = true;
            }                         
            prop.setProperty("--More--"," ");
            prop.setProperty("lines "," ");                     
            session.setCLIPromptAction(prop);

            if(enFlag){
                CLIMessage msg = new CLIMessage("enable\n"); //No I18N
                msg.setCLIPrompt(cliPromt);
                msg = session.syncSend(msg);
                msg1.setCLIPrompt(enPrompt);
            }else{
                msg1.setCLIPrompt(cliPromt);
            }     
            msg1 = session.syncSend(msg1);
            msg1.setCommandEcho(false);
            dhcpScope = msg1.getData();

        } catch (Exception e) {
            // Failures are mapped to the same message keys as in processLoginInfo and null is
            // returned unless the output was already read.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING,"PaloAltoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return dhcpScope;
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "PaloAltoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
                return dhcpScope;
            } else if(e instanceof SshException){
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING,"PaloAltoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return dhcpScope;
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING,"PaloAltoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return dhcpScope; }
        } finally {
            if(session != null){
                session.close();
            }
        }
        return dhcpScope;
    }

    /**
     * get the dhcp server lease information in palo alto firewall
     * @return
     * @throws Exception
     */
    @Override
    public String getdhcpScopeLease() throws Exception {

        // Same session steps as getdhcpScope, but it sends the command listing all DHCP server
        // leases; the text returned feeds getdhcpScopeInformation.
        CLISession session = null; 
        String dhcpScope = null;
        CLIMessage msg1=new CLIMessage("show dhcp server lease all");
        try{
            Object o = null;
            if ((cliOption!=null && (cliOption.equals(new Integer(1))||cliOption.equals(new Integer(2))))) {

                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost(remoteHost);
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword(password);
                tp.setPrompt(sysPrompt);

                if((userName!=null)&&(userName.length()>0)){
                    tp.setLoginPrompt(":");
                    tp.setLoginName(userName);
                }
                cliPromt = tp.getPrompt();
                o = tp;
                getLogger().log(Level.INFO, "PaloAltoDevices :getdhcpScopeLease() if statement only telnet protocol using");
            }else if((cliOption!=null) && (cliOption.equals(new Integer(3))||cliOption.equals(new Integer(4)))){

                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost(remoteHost);
                spim.setRemotePort(22);
                spim.setPassword(password);
                spim.setPrompt(sysPrompt);
                if((userName!=null)&&(userName.length()>0)){                     
                    spim.setLoginName(userName);
                }
                cliPromt = spim.getPrompt();
                o = spim;
                getLogger().log(Level.INFO, "PaloAltoDevices :processLoginInfo() else if statement only ssh protocol using");
            }
            session = new CLISession((CLIProtocolOptions) o,false);
            if(cliOption.equals(new Integer(3)) || cliOption.equals(new Integer(4)))
                session.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            session.open();        
            getLogger().log(Level.WARNING,"PaloAltoDevices : processLoginInfo()  control has to come in second level checkAndAdd -->{0} cliOption-->{1}", new Object[] {checkAndAdd,cliOption});

            Properties  prop = new Properties();
            enFlag = false;
            if(enUserName != null && enPassword != null && 
                    enUserName.length() > 0 && enPassword.length() > 0){
                prop.setProperty("Username: ",enUserName+"\n");
                prop.setProperty("Password: ",enPassword+"\n");
                enFlag = true;                                
            }else if((enPassword != null) && (enPassword.length() > 0)){
                prop.setProperty("Password: ",enPassword+"\n");
                enFlag = true;
            }                         
            prop.setProperty("--More--"," ");
            prop.setProperty("lines "," ");                     
            session.setCLIPromptAction(prop);

            if(enFlag){
                CLIMessage msg = new CLIMessage("enable\n"); //No I18N
                msg.setCLIPrompt(cliPromt);
                msg = session.syncSend(msg);
                msg1.setCLIPrompt(enPrompt);
            }else{
                msg1.setCLIPrompt(cliPromt);
            }     
            msg1 = session.syncSend(msg1);
            msg1.setCommandEcho(false);
            dhcpScope = msg1.getData();                

        } catch (Exception e) {
            // Failure handling matches getdhcpScope: errorMsg gets the key for the failure type,
            // and the session is closed in finally.
            if (e instanceof LoginException) {
                errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING,"PaloAltoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return dhcpScope;
            } else if (e instanceof ConnectException) {
                errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "PaloAltoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
                return dhcpScope;
            } else if(e instanceof SshException){
                errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING,"PaloAltoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return dhcpScope;
            } else {
                e.printStackTrace();
                errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING,"PaloAltoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ",e);
                return dhcpScope; }
        } finally {
            if(session != null){
                session.close();
            }
        }
        return dhcpScope;
    }

    /**
     * Creates the logger on first use; NetUtilsLogManager.getInstance() is called before the
     * logger is fetched and its return value is discarded.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util"); //$NON-NLS-1$
        }                 
        return logger;
    }
}
