/*
 * Each task is built from one subnet's SubNetwork row. scanSubnetWithNMap sets the subnet's status
 * through SubnetNmapScanManager, runs nmap over the whole range and upserts each reported host
 * into IPResources. killCurrentSubnetScanProcess can run from another thread: it sets the shared
 * killed flag, which the scan checks before starting and after nmap returns, and it ends the nmap
 * child whose input file matches.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.nmap.NmapActions;
import com.adventnet.netutils.fw.nmap.objects.NmapScan;
import com.adventnet.netutils.fw.nmap.utils.NmapCmdConstructor;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.SubnetNmapScanManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scan task of one subnet, queued by SubnetNmapScanManager: nmap pings the subnet's host range
 * (SubNetwork HOSTIPSTART..HOSTIPEND) and the state of every host it reports is written into
 * IPResources.
 */
public class RunNmap {

    private static Logger logger = Logger.getLogger("IPAM_Logger");

    /** SubNetwork.STATUS once a scan has ended (LAST_SCAN_TIME is stamped with it). */
    public static final Integer FINISHED_SCAN = Integer.valueOf(1);
    /** SubNetwork.STATUS while the subnet is being scanned. */
    public static final Integer IN_PROGRESS = Integer.valueOf(3);

    private final long subnetId;
    private final String subnetAddress;
    private final long hostIpStart;
    private final long hostIpEnd;
    /**
     * volatile, so a kill from another thread is seen at the scan's next check.
     */
    private volatile boolean killed = false;

