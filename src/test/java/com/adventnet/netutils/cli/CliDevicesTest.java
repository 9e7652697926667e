package com.adventnet.netutils.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.adventnet.cli.CLIMessage;

import standin.device.Device;

/**
 * The vendor classes against the device stand-in on 127.0.0.1 (telnet 23, SSH 22): each command's
 * answer is a file written here, shaped as the vendor class parses it. Pages are 5 lines long, so
 * every longer answer goes through the pager.
 */
class CliDevicesTest
{
    private static final String HOST = "127.0.0.1";

    /**
     * Static so that startDevice can hand the same folder to the Device that every test's write
     * fills.
     */
    @TempDir
    static Path folder;

    /**
     * Not final, because checkDeviceBeforeAdding replaces it after closing it.
     */
    private static Device device;

    @BeforeAll
    static void startDevice() throws Exception
    {
        // the command after "enable" waits for the login prompt, which the enabled device no longer shows
        System.setProperty("cli.response.timeout", "1000");
        // A header plus six entries is seven lines, so with 5-line pages the .50 and .60 rows
        // arrive after the pager; the .30 row has the MAC Incomplete and the Cisco ARP tests count
        // no entry for it.
        write("show arp",
                "Protocol  Address          Age (min)  Hardware Addr   Type   Interface",
                "Internet  192.168.1.1             -   0011.2233.4455  ARPA   GigabitEthernet0/0",
                "Internet  192.168.1.20           12   0050.56C0.0008  ARPA   GigabitEthernet0/0",
                "Internet  192.168.1.30            0   Incomplete      ARPA",
                "Internet  192.168.1.40            3   0050.56c0.0040  ARPA   GigabitEthernet0/0.10",
                "Internet  192.168.1.50            3   0050.56c0.0050  ARPA   GigabitEthernet0/0",
                "Internet  192.168.1.60            3   0050.56c0.0060  ARPA   GigabitEthernet0/0");
        // The Cisco ARP tests expect this entry in the same table, so this command's answer has to
        // reach parsingArpInfo too.
        write("show ip arp vrf all",
                "Internet  10.9.0.1                -   0050.56c0.0901  ARPA   GigabitEthernet0/1");
        // Passwords and prompts here must agree with credentials(): dev> before enable, dev#
        // after, topsecret as the enable password.
        device = new Device(folder).login("admin", "secret").enable("topsecret")
                .prompts("dev>", "dev#").paging(5, " --More-- ").start(23, 22);
    }

    @AfterAll
    static void stopDevice() throws Exception
    {
        // Closes the instance that is current at the end, which may be the one restarted by
        // checkDeviceBeforeAdding.
        device.close();
    }

    private static void write(String command, String... lines) throws Exception
    {
        // The file name is the command with spaces turned to underscores, e.g. "show arp" becomes
        // show_arp.txt; the lines are joined with \n and end with one. Writing the same command
        // again replaces its answer, as fortinetDhcpDetails does.
        Files.writeString(folder.resolve(command.replace(' ', '_') + ".txt"), String.join("\n", lines) + "\n");
    }

    /**
     * A raw Hashtable, the form the vendor constructors and checkValidCliDevice take. The password
     * is a parameter so that checkDeviceBeforeAdding can pass a wrong one; enPassword and enPrompt
     * are added only with enable and match the device's topsecret and dev#.
     */
    private static Hashtable credentials(int cliOption, String password, boolean enable)
    {
        Hashtable cred = new Hashtable();
        cred.put("username", "admin");
        cred.put("password", password);
        cred.put("prompt", "dev>");
        cred.put("cliOption", cliOption);
        if (enable) {
            cred.put("enPassword", "topsecret");
            cred.put("enPrompt", "dev#");
        }
        return cred;
    }

    private static Hashtable snmpArp()
    {
        // One entry as if already found over SNMP; every ARP test checks that it survives, so each
        // expected size counts it, e.g. two parsed rows plus this one give 3.
        Hashtable arp = new Hashtable();
        arp.put("00:aa:bb:cc:dd:ee", "192.168.1.99");
        return arp;
    }

