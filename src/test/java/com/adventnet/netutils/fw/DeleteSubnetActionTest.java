/*
 * Exercises DeleteSubnetAction against the host database through requests built with TestRequest.
 * Each test starts from three subnets a, b and c, with host ranges 100–110, 200–210 and 300–310,
 * five addresses inside them, a switch on address 102, a DHCP server on 103 and one usage row per
 * subnet. The tests call deleteSubnet or deleteSubnetBySubnetAddress, then read rows back with
 * longs. They check which subnets, addresses and usage rows survive, what reaches the trace and
 * audit tables, and what error the request carries.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.test.TestRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Subnet deletion as the host's web layer calls it with a request. */
class DeleteSubnetActionTest {
    /**
     * Cleared before every test so that counts and NETID lists start from the fixture alone.
     */
    private static final String[] TABLES = {"SubNetwork_Inclusions", "TreeToSubNet", "TreeGroups", "SubNetwork",
        "IPResources", "SPMInputConfig", "DHCPServers", "SubnetUsagePolledData", "OpUUserScopeForGroup", "AaaUser",
        "OpUAuditLog", "OpUUserTrace", "MessageActionState"};
    /**
     * Generated NETIDs of the three fixture subnets; the database picks them, so assertions
     * compare against these fields rather than fixed numbers.
     */
    private long a, b, c;

    @BeforeEach
    void subnets() throws Exception {
        for (String t : TABLES) {
            sql("DELETE FROM " + t);
        }
        // The host ranges bracket the addresses inserted below: 101–103 fall in a, 201 in b and
        // 301 in c.
        a = subnet("10.0.0.0", 100, 110);
        b = subnet("10.0.1.0", 200, 210);
        c = subnet("10.0.2.0", 300, 310);
        for (long addr : new long[]{101, 102, 103, 201, 301}) {
            sql("INSERT INTO IPResources (ADDRINLONG, IPADDRESS) VALUES (?, ?)", addr, "ip" + addr);
        }
        // Links a switch row to the IPResources row of address 102, so a deletion of subnet a can
        // be checked to keep that address.
        sql("INSERT INTO SPMInputConfig (SWITCH_ID) SELECT RESOURCEID FROM IPResources WHERE ADDRINLONG = 102");
        sql("INSERT INTO DHCPServers (ADDRINLONG) VALUES (103)");
        for (long id : new long[]{a, b, c}) {
            sql("INSERT INTO SubnetUsagePolledData (NETID) VALUES (?)", id);
        }
        // Reset to null in leaveRequest; the operator test sets its own user before its call.
        APIUtil.getInstance().setUserName("admin"); // the host's request handling
    }

    @AfterEach
    void leaveRequest() {
        APIUtil.getInstance().setUserName(null);
        // Only the licence-page test sets this, and clearing it keeps later tests on the default
        // behaviour.
        System.clearProperty("netutils.subnetOverlapped");
    }

    @Test
    void deleteByIdRemovesSubnetsTheirAddressesAndUsageButKeepsSwitchesAndDhcpServers() throws Exception {
        // Both NETIDs go in as one multi-valued parameter, so a single call deletes two subnets.
        TestRequest req = new TestRequest("admin").param("NETID", "" + a, "" + b);
        new DeleteSubnetAction().deleteSubnet(req.request(), null, false);

        assertEquals(List.of(c), longs("SELECT NETID FROM SubNetwork"));
        // Deleting a and b removes 101 and 201, but 102 (the switch) and 103 (the DHCP server)
        // survive alongside c's 301.
        assertEquals(List.of(102L, 103L, 301L), longs("SELECT ADDRINLONG FROM IPResources ORDER BY 1"));
        assertEquals(List.of(c), longs("SELECT NETID FROM SubnetUsagePolledData"));
        // Exactly one trace row is written for the whole two-subnet request, not one per subnet.
        assertEquals(List.of(1L), longs("SELECT COUNT(*) FROM OpUUserTrace WHERE USER_NAME = 'admin' AND MODULE = 'DELETE_SUBNET'"));
        assertNull(req.attribute("errorMessage"));
    }

