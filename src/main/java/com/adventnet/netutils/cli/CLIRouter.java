package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;

import java.util.Hashtable;
import java.util.List;

/**
 * A router or firewall read through its command line (telnet or SSH). One implementation per
 * vendor; an instance holds one device's credentials (host, "username", "password", "prompt",
 * "enUserName", "enPassword", "enPrompt", "cliOption").
 */
public interface CLIRouter
{
    /**
     * Logs in and out once with the given credentials.
     * @return null when the login worked, else the message key of the failure
     */
    String checkValidCliDevice(String remoteHost, Hashtable credTable);

    /** Logs in and returns the device's ARP listing (null on failure). */
    String processLoginInfo(CLIMessage cliMessage) throws Exception;

    /** Puts the IP/MAC pairs of an ARP listing into the table passed in (MAC -> IP). */
    void parsingArpInfo(Hashtable hashSnmp, String showArp);

    /** Logs in and returns the text the DHCP scopes are read from. */
    String getdhcpScope() throws Exception;

    /** DHCP scopes (pools, ranges, gateway, DNS, lease) parsed from getdhcpScope's text. */
    List getdhcpScopeList(String dhcpScope);

    /** Logs in and returns the DHCP lease listing. */
    String getdhcpScopeLease() throws Exception;

    /** Leased and reserved clients parsed from getdhcpScopeLease's text. */
    List getdhcpScopeInformation(String dhcpScope);

    /** Scopes with their ranges, reservations and leases, read in one session (not every vendor). */
    default List getDHCPDetails()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