    private static String pad(String text, int width)
    {
        // Left-justifies text in a field of the given width: pad("ip", 16) is "ip" followed by 14
        // spaces, which builds the fixed-width lease tables.
        return String.format("%-" + width + "s", text);
    }

    private static long time(String pattern, String text) throws Exception
    {
        // Epoch millis in the default time zone, read with English month and day names; expected
        // lease times are built this way so they match the zone the test runs in.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text).getTime();
    }

    @Test
    void ciscoArpOverTelnetWithEnable() throws Exception
    {
        CiscoDevices cisco = new CiscoDevices(HOST, credentials(1, "secret", true));
        // processLoginInfo returns the raw answer text, and parsingArpInfo adds its rows to the
        // given table keyed by lowercase, colon-separated MAC.
        String arp = cisco.processLoginInfo(new CLIMessage("show arp"));
        Hashtable table = snmpArp();
        cisco.parsingArpInfo(table, arp);

        // Dotted 0011.2233.4455 is expected as 00:11:22:33:44:55, and the uppercase 0050.56C0.0008
        // as 00:50:56:c0:00:08.
        assertEquals("192.168.1.1", table.get("00:11:22:33:44:55"));
        assertEquals("192.168.1.20", table.get("00:50:56:c0:00:08"));
        assertEquals("192.168.1.40", table.get("00:50:56:c0:00:40"));
        assertEquals("192.168.1.60", table.get("00:50:56:c0:00:60"), "line after the pager");
        assertEquals("10.9.0.1", table.get("00:50:56:c0:09:01"), "vrf listing");
        assertEquals("192.168.1.99", table.get("00:aa:bb:cc:dd:ee"), "SNMP entry kept");
        // 7 = the five show arp rows with a MAC, plus the vrf row, plus the SNMP entry.
        assertEquals(7, table.size());
    }

    @Test
    void ciscoArpOverSsh() throws Exception
    {
        // Same answers as the telnet test but with cliOption 3 and no enable keys, so the same 7
        // entries are expected.
        CiscoDevices cisco = new CiscoDevices(HOST, credentials(3, "secret", false));
        Hashtable table = snmpArp();
        cisco.parsingArpInfo(table, cisco.processLoginInfo(new CLIMessage("show arp")));

        assertEquals("192.168.1.50", table.get("00:50:56:c0:00:50"));
        assertEquals("10.9.0.1", table.get("00:50:56:c0:09:01"));
        assertEquals(7, table.size());
    }

    @Test
    void paloAltoArp() throws Exception
    {
        // The dashed separator and the header give no entries, as the expected size of 3 (two rows
        // plus SNMP) shows.
        write("show arp all",
                "interface         ip address      hw address      port         status   ttl",
                "--------------------------------------------------------------------------",
                "ethernet1/1       10.1.1.1        0011.2233.0101  ethernet1/1  c        1200",
                "ethernet1/2       10.1.2.7        0011.2233.0207  ethernet1/2  c        845");
        PaloAltoDevices palo = new PaloAltoDevices(HOST, credentials(3, "secret", false));
        Hashtable table = snmpArp();
        palo.parsingArpInfo(table, palo.processLoginInfo(new CLIMessage("show arp all")));

        // hw address 0011.2233.0101 is expected as 00:11:22:33:01:01.
        assertEquals("10.1.1.1", table.get("00:11:22:33:01:01"));
        assertEquals("10.1.2.7", table.get("00:11:22:33:02:07"));
        assertEquals(3, table.size());
    }

