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
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Router access for Cisco-style CLIs: logs in over telnet or SSH with the stored credentials, runs
 * show commands and parses ARP, DHCP pool and DHCP binding output. On failure, errorMsg holds a
 * message key rather than an exception.
 */
public class CiscoDevices implements CLIRouter {

    private static Logger logger;
    private String userName = null;
    private String password = null;
    private String sysPrompt = null;
    private String enUserName = null;
    private String enPassword = null;
    private String enPrompt = null;
    private String remoteHost = null;
    private Integer cliOption = null;
    private String errorMsg = null;
    /**
     * Only the exact value "CheckAndAdd" (set by checkValidCliDevice) makes processLoginInfo stop
     * right after the session opens. Any other value runs the show commands.
     */
    private String checkAndAdd = "checkRouter";

    public CiscoDevices() {
    }

    /**
     * Missing keys leave the matching field null. "cliOption" must hold an Integer or the cast
     * throws ClassCastException. Values 1 and 2 select telnet, 3 and 4 select SSH.
     */
    private void setLoninCredential(final String remoteHost, final Hashtable routerCredential) {
        this.remoteHost = remoteHost;
        this.userName = (String) routerCredential.get((Object) "username");
        this.password = (String) routerCredential.get((Object) "password");
        this.sysPrompt = (String) routerCredential.get((Object) "prompt");
        this.enUserName = (String) routerCredential.get((Object) "enUserName");
        this.enPassword = (String) routerCredential.get((Object) "enPassword");
        this.enPrompt = (String) routerCredential.get((Object) "enPrompt");
        this.cliOption = (Integer) routerCredential.get((Object) "cliOption");
        getLogger().log(Level.WARNING, "CiscoDevices :setLoninCredential() remoteHost-->{0} , cliOption-->{1}", new Object[]{remoteHost, this.cliOption});

    }

    public CiscoDevices(final String remoteHost, final Hashtable routerCredential) {
        this.setLoninCredential(remoteHost, routerCredential);
    }

    @Override
    public String checkValidCliDevice(final String remoteHost, final Hashtable credTable) {
        this.setLoninCredential(remoteHost, credTable);
        this.checkAndAdd = "CheckAndAdd";
        try {
            CLIMessage cliMsg = new CLIMessage("show arp");
            this.processLoginInfo(cliMsg);
        } catch (Exception x) {
            getLogger().log(Level.WARNING, "CiscoDevices : checking valid device checkValidCliDevice", x);
        }
        return this.errorMsg;
    }

