/*
 * Runs NmapActions against a real nmap binary that NmapTestServer lays under a temporary server
 * folder, scanning only loopback addresses. Setup names lo as the IPv6 discovery interface and
 * creates the result directories that the scans write their XML into. The tests check that scans
 * report the host up and remove their XML, and that a binary whose bytes no longer match is not
 * run. They also check that every command built by NmapCmdConstructor splits cleanly on single
 * spaces.
 */
package com.adventnet.netutils.fw.nmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netutils.fw.nmap.objects.NmapScan;
import com.adventnet.netutils.fw.nmap.utils.NmapCmdConstructor;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.networkScanner.NetworkScanner;
import com.adventnet.netutils.test.NmapTestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** nmap runs only against 127.0.0.1, ::1 and the interface lo. */
class NmapActionsTest {

    @TempDir
    static Path serverDir;
    /**
     * The folder holding the nmap binary and its nmap.md5 file, which the integrity test alters
     * and restores.
     */
    static Path nmapDir;

    @BeforeAll
    static void layNmap() throws Exception {
        nmapDir = NmapTestServer.prepare(serverDir);
        System.setProperty(NmapUtil.V6_DISCOVERY_INTERFACE, "lo");
        // The V4 and V6 result directories must exist before a scan writes into them; the listing
        // checks below also depend on them.
        NmapUpgradeUtil.getInstance().createNmapResultDirctories();
    }

    @Test
    void scanIPv4HostsFindsLocalhostUpAndRemovesTheXml() {
        NmapScan scan = new NmapActions().scanIPV4Hosts(new String[]{"127.0.0.1"}, new NmapCmdConstructor().getNmapScanOptions());

        assertNotNull(scan);
        assertTrue(scan.getHost("127.0.0.1").isUp());
        // No .xml file may remain in the V4 directory once the scan result has been read.
        assertEquals(0, new File(NmapUtil.getV4Dir()).list((d, n) -> n.endsWith(".xml")).length);
    }

    @Test
    void scanIPv6HostsFindsLoopbackUpAndDiscoveryOnLoAnswers() {
        NmapScan scan = new NmapActions().scanIPV6Hosts(new String[]{"::1"});
        assertTrue(scan.getHost("::1").isUp());

        assertNotNull(new NmapActions().discoverIPV6Hosts());
        // Discovery on lo must answer, and must leave its output directory empty.
        assertEquals(0, new File(NmapUtil.getXmlDiscoveredV6()).list().length);
    }

    @Test
    void preparedCommandRunsAndAChangedNmapRunsNothing() throws Exception {
        String input = NmapUtil.getV4Dir() + "prepared.txt";
        String output = NmapUtil.getV4Dir() + "prepared.xml";
        String command = new NmapCmdConstructor().getNmapScanCmd(input, output, new String[]{"127.0.0.1"}, new NmapCmdConstructor().getNmapScanOptions());

        assertTrue(new NmapActions().getNmapScanResult(command, output).getHost("127.0.0.1").isUp());
        // The output is deleted here, so the existence check after the binary is altered shows
        // that that run wrote nothing.
        new NmapActions().deleteFile(output);

        Path nmap = nmapDir.resolve("nmap");
        // The original bytes are kept so the binary can be written back unchanged after the
        // altered run.
        byte[] original = Files.readAllBytes(nmap);
        try {
            Files.write(nmap, new byte[]{0}, StandardOpenOption.APPEND);
            // With one extra byte appended, the result is null and no XML is written, so the
            // changed binary was not run.
            assertNull(new NmapActions().getNmapScanResult(command, output));
            assertFalse(new File(output).exists());

            Files.write(nmap, original);
            // With the bytes restored but the checksum file removed, the binary still counts as
            // modified.
            Files.delete(nmapDir.resolve("nmap.md5"));
            assertTrue(NmapUtil.getInstance().isNmapFileModified());
        } finally {
            // The binary is laid again from /usr/bin/nmap in finally, so later tests find a
            // matching checksum even when an assertion above fails.
            NmapTestServer.layNmap(nmapDir, Path.of("/usr/bin/nmap"));
        }
        assertFalse(NmapUtil.getInstance().isNmapFileModified());
    }

    /** NmapCmdExecutor splits on single spaces: no command may hold an empty token. */
    @Test
    void everyBuiltCommandIsSingleSpaced() throws Exception {
        NmapCmdConstructor constructor = new NmapCmdConstructor();
        String in = NmapUtil.getV4Dir() + "in.txt";
        String out = NmapUtil.getV4Dir() + "out.xml";
        // ping_scan and dns_scan are static flags, so they are saved here and restored in finally
        // to keep other tests unaffected.
        boolean ping = NetworkScanner.ping_scan;
        boolean dns = NetworkScanner.dns_scan;
        try {
            for (boolean flag : new boolean[]{true, false}) {
                NetworkScanner.ping_scan = flag;
                NetworkScanner.dns_scan = flag;
                for (String command : new String[]{
                        constructor.getNmapScanCmd(in, out, new String[]{"127.0.0.1"}, constructor.getNmapScanOptions()),
                        constructor.getNmapScanCmd(in, out, new String[]{"127.0.0.1"}, constructor.getIPv4NmapScanOptions(flag ? 2 : null)),
                        constructor.getNmap6Scan(in, out, new String[]{"::1"}),
                        constructor.getNmap6Discovery(out)}) {
                    // A double space such as "-sn  -n" splits into an empty token. A trailing
                    // space does not, because split drops trailing empty strings, so the endsWith
                    // check below covers the end.
                    assertFalse(Arrays.asList(command.split(" ")).contains(""), command);
                    assertTrue(command.endsWith(" -oX " + out), command);
                }
            }
        } finally {
            NetworkScanner.ping_scan = ping;
            NetworkScanner.dns_scan = dns;
        }
    }
}
