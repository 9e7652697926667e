/*
 * Tests Syslog.updateSyslogSettings with request parameters built by settings, and Syslog.send
 * over UDP. The stored row is read back through row as server|port|facility|severity|protocol.
 * Port text is trimmed before parsing. Text that is not a number throws NumberFormatException and
 * leaves both the stored row and the audit log unchanged. send must deliver each message to the
 * configured host and port with a priority prefix.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.fw.DeleteSubnetActionTest.longs;
import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.netutils.test.TestRequest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Syslog settings saved from a request, and messages sent to the configured server. */
class SyslogTest {

    @BeforeEach
    void noAudit() throws Exception {
        sql("DELETE FROM OpUAuditLog"); // SyslogSettings keeps the schema's own row
        APIUtil.getInstance().setUserName("admin"); // the host's request handling
    }

    @AfterEach
    void leaveRequest() {
        APIUtil.getInstance().setUserName(null);
    }

    /**
     * Builds an admin request; the protocol parameter is "1" in every case.
     */
    private static TestRequest settings(String server, String port, String facility, String severity) {
        return new TestRequest("admin").param("syslogServerName", server).param("syslogPort", port)
                .param("syslogFacility", facility).param("syslogSeverity", severity).param("syslogProtocol", "1");
    }

    private static String row() throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT SERVER_NAME_OR_IP, PORT, FACILITY, SEVERITY, PROTOCOL_TYPE FROM SyslogSettings")) {
            rs.next();
            // Reads the first row only; updates change that row in place, as the unchanged second
            // read in the first test shows.
            return rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getInt(3) + "|" + rs.getInt(4) + "|" + rs.getString(5);
        }
    }

    @Test
    void settingsAreSavedFromTheRequestAndANonNumericPortChangesNothing() throws Exception {
        // The spaces around 5514 are trimmed, and the port is stored as 5514.
        new Syslog().updateSyslogSettings(settings("127.0.0.1", " 5514 ", "16", "3").request());
        assertEquals("127.0.0.1|5514|16|3|0", row());
        assertEquals(1, longs("SELECT COUNT(*) FROM OpUAuditLog WHERE USER_NAME = 'admin' AND MESSAGE_KEY = 'opu.audit.SYSLOG_UPDATED'").get(0));

        // The failed update also writes no audit entry, so the count stays at 1.
        assertThrows(NumberFormatException.class, () -> new Syslog().updateSyslogSettings(settings("other", "port", "2", "2").request()));
        assertEquals("127.0.0.1|5514|16|3|0", row());
        assertEquals(1, longs("SELECT COUNT(*) FROM OpUAuditLog").get(0));
    }

    @Test
    void sendDeliversThePriorityAndTextOverUdp() throws Exception {
        // Port 0 lets the OS pick a free port, which is then written into the settings; the
        // 5-second timeout makes a missing datagram fail the test instead of hanging it.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            new Syslog().updateSyslogSettings(settings("127.0.0.1", "" + server.getLocalPort(), "16", "3").request());
            Syslog.send("link down");
            Syslog.send("link up");
            // Facility 16 and severity 3 give the syslog priority 16 × 8 + 3 = 131, sent as "<131>
            // " before the text, in sending order.
            for (String text : new String[] {"<131> link down", "<131> link up"}) {
                DatagramPacket p = new DatagramPacket(new byte[512], 512);
                server.receive(p);
                assertEquals(text, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            }
            assertEquals("127.0.0.1|" + server.getLocalPort() + "|16|3|0", row());
        }
    }
}