    @Test
    void subnetOutsideTheUsersScopeIsKeptWithAnError() throws Exception {
        // Puts subnet a into group "scoped" and gives user 7, "operator", that group as its scope;
        // b is outside it.
        long g = group("scoped", a);
        sql("INSERT INTO AaaUser (USER_ID) VALUES (7)");
        sql("INSERT INTO AaaLogin (USER_ID, NAME) VALUES (7, 'operator')");
        sql("INSERT INTO OpUUserScopeForGroup (USER_ID, GID) VALUES (7, ?)", g);
        APIUtil.getInstance().setUserName("operator");
        TestRequest req = new TestRequest("operator").param("NETID", "" + a, "" + b);
        new DeleteSubnetAction().deleteSubnet(req.request(), null, false);

        // Only a, which is inside the operator's scope, is deleted, together with its address 101;
        // b stays and the request gets the contact-admin message.
        assertEquals(List.of(b, c), longs("SELECT NETID FROM SubNetwork ORDER BY 1"));
        assertEquals(List.of(102L, 103L, 201L, 301L), longs("SELECT ADDRINLONG FROM IPResources ORDER BY 1"));
        assertEquals(I18nUtil.getMsg("webclient.addon.contactadmin"), req.attribute("errorMessage"));
    }

    @Test
    void deleteByTreeGroupRemovesTheGroupsSubnets() throws Exception {
        // NETID carries a group id here; with actionFrom ON_SUBNET the action deletes that group's
        // subnets, so only a goes, while b in g2 stays.
        long g1 = group("g1", a);
        group("g2", b);
        TestRequest req = new TestRequest("admin").param("NETID", "" + g1).param("actionFrom", "ON_SUBNET");
        new DeleteSubnetAction().deleteSubnet(req.request(), null, false);

        assertEquals(List.of(b, c), longs("SELECT NETID FROM SubNetwork ORDER BY 1"));
        assertEquals(List.of(102L, 103L, 201L, 301L), longs("SELECT ADDRINLONG FROM IPResources ORDER BY 1"));
        assertEquals(List.of(b, c), longs("SELECT NETID FROM SubnetUsagePolledData ORDER BY 1"));
    }

    @Test
    void licencePageTakesOverlappedSubnetsOnlyWhenTheSettingIsOn() throws Exception {
        // Records c as included in a; this first call runs without netutils.subnetOverlapped, so c
        // survives the deletion of a.
        sql("INSERT INTO SubNetwork_Inclusions (NETID, SUBNETID) VALUES (?, ?)", a, c);
        TestRequest req = new TestRequest("admin").param("NETID", "" + a).param("actionFrom", "LicensePage");
        new DeleteSubnetAction().deleteSubnet(req.request(), null, false);
        assertEquals(List.of(b, c), longs("SELECT NETID FROM SubNetwork ORDER BY 1"));

        sql("INSERT INTO SubNetwork_Inclusions (NETID, SUBNETID) VALUES (?, ?)", b, c);
        // With the setting on, deleting b also takes c through the new inclusion row, leaving no
        // subnets, no usage rows and only addresses 102 and 103.
        System.setProperty("netutils.subnetOverlapped", "true");
        req = new TestRequest("admin").param("NETID", "" + b).param("actionFrom", "LicensePage");
        new DeleteSubnetAction().deleteSubnet(req.request(), null, false);
        assertEquals(List.of(), longs("SELECT NETID FROM SubNetwork"));
        assertEquals(List.of(102L, 103L), longs("SELECT ADDRINLONG FROM IPResources ORDER BY 1"));
        assertEquals(List.of(), longs("SELECT NETID FROM SubnetUsagePolledData"));
    }