    @Test
    void fortinetArp() throws Exception
    {
        // These MACs already use colons but mix case; the asserts expect lowercase, e.g.
        // 00:09:0f:Aa:bB:09 becomes 00:09:0f:aa:bb:09.
        write("get system arp",
                "Address           Age(min)   Hardware Addr      Interface",
                "10.2.2.1          0          00:09:0F:AA:BB:01 port1",
                "10.2.2.9          4          00:09:0f:Aa:bB:09 port2");
        FortinetDevices forti = new FortinetDevices(HOST, credentials(2, "secret", false));
        Hashtable table = snmpArp();
        forti.parsingArpInfo(table, forti.processLoginInfo(new CLIMessage("get system arp")));

        assertEquals("10.2.2.1", table.get("00:09:0f:aa:bb:01"));
        assertEquals("10.2.2.9", table.get("00:09:0f:aa:bb:09"));
        assertEquals(3, table.size());
    }

    @Test
    void checkDeviceBeforeAdding() throws Exception
    {
        // checkValidCliDevice returns null when the login succeeds and a message key when it does
        // not.
        assertNull(new CiscoDevices().checkValidCliDevice(HOST, credentials(1, "secret", false)));
        assertNull(new PaloAltoDevices().checkValidCliDevice(HOST, credentials(3, "secret", false)));
        // A wrong password is expected to give the password key, for Cisco and for Fortinet alike.
        assertEquals("opu.router.LOGIN_FAILED_PASSWORD_INCORRECT",
                new CiscoDevices().checkValidCliDevice(HOST, credentials(1, "wrong", false)));
        assertEquals("opu.router.LOGIN_FAILED_PASSWORD_INCORRECT",
                new FortinetDevices().checkValidCliDevice(HOST, credentials(4, "wrong", false)));

        // With the device closed nothing listens on either port, so the connect-failure key is
        // expected.
        device.close();
        try {
            assertEquals("opu.router.UNABLE_TO_CONNECT",
                    new CiscoDevices().checkValidCliDevice(HOST, credentials(2, "secret", false)));
            assertEquals("opu.router.UNABLE_TO_CONNECT",
                    new PaloAltoDevices().checkValidCliDevice(HOST, credentials(4, "secret", false)));
        } finally {
            // Restarted in finally, with the same settings as startDevice, so tests that run after
            // this one still find a device.
            device = new Device(folder).login("admin", "secret").enable("topsecret")
                    .prompts("dev>", "dev#").paging(5, " --More-- ").start(23, 22);
        }
    }

    @Test
    void ciscoDhcpScopes() throws Exception
    {
        // The config the Cisco scope parse reads: two exclusions, pool LAN on a /24 and pool VOICE
        // on a /16.
        write("show conf",
                "hostname dev",
                "!",
                "ip dhcp excluded-address 192.168.10.1 192.168.10.10",
                "ip dhcp excluded-address 192.168.10.254",
                "!",
                "ip dhcp pool LAN",
                " network 192.168.10.0 255.255.255.0",
                " default-router 192.168.10.1 192.168.10.2",
                " dns-server 8.8.8.8 8.8.4.4",
                " lease 7 12 30",
                "!",
                "ip dhcp pool VOICE",
                " network 10.20.0.0 255.255.0.0",
                " default-router 10.20.0.1",
                " dns-server 10.20.0.2",
                " lease infinite",
                "!",
                "end");
        CiscoDevices cisco = new CiscoDevices(HOST, credentials(1, "secret", true));
        // The first element of the result holds both Exclusion_List and Scope_List.
        List result = cisco.getdhcpScopeList(cisco.getdhcpScope());

        Properties all = (Properties) result.get(0);
        List<Properties> excluded = (List<Properties>) all.get("Exclusion_List");
        assertEquals(2, excluded.size());
        assertEquals("192.168.10.10", excluded.get(0).get("Exclusion_End_address"));
        assertEquals("", excluded.get(1).get("Exclusion_End_address"));
        List<Properties> scopes = (List<Properties>) all.get("Scope_List");
        assertEquals(2, scopes.size());
        Properties lan = scopes.get(0);
        assertEquals("LAN", lan.get("Subnet_Name"));
        assertEquals("192.168.10.0", lan.get("Scope_Address"));
        assertEquals("255.255.255.0", lan.get("Subnet_Mask"));
        // Of the two default-routers only the first is kept, and of lease 7 12 30 only the days,
        // 7.
        assertEquals("192.168.10.1", lan.get("Gateway_Address"));
        assertEquals("7", lan.get("Lease_Duration"));
        Properties dns = (Properties) lan.get("DNS_Info");
        assertEquals("8.8.8.8", dns.get("primary_DNS"));
        assertEquals("8.8.4.4", dns.get("secondary_DNS"));
        Properties range = ((List<Properties>) lan.get("Range_List")).get(0);
        assertEquals("192.168.10.1", range.get("Range_Start_Address"));
        assertEquals("192.168.10.254", range.get("Range_End_Address"));
        Properties voice = scopes.get(1);
        assertEquals("unlimited", voice.get("Lease_Duration"));
        assertEquals("10.20.255.254", ((List<Properties>) voice.get("Range_List")).get(0).get("Range_End_Address"));
    }

