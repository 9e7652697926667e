package com.adventnet.netutils.fw.nmap.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one nmap run as read from its XML output: the command line and the
 * hosts reported, each with its state, addresses and names.
 */
public class NmapScan {

    private String args;
    private final List<Host> hosts = new ArrayList<Host>();

    public void setArgs(String args) {
        this.args = args;
    }

    public List<Host> getHosts() {
        return hosts;
    }

    public void addHost(Host host) {
        hosts.add(host);
    }

    /** The host with this address, or null. */
    public Host getHost(String address) {
        for (Host host : hosts) {
            if (host.getAddresses().contains(address)) {
                return host;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "NmapScan[args=" + args + ", hosts=" + hosts + "]";
    }

    public static class Host {

        private String state;
        private String ipv4Address;
        private String macAddress;
        private final List<String> addresses = new ArrayList<String>();
        private final List<String> hostNames = new ArrayList<String>();

        /** "up", "down", "unknown" or "skipped", as nmap reports it. */
        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public boolean isUp() {
            return "up".equalsIgnoreCase(state);
        }

        /** Adds an address of nmap's addrtype "ipv4", "ipv6" or "mac". */
        public void addAddress(String addr, String addrType) {
            addresses.add(addr);
            if ("ipv4".equalsIgnoreCase(addrType)) {
                ipv4Address = addr;
            } else if ("mac".equalsIgnoreCase(addrType)) {
                macAddress = addr;
            }
        }

        public List<String> getAddresses() {
            return addresses;
        }

        public String getIpv4Address() {
            return ipv4Address;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public List<String> getHostNames() {
            return hostNames;
        }

        /** The first name nmap gave, or null. */
        public String getHostName() {
            return hostNames.isEmpty() ? null : hostNames.get(0);
        }

        @Override
        public String toString() {
            return "Host[" + addresses + " " + state + " " + hostNames + "]";
        }
    }
}