    @Test
    void deleteByAddressRemovesAndAuditsAndWithoutAddressDeletesNothing() throws Exception {
        DeleteSubnetAction action = new DeleteSubnetAction();
        // A null address list returns true and deletes nothing: all three subnets and all five
        // addresses stay.
        assertTrue(action.deleteSubnetBySubnetAddress(null, new TestRequest("admin").request()));
        assertEquals(List.of(a, b, c), longs("SELECT NETID FROM SubNetwork ORDER BY 1"));
        assertEquals(5, longs("SELECT ADDRINLONG FROM IPResources").size());

        TestRequest req = new TestRequest("admin").param("subnetAddress", "10.0.0.0", "10.0.1.0");
        // The comma-separated list and the subnetAddress parameter name the same two subnets; a
        // and b are deleted and one audit entry is written for admin.
        assertTrue(action.deleteSubnetBySubnetAddress("10.0.0.0,10.0.1.0", req.request()));
        assertEquals(List.of(c), longs("SELECT NETID FROM SubNetwork"));
        assertEquals(List.of(102L, 103L, 301L), longs("SELECT ADDRINLONG FROM IPResources ORDER BY 1"));
        assertEquals(List.of(1L), longs("SELECT COUNT(*) FROM OpUAuditLog WHERE USER_NAME = 'admin' AND MESSAGE_KEY = 'opu.audit.SUBNET_DELETED'"));
    }

    @Test
    void noSubnetMessageIsShownAgainOnlyWhenTheLastSubnetIsGone() throws Exception {
        MessageProvider messages = MessageProvider.getInstance();
        // The no-subnet message is hidden first so the test can see whether a delete shows it
        // again.
        messages.hideMessageForAction("OpUSubnetisnotadded");
        DeleteSubnetAction action = new DeleteSubnetAction();
        action.deleteSubnet(new TestRequest("admin").param("NETID", "" + a, "" + b).request(), null, false);
        // Subnet c still exists, so the message stays hidden.
        assertTrue(messages.isMessageHidden("OpUSubnetisnotadded"));

        action.deleteSubnet(new TestRequest("admin").param("NETID", "" + c).request(), null, false);
        // Deleting c empties SubNetwork, and the message is shown again.
        assertFalse(messages.isMessageHidden("OpUSubnetisnotadded"));

        // Repeats the check through deleteSubnetBySubnetAddress, with a fourth subnet as the only
        // one left.
        subnet("10.0.3.0", 400, 410);
        messages.hideMessageForAction("OpUSubnetisnotadded");
        action.deleteSubnetBySubnetAddress("10.0.3.0", new TestRequest("admin").param("subnetAddress", "10.0.3.0").request());
        assertFalse(messages.isMessageHidden("OpUSubnetisnotadded"));
    }

    /**
     * Inserts a subnet row and returns its generated NETID.
     */
    private long subnet(String address, long start, long end) throws Exception {
        return insert("INSERT INTO SubNetwork (NETWORKADDRESS, HOSTIPSTART, HOSTIPEND) VALUES (?, ?, ?)", address, start, end);
    }

    /**
     * Creates a tree group, links one subnet to it through TreeToSubNet, and returns the generated
     * group id.
     */
    private long group(String name, long netId) throws Exception {
        long gid = insert("INSERT INTO TreeGroups (GROUPNAME) VALUES (?)", name);
        sql("INSERT INTO TreeToSubNet (GID, NETID) VALUES (?, ?)", gid, netId);
        return gid;
    }

    /**
     * Binds the arguments to positions 1..n and returns column 1 of the first generated-key row.
     */
    private static long insert(String sql, Object... args) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /**
     * Collects column 1 of every row as a long; it is package-visible so that SyslogTest can reuse
     * it. An empty result gives an empty list, and SQL NULL reads as 0 through getLong.
     */
    static List<Long> longs(String sql) throws Exception {
        List<Long> result = new ArrayList<>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
                Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
        }
        return result;
    }
}