    @Test
    void paloAltoDhcpScopes() throws Exception
    {
        // Three DHCP interfaces. ethernet1/2 has a lease timeout, DNS and two pool ranges;
        // ethernet1/3 has an unlimited lease, a CIDR pool and a lone address; ethernet1/4 has no
        // server block.
        write("show config saved running-config.xml",
                "config {",
                "  devices {",
                "    localhost.localdomain {",
                "      network {",
                "        dhcp {",
                "          interface {",
                "            ethernet1/2 {",
                "              server {",
                "                option {",
                "                  lease {",
                "                    timeout 1440;",
                "                  }",
                "                  dns {",
                "                    primary 10.0.2.53;",
                "                    secondary 10.0.2.54;",
                "                  }",
                "                  gateway 10.0.2.1;",
                "                  subnet-mask 255.255.255.0;",
                "                }",
                "                ip-pool [ 10.0.2.100-10.0.2.150 10.0.2.200-10.0.2.220 ];",
                "                mode auto;",
                "                probe-ip yes;",
                "              }",
                "            }",
                "            ethernet1/3 {",
                "              server {",
                "                option {",
                "                  lease {",
                "                    unlimited;",
                "                  }",
                "                  gateway 10.0.3.1;",
                "                  subnet-mask 255.255.255.0;",
                "                }",
                "                ip-pool [ 10.0.3.64/26 10.0.3.130 ];",
                "                mode enabled;",
                "                probe-ip no;",
                "              }",
                "            }",
                "            ethernet1/4 {",
                "              option {",
                "                gateway 10.0.4.1;",
                "                subnet-mask 255.255.255.0;",
                "              }",
                "              ip-pool 10.0.4.10-10.0.4.20;",
                "              mode auto;",
                "              probe-ip no;",
                "            }",
                "          }",
                "        }",
                "      }",
                "    }",
                "  }",
                "}");
        PaloAltoDevices palo = new PaloAltoDevices(HOST, credentials(1, "secret", false));
        List<Properties> scopes = palo.getdhcpScopeList(palo.getdhcpScope());

        // ethernet1/4 counts too, although its option and ip-pool sit directly under the
        // interface.
        assertEquals(3, scopes.size());
        Properties e12 = scopes.get(0);
        assertEquals("ethernet1/2", e12.get("Subnet_Name"));
        assertEquals("10.0.2.0", e12.get("Scope_Address"));
        assertEquals("10.0.2.1", e12.get("Gateway_Address"));
        assertEquals("1440", e12.get("Lease_Duration"));
        // mode auto is expected as enabled and probe-ip yes as Boolean TRUE.
        assertEquals("enabled", e12.get("Subnet_State"));
        assertEquals(Boolean.TRUE, e12.get("Probe_IP"));
        assertEquals("10.0.2.54", ((Properties) e12.get("DNS_Info")).get("secondary_DNS"));
        List<Properties> ranges = (List<Properties>) e12.get("Range_List");
        assertEquals(2, ranges.size());
        assertEquals("10.0.2.200", ranges.get(1).get("Range_Start_Address"));
        assertEquals("10.0.2.220", ranges.get(1).get("Range_End_Address"));
        Properties e13 = scopes.get(1);
        assertEquals("ethernet1/3", e13.get("Subnet_Name"));
        assertEquals("unlimited", e13.get("Lease_Duration"));
        assertEquals("10.0.3.126", ((List<Properties>) e13.get("Range_List")).get(0).get("Range_End_Address"));
        assertEquals("10.0.3.130", ((List<Properties>) e13.get("Range_List")).get(1).get("Range_End_Address"));
        assertEquals("10.0.4.20", ((List<Properties>) scopes.get(2).get("Range_List")).get(0).get("Range_End_Address"));
    }

