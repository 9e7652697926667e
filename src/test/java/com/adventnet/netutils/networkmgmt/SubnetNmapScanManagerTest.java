package com.adventnet.netutils.networkmgmt;

import static com.adventnet.netutils.test.HostDb.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.netutils.test.NmapTestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubnetNmapScanManagerTest {

    /** 127.0.0.1: the subnets' host range is kept to it, the only IPv4 address nmap may scan. */
    static final long LOCALHOST = 2130706433L;

    @TempDir
    static Path serverDir;
    static Path nmapDir;
    static SubnetNmapScanManager manager;

    @BeforeAll
    static void start() throws Exception {
        nmapDir = NmapTestServer.prepare(serverDir);
        NmapUpgradeUtil.getInstance().createNmapResultDirctories();
        manager = SubnetNmapScanManager.getInstance();
        manager.startScanManager();
    }

    /** A subnet 127.0.0.0/30 as IPAM stores it, not scanned yet. */
    static long addSubnet(String name) throws Exception {
        // Inserts with STATUS 0 and returns the generated NETID, which the scans and queries are
        // keyed by.
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASK, HOSTIPSTART, HOSTIPEND, STATUS, SUBNET_NAME) VALUES ('127.0.0.0', '255.255.255.252', ?, ?, 0, ?)", Statement.RETURN_GENERATED_KEYS)) {
            // Start and end are both LOCALHOST, so the host range is a single address.
            ps.setLong(1, LOCALHOST);
            ps.setLong(2, LOCALHOST);
            ps.setString(3, name);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /**
     * Binds key as the only parameter and returns the first column of the first row as its JDBC
     * object, or null when no row matches.
     */
    static Object query(String sql, long key) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setLong(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /**
     * Returned as an Integer so equals can compare it with RunNmap's and the manager's status
     * constants.
     */
    static Integer status(long netId) throws Exception {
        return (Integer) query("SELECT STATUS FROM SubNetwork WHERE NETID = ?", netId);
    }

    @Test
    void onDemandSubnetIsScannedIntoIPResources() throws Exception {
        long netId = addSubnet("scanned");
        manager.addToOnDemandQue(new RunNmap(netId));

        // The scan runs on a worker thread, so the status is polled until it reads FINISHED_SCAN.
        await("scan finished", () -> RunNmap.FINISHED_SCAN.equals(status(netId)));
        assertNotNull(query("SELECT LAST_SCAN_TIME FROM SubNetwork WHERE NETID = ?", netId));
        // ADDRINLONG holds the address as a long, so LOCALHOST selects the row for 127.0.0.1.
        assertEquals("up", query("SELECT STATUS FROM IPResources WHERE ADDRINLONG = ?", LOCALHOST));
        assertEquals(netId, query("SELECT NETID FROM IPResources WHERE ADDRINLONG = ?", LOCALHOST));
    }

    /** Threads now running a queue's worker loop. */
    static long workers() {
        // Counts live threads whose stack has a frame of a class whose name ends in
        // "$ThreadQueManager".
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("$ThreadQueManager"))).count();
    }

    @Test
    void stopEndsTheWaitingWorkersAndStartStartsThemAgain() throws Exception {
        manager.stopScanManager();
        await("workers ended", () -> workers() == 0);

        manager.startScanManager();
        // After a restart the test expects exactly two worker threads again.
        await("workers started", () -> workers() == 2);
    }

    /**
     * An nmap that takes long (installed with its md5 like the real one) keeps one subnet
     * running while another waits in the on-demand queue.
     */
    @Test
    void schedulerSkipsOnDemandSubnetAndDeleteUnqueuesOrStops() throws Exception {
        // The script sleeps 60 seconds, so its scan stays in progress long enough to test deletion
        // while it runs.
        Path slowNmap = Files.writeString(serverDir.resolve("slow-nmap"), "#!/bin/sh\nsleep 60\necho stopped\n");
        // layNmap also rewrites nmap.md5 for the script, matching how the real binary is laid out.
        NmapTestServer.layNmap(nmapDir, slowNmap);
        try {
            long running = addSubnet("running");
            long waiting = addSubnet("waiting");
            manager.addToOnDemandQue(new RunNmap(running));
            // Waits for IN_PROGRESS and at least two child processes, the shell and its sleep; the
            // snapshot below is what must later end.
            await("scan running", () -> RunNmap.IN_PROGRESS.equals(status(running)) && ProcessHandle.current().descendants().count() >= 2);
            List<ProcessHandle> scan = ProcessHandle.current().descendants().collect(Collectors.toList());

            manager.addToOnDemandQue(new RunNmap(waiting));
            // The subnet sits in the on-demand queue and is also handed to the scheduler; a second
            // later it is still WAITING_IN_QUEUE, so the scheduler did not start it.
            manager.addToSchedulerQue(new RunNmap(waiting));
            Thread.sleep(1000);
            assertEquals(SubnetNmapScanManager.WAITING_IN_QUEUE, status(waiting));

            // Deleting the waiting subnet takes it out of the queue; deleting the running one is
            // expected to end its nmap processes.
            manager.deleteSubnetFromScan(waiting);
            manager.deleteSubnetFromScan(running);
            await("nmap ended", () -> scan.stream().noneMatch(ProcessHandle::isAlive));
            Thread.sleep(1000);
            // The dequeued subnet's status is left as it was, and no child process remains.
            assertEquals(SubnetNmapScanManager.WAITING_IN_QUEUE, status(waiting));
            assertFalse(ProcessHandle.current().descendants().findAny().isPresent());
        } finally {
            // Puts the real nmap back so later scans use it.
            NmapTestServer.layNmap(nmapDir, Path.of("/usr/bin/nmap"));
        }
    }
}
