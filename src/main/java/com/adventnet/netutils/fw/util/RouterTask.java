/*
 * doTask takes queued IDs one at a time, getRouters turns each into maps of host, vendor and a
 * credential Hashtable, and readArp picks the vendor's command-line class, fetches and parses the
 * ARP output, then hands it to storeArp. Errors inside readArp are logged per router, so one
 * failing router does not stop the rest. A database error in getRouters or an ID that does not
 * parse ends doTask.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.cli.CLIMessage;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.cli.CLIRouter;
import com.adventnet.netutils.cli.CiscoDevices;
import com.adventnet.netutils.cli.FortinetDevices;
import com.adventnet.netutils.cli.PaloAltoDevices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scheduled task of the ROUTER tool: reads the ARP table of each router listed in
 * routerIDList ("All" for every row of RouterDetails) through the command line of its vendor
 * (RouterDetails VENDOR and CLI columns) and stores it in RouterArpDetails, replacing the
 * router's earlier entries. A router that cannot be read keeps its earlier entries.
 */
public class RouterTask extends SchedulerTask {

    private static Logger logger = Logger.getLogger(RouterTask.class.getName());
    /**
     * doTask removes items while holding this list's own monitor.
     */
    public static LinkedList routerIDList = new LinkedList();

    @Override
    public void doTask() throws Exception {
        while (true) {
            Object next;
            // The lock covers only the check and the removal, so other threads can queue IDs while
            // routers are being read.
            synchronized (routerIDList) {
                if (routerIDList.isEmpty()) {
                    return;
                }
                next = routerIDList.removeFirst();
            }
            // An ID that does not parse throws NumberFormatException out of doTask, and any later
            // IDs stay queued.
            Long routerId = "All".equals(next) ? null : Long.valueOf("" + next);
            for (Map<String, Object> router : getRouters(routerId)) {
                readArp(router);
            }
        }
    }

    /** The router of the ID, or every router when the ID is null. */
    private List<Map<String, Object>> getRouters(Long routerId) throws Exception {
        List<Map<String, Object>> routers = new ArrayList<>();
        // The same ID is bound twice: a null makes the first test true and selects every router in
        // ID order; otherwise only the ID test can match.
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT ID, ROUTERNAME, VENDOR, CLI_OPTION, CLI_USERNAME, CLI_PASSWORD,"
                     + " CLI_PROMPT, EN_USERNAME, EN_PASSWORD, EN_PROMPT FROM RouterDetails WHERE CAST(? AS BIGINT) IS NULL OR ID = ? ORDER BY ID")) {
            ps.setObject(1, routerId);
            ps.setObject(2, routerId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Hashtable<String, Object> credential = new Hashtable<>();
                // The keys line up in order with columns 5 to 10 of the SELECT, so CLI_USERNAME
                // becomes username and EN_PROMPT becomes enPrompt. Null columns are skipped
                // because Hashtable rejects null values.
                String[] keys = {"username", "password", "prompt", "enUserName", "enPassword", "enPrompt"};
                for (int i = 0; i < keys.length; i++) {
                    if (rs.getString(5 + i) != null) {
                        credential.put(keys[i], rs.getString(5 + i));
                    }
                }
                // cliOption is added only when the column is set, since getInt would turn SQL NULL
                // into 0.
                if (rs.getObject(4) != null) {
                    credential.put("cliOption", rs.getInt(4));
                }
                Map<String, Object> router = new HashMap<>();
                router.put("id", rs.getLong(1));
                router.put("host", rs.getString(2));
                router.put("vendor", rs.getString(3));
                router.put("credential", credential);
                routers.add(router);
            }
        }
        return routers;
    }

    private void readArp(Map<String, Object> router) {
        String host = (String) router.get("host");
        // String.valueOf turns a null vendor into "null", so it falls through to the Cisco class
        // like any unknown vendor.
        String vendor = String.valueOf(router.get("vendor"));
        Hashtable credential = (Hashtable) router.get("credential");
        CLIRouter device;
        String command = "show arp"; // FortinetDevices sends its own
        if (vendor.equalsIgnoreCase("PaloAlto")) {
            device = new PaloAltoDevices(host, credential);
            command = "show arp all";
        } else if (vendor.equalsIgnoreCase("Fortinet")) {
            device = new FortinetDevices(host, credential);
        } else {
            device = new CiscoDevices(host, credential);
        }
        try {
            String arpData = device.processLoginInfo(new CLIMessage(command));
            // A null reply skips storeArp, so the router's stored entries stay as they were.
            if (arpData == null) {
                logger.log(Level.WARNING, "RouterTask : ARP of router {0} could not be read", host);
                return;
            }
            Hashtable macToIp = new Hashtable();
            // parsingArpInfo fills macToIp in place; storeArp writes each key as MACADDRESS and
            // its value as IPADDRESS.
            device.parsingArpInfo(macToIp, arpData);
            storeArp((Long) router.get("id"), macToIp);
            logger.log(Level.INFO, "RouterTask : {0} ARP entries of router {1} stored", new Object[]{macToIp.size(), host});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RouterTask : ARP of router " + host + " could not be read", ex);
        }
    }

    private void storeArp(long routerId, Hashtable macToIp) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // Auto-commit is off so the delete and every insert commit together, and any failure
            // rolls back and keeps the old entries. An empty map still deletes the router's rows.
            conn.setAutoCommit(false);
            try (PreparedStatement del = conn.prepareStatement("DELETE FROM RouterArpDetails WHERE ROUTER_ID = ?");
                 PreparedStatement ins = conn.prepareStatement("INSERT INTO RouterArpDetails (ROUTER_ID, MACADDRESS, IPADDRESS, UPDATED_TIME) VALUES (?, ?, ?, ?)")) {
                del.setLong(1, routerId);
                del.executeUpdate();
                // All rows of one run share one timestamp.
                long now = System.currentTimeMillis();
                for (Object entry : macToIp.entrySet()) {
                    Map.Entry pair = (Map.Entry) entry;
                    ins.setLong(1, routerId);
                    ins.setString(2, String.valueOf(pair.getKey()));
                    ins.setString(3, String.valueOf(pair.getValue()));
                    ins.setLong(4, now);
                    ins.executeUpdate();
                }
                conn.commit();
            } catch (Exception ex) {
                conn.rollback();
                throw ex;
            }
        }
    }
}
