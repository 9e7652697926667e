/*
 * Runs RouterTask through its task engine entry point against a Device listening on telnet port
 * 23, and checks the ARP entries it stores. setUp points server.dir at a temporary folder holding
 * show_arp.txt, starts the device, and seeds router 5 with CLI credentials plus the mapping of
 * tool ROUTER to task 11. Both tests share the static RouterTask.routerIDList and clear it, so one
 * test's leftovers cannot change the other.
 */
package com.adventnet.netutils.fw.util;

import static com.adventnet.netutils.test.HostDb.query;
import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.taskengine.TaskContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.device.Device;

/** The ROUTER scheduled task run by the task engine, reading a router (the device stand-in on telnet). */
class RouterTaskTest {

    @TempDir
    static Path dir;
    static Device router;
    /**
     * Lists every stored ARP entry as "mac=ip", sorted by IP address.
     */
    static final String ARP = "SELECT LISTAGG(MACADDRESS || '=' || IPADDRESS, ',') WITHIN GROUP (ORDER BY IPADDRESS) FROM RouterArpDetails";

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("server.dir", dir.toString());
        System.setProperty("proType", "OPUTILS");
        NmsUtil.readEdition();
        // The two Internet lines are the entries the first test expects in RouterArpDetails; their
        // dotted MACs, such as 0011.2233.4455, come out as 00:11:22:33:44:55.
        Files.writeString(dir.resolve("show_arp.txt"), "Protocol  Address      Age (min)  Hardware Addr   Type   Interface\n"
                + "Internet  10.0.0.1          -   0011.2233.4455  ARPA   Gi0/0\nInternet  10.0.0.9          4   0050.56c0.0009  ARPA   Gi0/0\n");
        // The login admin/secret and prompt rtr> match the CLI columns of router 5 inserted below.
        router = new Device(dir).login("admin", "secret").prompts("rtr>", "rtr#").paging(0, "").start(23, 0);
        sql("INSERT INTO RouterDetails (ID, ROUTERNAME, VENDOR, CLI_OPTION, CLI_USERNAME, CLI_PASSWORD, CLI_PROMPT)"
                + " VALUES (5, '127.0.0.1', 'Cisco', 1, 'admin', 'secret', 'rtr>')");
        // Task id 11 is the id the TaskContext carries in both tests.
        sql("INSERT INTO OpUtilsToolToTask (WFTOOL_ID, TASK_ID) VALUES ('ROUTER', 11)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        router.close();
    }

    @Test
    void routerTaskReadsTheArpOfEveryRouter() throws Exception {
        // Cleared so the run starts with no router listed; the list is expected to be empty again
        // afterwards.
        RouterTask.routerIDList.clear();
        new RouterTask().executeTask(new TaskContext(11L));
        assertTrue(RouterTask.routerIDList.isEmpty());
        assertEquals("00:11:22:33:44:55=10.0.0.1,00:50:56:c0:00:09=10.0.0.9", query(ARP));
    }

    @Test
    void nothingRunsWithoutMappingRowOrInFreeNetFlow() throws Exception {
        RouterTask.routerIDList.clear();
        // "5" is listed beforehand; it is still there after both runs, so neither run touched the
        // list.
        RouterTask.routerIDList.add("5");
        // Task 99 has no OpUtilsToolToTask row.
        new RouterTask().executeTask(new TaskContext(99L));
        assertEquals(List.of("5"), RouterTask.routerIDList);

        // In the NETFLOW edition the task is expected to do nothing, even though task 11 is
        // mapped.
        System.setProperty("proType", "NETFLOW");
        NmsUtil.readEdition();
        try {
            new RouterTask().executeTask(new TaskContext(11L));
            assertEquals(List.of("5"), RouterTask.routerIDList);
        } finally {
            // Restores OPUTILS and re-reads the edition so the other test runs in the edition
            // setUp chose.
            System.setProperty("proType", "OPUTILS");
            NmsUtil.readEdition();
            RouterTask.routerIDList.clear();
        }
    }
}