    @Override
    public String processLoginInfo(CLIMessage msg1) throws Exception {
        String arpData = null;
        CLISession session = null;
        String getCliPromt = null;
        try {
            Object o = null;
            if (this.cliOption != null && (this.cliOption.equals(new Integer(1)) || this.cliOption.equals(new Integer(2)))) {
                final TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost(remoteHost);
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword(this.password);
                tp.setPrompt(this.sysPrompt);
                // Login prompt and name are set only when a username exists, so a password-only
                // login answers just the "Password:" prompt.
                if (this.userName != null && this.userName.length() > 0) {
                    tp.setLoginPrompt(":");
                    tp.setLoginName(this.userName);
                }
                getCliPromt = tp.getPrompt();
                o = tp;
                getLogger().log(Level.INFO, "CiscoDevices :processLoginInfo() if statement only telnet protocol using");
            } else if (this.cliOption != null && (this.cliOption.equals(new Integer(3)) || this.cliOption.equals(new Integer(4)))) {
                final SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost(remoteHost);
                spim.setRemotePort(22);
                spim.setPassword(this.password);
                spim.setPrompt(this.sysPrompt);
                if (this.userName != null && this.userName.length() > 0) {
                    spim.setLoginName(this.userName);
                }
                getCliPromt = spim.getPrompt();
                o = spim;
                getLogger().log(Level.INFO, "CiscoDevices :processLoginInfo() else if statement only ssh protocol using");
            }
            session = new CLISession((CLIProtocolOptions) o, false);
            // For options 3 and 4 the SSH transport provider class has to be named on the session;
            // the SSH options object alone does not select it.
            if (this.cliOption.equals(new Integer(3)) || this.cliOption.equals(new Integer(4))) {
                session.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            session.open();
            getLogger().log(Level.WARNING, "CiscoDevices : processLoginInfo()  control has to come in second level checkAndAdd -->{0} cliOption-->{1}", new Object[]{this.checkAndAdd, this.cliOption});
            if (!this.checkAndAdd.equals("CheckAndAdd")) {
                final Properties prop = new Properties();
                boolean flag = false;
                // The prompt-action table maps prompt text the device prints to the reply typed
                // back. Both username and password are answered when both are set; otherwise only
                // the password. flag means "enable" is sent first and later commands wait for
                // enPrompt.
                if (this.enUserName != null && this.enPassword != null && this.enUserName.length() > 0 && this.enPassword.length() > 0) {
                    prop.setProperty("Username: ", this.enUserName + "\n");
                    prop.setProperty("Password: ", this.enPassword + "\n");
                    flag = true;
                } else if (this.enPassword != null && this.enPassword.length() > 0) {
                    prop.setProperty("Password: ", this.enPassword + "\n");
                    flag = true;
                }
                // Pager prompts are answered with a space so long output is read to the end
                // instead of stalling at the pager.
                prop.setProperty("--More--", " ");
                prop.setProperty("<--- More --->", " ");
                session.setCLIPromptAction(prop);
                if (flag) {
                    CLIMessage msg = new CLIMessage("enable\n");
                    msg.setCLIPrompt(getCliPromt);
                    msg = session.syncSend(msg);
                    msg1.setCLIPrompt(this.enPrompt);
                } else {
                    msg1.setCLIPrompt(getCliPromt);
                }
                msg1 = session.syncSend(msg1);
                msg1.setCommandEcho(false);
                arpData = msg1.getData();
                getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{remoteHost, arpData});
                try {
                    getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf before calling show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ", new Object[]{remoteHost});
                    // The second query repeats the enable step before running. If it fails, the
                    // error is only logged and the first command's output is still returned.
                    msg1 = new CLIMessage("show ip arp vrf all");
                    if (flag) {
                        CLIMessage msg = new CLIMessage("enable\n");
                        msg.setCLIPrompt(getCliPromt);
                        msg = session.syncSend(msg);
                        msg1.setCLIPrompt(this.enPrompt);
                    } else {
                        msg1.setCLIPrompt(getCliPromt);
                    }
                    msg1 = session.syncSend(msg1);
                    msg1.setCommandEcho(false);
                    String arpData1 = msg1.getData();
                    getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpvrfData----->{1}", new Object[]{remoteHost, arpData1});
                    if (arpData1 != null && arpData1.length() > 0) {
                        // The VRF output is appended directly, with no separator added between the
                        // two outputs.
                        arpData = arpData + arpData1;
                    }
                    getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf show ip arp vrf all 22222 <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpvrfData----->{1}", new Object[]{remoteHost, arpData});
                } catch (Exception ex) {
                    ex.printStackTrace();
                    getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf Exception show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{remoteHost, ex});
                }
            }
        } catch (final Exception e) {
            // Exception type decides the key: LoginException, ConnectException and SshException
            // each get their own key; anything else gets UNABLE_TO_HANDLE. Each branch returns
            // arpData as it stood when the failure happened.
            if (e instanceof LoginException) {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
                return arpData;
            } else if (e instanceof ConnectException) {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
                return arpData;
            } else if (e instanceof SshException) {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
                return arpData;
            } else {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", (Throwable) e);
                return arpData;
            }
        } finally {
            // Runs on every path, including the early returns from the catch branches.
            if (session != null) {
                session.close();
            }
        }
        return arpData;
    }

    @Override
    public void parsingArpInfo(final Hashtable hashSnmp, final String showArp) {
        final Hashtable newArpTable = new Hashtable();
        final CommonRouterDevices cmRouter = new CommonRouterDevices();
        try {
            getLogger().log(Level.WARNING, "CiscoDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[]{hashSnmp.size(), this.remoteHost, showArp});
            final String[] getString = (showArp != null) ? showArp.split("\n") : new String[0];
            int level1 = 1;
            int level2 = 0;
            String getIP = " ";
            String getMac = " ";
            for (int i = 0; i < getString.length; ++i) {
                // Splitting on single spaces turns runs of spaces into empty tokens. Those tokens
                // hold no dot, so the loop skips them.
                final String[] getLine = getString[i].split(" ");
                // first dotted token on a line is the IP, a later 14-char dotted token is the MAC
                for (int j = 0; j < getLine.length; ++j) {
                    if ((!getLine[j].contains(".") || level1 != 1)) {
                        if (getLine[j].contains(".") && level2 == 2 && getLine[j].trim().length() == 14) {
                            getMac = getLine[j].trim();
                        }
                    } else {
                        level1 = 0;
                        level2 = 2;
                        getIP = getLine[j].trim();
                    }
                }
                level1 = 1;
                level2 = 0;
                // A pair is stored only when both an IP and a MAC were found on the same line.
                // Because the table is keyed by MAC, a repeated MAC keeps the last IP seen.
                if (getMac.contains(".") && getIP.contains(".")) {
                    getMac = CommonRouterDevices.getMacAddress(getMac);
                    // Pager text can stick to the IP token, so it is stripped before storing.
                    if(getIP.contains("--More--")){
                    	getIP=getIP.replaceAll("--More--", "");
                    }
                    newArpTable.put(getMac, getIP);
                    getIP = " ";
                    getMac = " ";
                }
            }
            cmRouter.updateArpInfo(newArpTable, hashSnmp);
            getLogger().log(Level.WARNING, "CiscoDevices :hashtable size {0} ", new Object[]{hashSnmp.size()});
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "CiscoDevices :parsingArpInfo() get login info in telnet session excepiton {0}", e);
        }
    }
    
    private List getdhcpExcludedAddress(String dhcpScope) {
        	List<Properties> excludedAddresses = new ArrayList<Properties>();
        	String[] lines = dhcpScope.split("\n");
        	String part = "ip dhcp excluded-address ";
        	for(String line : lines) {
        		if(line.contains(part)) {
        			String exclude = line.substring(line.indexOf(part)+part.length());
        			String[] excludes = exclude.split(" ");
        			Properties excludeJSON = new Properties();
        			excludeJSON.put("Exclusion_Start_address", excludes[0]);
                    if(excludes.length>1){
                        excludeJSON.put("Exclusion_End_address", excludes[1]);
                    }
                    else {
                    	excludeJSON.put("Exclusion_End_address", "");
                    }
        			excludeJSON.put("Read",true);
        			excludedAddresses.add(excludeJSON);
        		}
        	}
            return excludedAddresses;
    }
	/**
	 * Only CIDR input ("a.b.c.d/n") is expanded. Any other input returns a two-element array of
	 * nulls.
	 */
	private String[] getStartandEndAddress(String member) {
		String[] addressList = new String[2];
		if (member.contains("/")) {
            addressList = NetUtilities.getStartandEndIP(member.trim());
        }
        return addressList;
	}
	@Override
	public String getdhcpScope() throws Exception {
	    CLISession clisession = null;
	    String dhcpScope = null;
	    CLIMessage msg1 = new CLIMessage("show conf");
	    String cliPrompt = null;
	    try {
	        Object o = null;
	        if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2))))) {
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
				cliPrompt=tp.getPrompt();
				o = tp;
	            getLogger().log(Level.INFO, "CiscoDevices :getCLISession() if statement only telnet protocol using");
	        } else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4))))) {
	            SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
	            spim.setRemoteHost(remoteHost);
	            spim.setRemotePort(22);
	            spim.setPassword(password);
	            spim.setPrompt(sysPrompt);
	            if ((userName != null) && (userName.length() > 0)) {
	                spim.setLoginName(userName);
	            }
	            cliPrompt=spim.getPrompt();
	            o = spim;
	            getLogger().log(Level.INFO, "CiscoDevices :getCLISession() else if statement only ssh protocol using");
	        }
	        clisession = new CLISession((CLIProtocolOptions) o, true);
	        if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
	            clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
	        }
	        getLogger().log(Level.WARNING, "CiscoDevices : getCLISession()  control has to come in second level  cliOption-->{1}", cliOption);
	        Properties prop = new Properties();
	        boolean flag=false;
	        if ((enUserName != null) && (enPassword != null) && (enUserName.length() > 0) && (enPassword.length() > 0)) {
				prop.setProperty("Username: ", enUserName + "\n");
				prop.setProperty("Password: ", enPassword + "\n");
				flag=true;
			} else if ((enPassword != null) && (enPassword.length() > 0)) {
				prop.setProperty("Password: ", enPassword + "\n");
				flag=true;
			}
	        getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() connected enFlag {0}", flag);
	        prop.setProperty(" --More-- ", " ");
	        prop.setProperty("<--- More --->", " ");
	        clisession.setCLIPromptAction(prop);
	        clisession.open();
	        if (clisession == null) {
	            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() Connection Failed ");
	            return null;
	        }
	        msg1.setCLIPrompt(cliPrompt);
	        if(flag) {
	        	CLIMessage msg = new CLIMessage("enable\n");
	        	msg.setCLIPrompt(cliPrompt);
				msg = clisession.syncSend(msg);
				getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() enable output {0}", msg.getData());
				msg1.setCLIPrompt(enPrompt);
	        }
	        // The same prompt actions are also attached to the message itself, so paging is
	        // answered while this command's output is read.
	        msg1.setCLIPromptAction(prop);
	        msg1.setCommandEcho(false);
	        CLIMessage response = clisession.syncSend(msg1);
	        dhcpScope = response.getData();
	        getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() show conf output {0}", response.getData());
	    } catch (final Exception e) {
	        if (e instanceof LoginException) {
	            this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
	            getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        } else if (e instanceof ConnectException) {
	            this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
	            getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        } else if (e instanceof SshException) {
	            this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
	            getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        } else {
	            e.printStackTrace();
	            this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
	            getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        }
	    } finally {
	        if (clisession != null) {
	            clisession.close();
	        }
	    }
	    return dhcpScope;
	}
	
	@Override
	public List getdhcpScopeList(String dhcpScope) {
	    List<Properties> dhcpScopeList = new ArrayList<Properties>();
	    try{
	    	List<Properties> excludedAddresses = this.getdhcpExcludedAddress(dhcpScope);
	    	Properties scopeproperties = new Properties();
	    	scopeproperties.put("Exclusion_List",excludedAddresses);
	    	String[] lines = dhcpScope.split("\n");
	    	String part = "ip dhcp pool ";
	    	for(int i=0;i<lines.length;i++) {
	    		String line=lines[i];
	    		if(line.contains(part)) {
	    			Properties properties = new Properties();
	    			// Everything after "ip dhcp pool " on the line is the pool name, including any
	    			// trailing text.
	    			String poolName = line.substring(line.indexOf(part)+part.length());
	    			properties.put("Subnet_Name", poolName);
	    			for(int j=i+1;j<lines.length;j++) {
	    				line=lines[j];
	    				// A pool block ends at the first following line that contains "!"
	    				// anywhere.
	    				if(line.contains("!")) {
	    					break;
	    				}
	    				if(line.contains("network ")) {
	    					// The offsets 8, 15, 11 and 6 below are the lengths of "network ",
	    					// "default-router ", "dns-server " and "lease ", so each substring
	    					// starts at the value.
	    					String network = line.substring(line.indexOf("network ")+8).trim();
	    					List<Properties> rangeList = new ArrayList<Properties>();
	    					Properties rangeProperties = new Properties();
	    					if(!network.contains("/")) {
	    						String[] net = network.split(" ");
	    						network = NetUtilities.getSubnetAddresscidr(net[0], net[1]);
			    				properties.put("Subnet_Mask", net[1]);  
			    				properties.put("Scope_Address",net[0]);
			    				properties.put("Subnet_State", "Enabled");
	    					}
	    					String[] addresses = this.getStartandEndAddress(network.trim());
	    					rangeProperties.put("Range_Start_Address", addresses[0]);
	    					rangeProperties.put("Range_End_Address", addresses[1]);
	    					rangeList.add(rangeProperties);
	    					properties.put("Range_List", rangeList);
	    				}
	    				if(line.contains("default-router ")) {
	    					String defRouter = line.substring(line.indexOf("default-router ")+15);
	    					String[] def = defRouter.split(" ");
	    					properties.put("Gateway_Address", def[0]);
	    				}
	    				if(line.contains("dns-server ")) {
	    					Properties dnsProperties = new Properties();
	    					String dnsServer = line.substring(line.indexOf("dns-server ")+11);
	    					String[] dns = dnsServer.split(" ");
	    					dnsProperties.put("primary_DNS", dns[0]);
	    					if(dns.length>1) {
	    						dnsProperties.put("secondary_DNS", dns[1]);
	    					}
	    					properties.put("DNS_Info", dnsProperties);
	    				}
	    				// "lease infinite" is stored as "unlimited". Otherwise only the first
	    				// number is kept, so "lease 7 12" stores "7".
	    				if(line.contains("lease ")) {
	    					String lease = line.substring(line.indexOf("lease ")+6).trim();
	    					if(lease.equalsIgnoreCase("infinite")) {
	    						properties.put("Lease_Duration", "unlimited");
	    					}else {
	    						String[] leasesTime = lease.split(" ");
	    						properties.put("Lease_Duration", leasesTime[0]);
	    					}
	    				}
	    			}
	    			dhcpScopeList.add(properties);
	    		}
	    	}
	    	scopeproperties.put("Scope_List", dhcpScopeList);
	    	dhcpScopeList = new ArrayList<Properties>();
	    	dhcpScopeList.add(scopeproperties);
	    	getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeList() dhcpScopeList {0}", dhcpScopeList);
	    }catch(Exception ex) {
	    	ex.printStackTrace();
	    	getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeList() get login info in telnet session excepiton {0}", ex);
	    }
	    return dhcpScopeList;
	}
	
	@Override
	public String getdhcpScopeLease() throws Exception {
	    CLISession clisession = null;
	    String dhcpScope = null;
	    CLIMessage msg1 = new CLIMessage("show ip dhcp binding");
	    String cliPrompt = null;
	    try {
	        Object o = null;
	        if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2))))) {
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
				cliPrompt=tp.getPrompt();
				o = tp;
	            getLogger().log(Level.INFO, "CiscoDevices :getCLISession() if statement only telnet protocol using");
	        } else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4))))) {
	            SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
	            spim.setRemoteHost(remoteHost);
	            spim.setRemotePort(22);
	            spim.setPassword(password);
	            spim.setPrompt(sysPrompt);
	            if ((userName != null) && (userName.length() > 0)) {
	                spim.setLoginName(userName);
	            }
	            cliPrompt=spim.getPrompt();
	            o = spim;
	            getLogger().log(Level.INFO, "CiscoDevices :getCLISession() else if statement only ssh protocol using");
	        }
	        clisession = new CLISession((CLIProtocolOptions) o, true);
	        if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
	            clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
	        }
	        getLogger().log(Level.WARNING, "CiscoDevices : getCLISession()  control has to come in second level  cliOption-->{1}", cliOption);
	        Properties prop = new Properties();
	        boolean flag=false;
	        if ((enUserName != null) && (enPassword != null) && (enUserName.length() > 0) && (enPassword.length() > 0)) {
				prop.setProperty("Username: ", enUserName + "\n");
				prop.setProperty("Password: ", enPassword + "\n");
				flag=true;
			} else if ((enPassword != null) && (enPassword.length() > 0)) {
				prop.setProperty("Password: ", enPassword + "\n");
				flag=true;
			}
	        prop.setProperty(" --More-- ", " ");
	        prop.setProperty("--More--", " ");
	        clisession.setCLIPromptAction(prop);
	        clisession.open();
	        if (clisession == null) {
	            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope() Connection Failed ");
	            return null;
	        }
	        getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScope(show conf) connected");
	        msg1.setCLIPrompt(cliPrompt);
	        if(flag) {
	        	CLIMessage msg = new CLIMessage("enable\n");
	        	msg.setCLIPrompt(cliPrompt);
				msg = clisession.syncSend(msg);
				msg1.setCLIPrompt(enPrompt);
	        }
	        CLIMessage response = clisession.syncSend(msg1);
	        msg1.setCommandEcho(false);
	        dhcpScope = response.getData();
	    } catch (final Exception e) {
	        if (e instanceof LoginException) {
	            this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
	            getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        } else if (e instanceof ConnectException) {
	            this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
	            getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        } else if (e instanceof SshException) {
	            this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
	            getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        } else {
	            e.printStackTrace();
	            this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
	            getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScope($$$$$$$$$$$$$$$) {0}", e);
	            return dhcpScope;
	        }
	    } finally {
	        if (clisession != null) {
	            clisession.close();
	        }
	    }
	    return dhcpScope;
	}
	
	@Override
	public List getdhcpScopeInformation(String dhcpScope) {
	    List<Properties> dhcpClientList = new ArrayList<Properties>();
	    try{
	    	String[] getString = dhcpScope.split("\n");
	    	List dhcpreservedList = new ArrayList();
	    	List leasedList = new ArrayList();
	    	Properties interfaceInformation = new Properties();
	    	for(int i=0;i<getString.length;i++){
	    		String ipPatern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
		    	String getLine = getString[i];
		    	// binding rows are fixed-width columns: IP, hardware address, lease expiry, type
		    	if(getLine.length()>22) {
		    		String ip = getLine.substring(0,20).trim();
					Pattern pattern = Pattern.compile(ipPatern);
					Matcher matcher = pattern.matcher(ip);
					// The anchored pattern accepts only a bare dotted quad with octets 0–255, so
					// header and separator rows are skipped.
					Boolean isMatched = matcher.find();
					if(isMatched) {
						String mac = getLine.substring(20,43).trim();
						// The hardware address is normalised by CommonRouterDevices, then spaces
						// are turned into dots.
						mac = CommonRouterDevices.getHardwareToMacAddress(mac).replace(" ", ".");
						String duration = getLine.substring(43,68).trim();
						String state = getLine.substring(68).split(" ")[0].trim();
						// Rows of type "Automatic" are treated as leases. Any other type is
						// recorded as a reservation, with no expiry parsed.
						if(state.contains("Automatic")) {
							getLine = getString[i];
							Properties leased = new Properties();
							leased.put("Client_Mac", mac);
							leased.put("Client_IP", ip);
							leased.put("Client_AddrInLong", NetUtilities.getAddrLong(ip));
							leased.put("Client_Comment", state);
							// The expiry must match "MMM d yyyy HH:mm aaa" in English. Text that
							// does not match throws ParseException, which ends parsing for all
							// rows. The value is stored as epoch milliseconds in string form.
							DateFormat format = new SimpleDateFormat("MMM d yyyy HH:mm aaa", Locale.ENGLISH);
							Date date =format.parse(duration);
							long lease = date.getTime(); 
							leased.put("Lease_Expires",lease+"");
							leasedList.add(leased);
						}
						else {
							Properties reserved = new Properties();
							reserved.put("Reserved_ip_Address", ip);
							reserved.put("Reserved_Mac_Address", mac);
							reserved.put("Reserved_AddrInLong", NetUtilities.getAddrLong(ip));
							dhcpreservedList.add(reserved);
						}
					}
	    		}
	    	}
	    	interfaceInformation.put("Leased_List", leasedList);
	    	// Callers must read the reservations under this exact key spelling.
	    	interfaceInformation.put("Rerservation_List", dhcpreservedList);
	    	dhcpClientList.add(interfaceInformation);
	    }catch(Exception ex) {
	    	ex.printStackTrace();
	    	getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeInformation() get login info in telnet session excepiton {0}", ex);
	    }
	    return dhcpClientList;
	}

	
    private static void log(final String msg) {
        getLogger().log(Level.INFO, msg);
    }

    /**
     * The logger is fetched once and cached. NetUtilsLogManager.getInstance() is called before the
     * named logger is requested.
     */
    private static Logger getLogger() {
        if (CiscoDevices.logger == null) {
            NetUtilsLogManager.getInstance();
            CiscoDevices.logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return CiscoDevices.logger;
    }
}