    /**
     * Reads the subnet's address and host range from its SubNetwork row.
     */
    public RunNmap(long subnetId) throws Exception {
        this.subnetId = subnetId;
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT NETWORKADDRESS, HOSTIPSTART, HOSTIPEND FROM SubNetwork WHERE NETID = ?")) {
            ps.setLong(1, subnetId);
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row throws, so no task is built for a subnet absent from SubNetwork.
                if (!rs.next()) {
                    throw new Exception("No subnet with NETID " + subnetId);
                }
                subnetAddress = rs.getString(1);
                hostIpStart = rs.getLong(2);
                hostIpEnd = rs.getLong(3);
            }
        }
    }

    public long getSubnetId() {
        return subnetId;
    }

    public String getSubnetInAction() {
        return subnetAddress;
    }

    /**
     * Marks the subnet IN_PROGRESS, pings its host range and writes each reported host into
     * IPResources, then marks the subnet FINISHED_SCAN. A killed scan writes nothing more.
     */
    public void scanSubnetWithNMap() {
        logger.log(Level.INFO, "RunNmap :: scanSubnetWithNMap() :: subnet {0} ({1})", new Object[]{subnetAddress, subnetId});
        // A task killed before it starts returns before any status change.
        if (killed) {
            return;
        }
        SubnetNmapScanManager.getInstance().updateStatus(subnetId, IN_PROGRESS);
        NmapScan result = new NmapActions().scanIPV4Hosts(getHostAddresses(), new NmapCmdConstructor().getIPv4NmapScanOptions(null));
        // Checked again after nmap returns so a stopped run's results are discarded; returning
        // here also skips FINISHED_SCAN, leaving the status IN_PROGRESS.
        if (killed) {
            logger.log(Level.INFO, "RunNmap :: scan of subnet {0} was stopped", subnetAddress);
            return;
        }
        if (result != null) {
            // Every host of one scan gets the same timestamp, and a failure on one host is logged
            // without stopping the rest.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (NmapScan.Host host : result.getHosts()) {
                try {
                    updateIPResource(host, now);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "RunNmap :: could not store host " + host, ex);
                }
            }
        } else {
            logger.log(Level.WARNING, "RunNmap :: no nmap result for subnet {0}", subnetAddress);
        }
        // Reached when the result is null too, so such a run still marks the subnet finished.
        SubnetNmapScanManager.getInstance().updateStatus(subnetId, FINISHED_SCAN);
    }

    /**
     * Ends the nmap run of this subnet: the child of this JVM whose input file (-iL) holds this
     * subnet's host list, with anything it started.
     */
    public void killCurrentSubnetScanProcess() {
        // Set before the search, so even when no process matches, the scan discards whatever nmap
        // returns.
        killed = true;
        // isScanOf compares this space-joined list with the whole input file exactly, so a process
        // matches only if its file holds the addresses in this same form.
        final String hostList = String.join(" ", getHostAddresses());
        // Only direct children of this JVM are examined; each match's descendants are sent destroy
        // before the child itself.
        ProcessHandle.current().children().filter(p -> isScanOf(p, hostList)).forEach(p -> {
            logger.log(Level.INFO, "RunNmap :: stopping nmap process {0} of subnet {1}", new Object[]{p.pid(), subnetAddress});
            p.descendants().forEach(ProcessHandle::destroy);
            p.destroy();
        });
    }

    private boolean isScanOf(ProcessHandle process, String hostList) {
        try {
            // When the platform gives no arguments the list is empty and nothing matches. The
            // argument after the input-file option must lie under NmapUtil's IPv4 directory before
            // the file is read. Any exception means no match, so that process is left running.
            List<String> args = Arrays.asList(process.info().arguments().orElse(new String[0]));
            int i = args.indexOf(NmapUtil.getInputFileOption().trim());
            if (i < 0 || i + 1 >= args.size() || !args.get(i + 1).startsWith(NmapUtil.getV4Dir())) {
                return false;
            }
            File input = new File(args.get(i + 1));
            return input.isFile() && hostList.equals(new String(Files.readAllBytes(input.toPath()), Charset.defaultCharset()));
        } catch (Exception ex) {
            return false;
        }
    }

    private String[] getHostAddresses() {
        // The range is inclusive: start 100 and end 353 give 254 addresses, and an end below the
        // start gives an empty array instead of a negative size.
        int count = (int) Math.max(0, hostIpEnd - hostIpStart + 1);
        String[] addresses = new String[count];
        for (int i = 0; i < count; i++) {
            addresses[i] = NetUtilities.getAddrString(hostIpStart + i);
        }
        return addresses;
    }

    private void updateIPResource(NmapScan.Host host, Timestamp now) throws Exception {
        String ip = host.getIpv4Address();
        long addrLong = NetUtilities.getAddrLong(ip);
        // A negative value from getAddrLong skips the host.
        if (addrLong < 0) {
            return;
        }
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            int updated;
            // Rows match by ADDRINLONG whatever their NETID. COALESCE keeps the stored MAC when
            // nmap reports none, while STATUS and DNSNAME are overwritten on every scan.
            try (PreparedStatement ps = con.prepareStatement("UPDATE IPResources SET STATUS = ?, DNSNAME = ?, MACADDRESS = COALESCE(?, MACADDRESS), LAST_SCAN_TIME = ? WHERE ADDRINLONG = ?")) {
                ps.setString(1, host.getState());
                ps.setString(2, host.getHostName());
                ps.setString(3, host.getMacAddress());
                ps.setTimestamp(4, now);
                ps.setLong(5, addrLong);
                updated = ps.executeUpdate();
            }
            // A new row, under this subnet's NETID, is inserted only when no row matched.
            if (updated == 0) {
                try (PreparedStatement ps = con.prepareStatement("INSERT INTO IPResources (IPADDRESS, ADDRINLONG, NETID, STATUS, DNSNAME, MACADDRESS, LAST_SCAN_TIME) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                    ps.setString(1, ip);
                    ps.setLong(2, addrLong);
                    ps.setLong(3, subnetId);
                    ps.setString(4, host.getState());
                    ps.setString(5, host.getHostName());
                    ps.setString(6, host.getMacAddress());
                    ps.setTimestamp(7, now);
                    ps.executeUpdate();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "RunNmap[" + subnetId + " " + subnetAddress + "]";
    }
}