    @Test
    void ciscoDhcpLeases() throws Exception
    {
        // Automatic rows are leases and the Manual row a reservation; the header lines carry no
        // IP.
        write("show ip dhcp binding",
                "Bindings from all pools not associated with VRF:",
                "IP address          Client-ID/              Lease expiration        Type",
                "                    Hardware address/",
                "                    User name",
                "192.168.10.11       0100.5056.c000.08       Mar 02 2027 11:30 AM    Automatic",
                "192.168.10.13       0100.0c29.1a2b.3d       Mar 14 2030 07:05 PM    Automatic",
                "192.168.10.12       0100.0c29.1a2b.3c       Infinite                Automatic",
                "192.168.10.50       0011.2233.4466          Infinite                Manual");
        CiscoDevices cisco = new CiscoDevices(HOST, credentials(3, "secret", false));
        Properties clients = (Properties) cisco.getdhcpScopeInformation(cisco.getdhcpScopeLease()).get(0);

        List<Properties> leased = (List<Properties>) clients.get("Leased_List");
        // Three Automatic rows, so the Infinite Automatic one stays in the leased list.
        assertEquals(3, leased.size());
        assertEquals("192.168.10.11", leased.get(0).get("Client_IP"));
        // Client-ID 0100.5056.c000.08 is expected as MAC 00:50:56:c0:00:08, without its leading
        // 01.
        assertEquals("00:50:56:c0:00:08", leased.get(0).get("Client_Mac"));
        // Lease_Expires is epoch millis as a string, and Mar 02 with a leading zero must give the
        // same value as Mar 2.
        assertEquals(time("MMM d yyyy HH:mm aaa", "Mar 2 2027 11:30 AM") + "", leased.get(0).get("Lease_Expires"));
        // 07:05 PM must become 19:05, so this expectation is built with LocalDateTime in the
        // default zone rather than with time().
        long evening = LocalDateTime.of(2030, 3, 14, 19, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(evening + "", leased.get(1).get("Lease_Expires"));
        // Infinite is expected as the millis of Dec 31 9999 12:59 PM, read with the same pattern.
        assertEquals(time("MMM d yyyy HH:mm aaa", "Dec 31 9999 12:59 PM") + "", leased.get(2).get("Lease_Expires"));
        List<Properties> reserved = (List<Properties>) clients.get("Rerservation_List");
        assertEquals(1, reserved.size());
        assertEquals("192.168.10.50", reserved.get(0).get("Reserved_ip_Address"));
        // 0011.2233.4466 is expected as 00:11:22:33:44:66.
        assertEquals("00:11:22:33:44:66", reserved.get(0).get("Reserved_Mac_Address"));
    }

    @Test
    void paloAltoDhcpLeases() throws Exception
    {
        // Column widths of 16, 19, 33 and 11 give the fixed layout; the same header follows each
        // interface line.
        String head = pad("ip", 16) + pad("mac", 19) + pad("hostname", 33) + pad("state", 11) + "duration";
        // Each committed row's duration wraps, so its expiry date sits on the next line; reserved
        // rows end at the state and have no expiry.
        write("show dhcp server lease all",
                "interface: \"ethernet1/2\" id: 1",
                "Allocated IPs: 3, Total number of IPs in pool: 51",
                head,
                pad("10.0.2.101", 16) + pad("00:50:56:aa:01:01", 19) + pad("laptop-1", 33) + pad("committed", 11) + "0 days 23:",
                "59:58      Tue Mar 2 11:30:00 2027",
                pad("10.0.2.102", 16) + pad("00:50:56:aa:01:02", 19) + pad("printer", 33) + pad("committed", 11) + "1 days 00:",
                "00:00      Wed Mar 3 11:30:00 2027",
                pad("10.0.2.120", 16) + pad("00:50:56:aa:01:20", 19) + pad("nas", 33) + "reserved",
                "interface: \"ethernet1/3\" id: 2",
                head,
                pad("10.0.3.70", 16) + pad("00:50:56:aa:03:70", 19) + pad("cam", 33) + "reserved");
        PaloAltoDevices palo = new PaloAltoDevices(HOST, credentials(3, "secret", false));
        List<Properties> interfaces = palo.getdhcpScopeInformation(palo.getdhcpScopeLease());

        // Two interface: lines give two entries, each named from the quoted interface text.
        assertEquals(2, interfaces.size());
        Properties e12 = interfaces.get(0);
        assertEquals("ethernet1/2", e12.get("interface_Name"));
        List<Properties> leased = (List<Properties>) e12.get("Leased_List");
        // Only committed rows are leases, 2 for ethernet1/2; nas goes to Rerservation_List.
        assertEquals(2, leased.size());
        assertEquals("10.0.2.102", leased.get(1).get("Client_IP"));
        assertEquals("printer", leased.get(1).get("Client_Name"));
        // The expiry is read from the wrapped line, Wed Mar 3 11:30:00 2027.
        assertEquals(time("EEE MMM d HH:mm:ss yyyy", "Wed Mar 3 11:30:00 2027") + "", leased.get(1).get("Lease_Expires"));
        List<Properties> reserved = (List<Properties>) e12.get("Rerservation_List");
        assertEquals("00:50:56:aa:01:20", reserved.get(0).get("Reserved_Mac_Address"));
        assertEquals("10.0.3.70", ((List<Properties>) interfaces.get(1).get("Rerservation_List")).get(0).get("Reserved_ip_Address"));
    }

    @Test
    void fortinetDhcpDetails() throws Exception
    {
        // An answer for get system status, so that the device has one for that command.
        write("get system status", "Version: FortiGate-VM64 v6.2.3,build1066,191219 (GA)", "Hostname: dev");
        // Three edit blocks: internal with two ranges and a reservation, wifi with one range, dmz
        // with no default-gateway.
        write("show system dhcp server",
                "config system dhcp server",
                "    edit 1",
                "        set dns-service default",
                "        set default-gateway 192.168.1.99",
                "        set netmask 255.255.255.0",
                "        set interface \"internal\"",
                "        config ip-range",
                "            edit 1",
                "                set start-ip 192.168.1.110",
                "                set end-ip 192.168.1.150",
                "            next",
                "            edit 2",
                "                set start-ip 192.168.1.160",
                "                set end-ip 192.168.1.210",
                "            next",
                "        end",
                "        config reserved-address",
                "            edit 1",
                "                set ip 192.168.1.120",
                "                set mac 00:09:0f:30:ca:4f",
                "            next",
                "        end",
                "    next",
                "    edit 2",
                "        set default-gateway 10.10.10.1",
                "        set netmask 255.255.255.0",
                "        set interface \"wifi\"",
                "        config ip-range",
                "            edit 1",
                "                set start-ip 10.10.10.2",
                "                set end-ip 10.10.10.254",
                "            next",
                "        end",
                "    next",
                "    edit 3",
                "        set netmask 255.255.255.0",
                "        set interface \"dmz\"",
                "        config ip-range",
                "            edit 1",
                "                set start-ip 172.16.5.10",
                "                set end-ip 172.16.5.90",
                "            next",
                "        end",
                "    next",
                "end");
        // IP and MAC are separated by tabs, then come 20-wide columns for Hostname, VCI, SSID and
        // AP, then Expiry; a line holding only an interface name starts that interface's leases.
        String header = "  IP\t\tMAC-Address\t\tHostname            VCI                 SSID                AP                  Expiry";
        write("execute dhcp lease-list",
                "internal",
                header,
                "  192.168.1.111\t00:09:0f:aa:00:11\t" + pad("pc-11", 20) + pad("MSFT 5.0", 20) + pad("", 20) + pad("", 20) + "Tue Mar 2 11:30:00 2027",
                "  192.168.1.112\t00:09:0f:aa:00:12\t" + pad("pc-12", 20) + pad("", 20) + pad("", 20) + pad("", 20) + "Wed Mar 3 08:00:00 2027",
                "wifi",
                header,
                "  10.10.10.5\t00:09:0f:aa:10:05\t" + pad("phone", 20) + pad("", 20) + pad("guest", 20) + pad("ap1", 20) + "Thu Mar 4 09:15:00 2027");
        FortinetDevices forti = new FortinetDevices(HOST, credentials(4, "secret", false));
        // The expected Lease_List of each scope holds the rows listed under its interface name in
        // the lease list.
        List<Properties> scopes = forti.getDHCPDetails();

        assertEquals(3, scopes.size());
        Properties internal = scopes.get(0);
        assertEquals("internal", internal.get("Subnet_Name"));
        assertEquals("192.168.1.0", internal.get("Scope_Address"));
        assertEquals("192.168.1.99", internal.get("Gateway_Address"));
        List<Properties> ranges = (List<Properties>) internal.get("Range_List");
        assertEquals(2, ranges.size());
        assertEquals("192.168.1.110", ranges.get(0).get("Range_Start_Address"));
        // The two ip-range edits give two ranges, and the reserved-address block gives
        // Reserved_List.
        assertEquals("192.168.1.210", ranges.get(1).get("Range_End_Address"));
        Properties reservation = ((List<Properties>) internal.get("Reserved_List")).get(0);
        assertEquals("192.168.1.120", reservation.get("Reserved_ip_Address"));
        assertEquals("00:09:0f:30:ca:4f", reservation.get("Reserved_Mac_Address"));
        List<Properties> leases = (List<Properties>) internal.get("Lease_List");
        assertEquals(2, leases.size());
        assertEquals("pc-11", leases.get(0).get("Client_Name"));
        assertEquals(time("EEE MMM d HH:mm:ss yyyy", "Wed Mar 3 08:00:00 2027") + "", leases.get(1).get("Lease_Expires"));
        Properties wifi = scopes.get(1);
        assertEquals("wifi", wifi.get("Subnet_Name"));
        assertEquals("10.10.10.254", ((List<Properties>) wifi.get("Range_List")).get(0).get("Range_End_Address"));
        assertEquals("10.10.10.5", ((List<Properties>) wifi.get("Lease_List")).get(0).get("Client_IP"));
        assertEquals("172.16.5.0", scopes.get(2).get("Scope_Address"));

        // Rewrites the lease list with an extra SERVER-ID column; pad("", 60) fills VCI, SSID and
        // AP, and the MAC below must still come out as 00:09:0f:aa:00:11.
        write("execute dhcp lease-list", "internal", "  IP\t\tMAC-Address\t\tHostname            VCI                 SSID                AP                  SERVER-ID           Expiry",
                "  192.168.1.111\t00:09:0f:aa:00:11\t" + pad("pc-11", 20) + pad("", 60) + pad("1", 20) + "Tue Mar 2 11:30:00 2027");
        // The second call must read the rewritten file, not reuse the first answer.
        leases = (List<Properties>) ((Properties) forti.getDHCPDetails().get(0)).get("Lease_List");
        assertEquals("00:09:0f:aa:00:11", leases.get(0).get("Client_Mac"));
    }
}
