// Stand-in for the host's credential manager: stores SNMP credentials (v1/v2 community or v3 user)
// under a unique name, in the tables Credentials, SnmpCredentialDetails and SNMPV3CREDENTIALDETAILS.
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class FillCredentialDetails {

    /**
     * operation "add": adds the credential the properties describe (credentialName, version
     * "v1/v2" or "v3", credentialType, description, port, timeout, retries; readCommunity and
     * writeCommunity for v1/v2; username, contextname, authProtocol, authPwd, privProtocol,
     * privPwd for v3). A name already in use is refused.
     */
    public void updateCredentials(Properties prop, String operation) throws Exception {
        if (!"add".equals(operation)) {
            throw new IllegalArgumentException("Unsupported credential operation " + operation);
        }
        String name = prop.getProperty("credentialName");
        String version = prop.getProperty("version");
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Credential name is missing");
        }
        boolean v3 = "v3".equalsIgnoreCase(version);
        if (!v3 && !"v1/v2".equalsIgnoreCase(version)) {
            throw new IllegalArgumentException("Unknown SNMP version " + version);
        }
        if (v3 && isEmpty(prop.getProperty("username"))) {
            throw new IllegalArgumentException("SNMP v3 credential needs a user name");
        }
        if (getCredentialID(name) != null) {
            throw new IllegalStateException("Credential " + name + " already exists");
        }
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            boolean autoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            try {
                long id;
                try (PreparedStatement ps = con.prepareStatement("INSERT INTO Credentials (CREDENTIALNAME, CREDENTIALTYPE, DESCRIPTION, PORT, TIMEOUT, RETRIES) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
                    ps.setString(1, name);
                    ps.setString(2, prop.getProperty("credentialType", v3 ? "SNMP v3" : "SNMP v1/v2"));
                    ps.setString(3, prop.getProperty("description"));
                    ps.setInt(4, Integer.parseInt(prop.getProperty("port", "161")));
                    ps.setInt(5, Integer.parseInt(prop.getProperty("timeout", "5")));
                    ps.setInt(6, Integer.parseInt(prop.getProperty("retries", "0")));
                    ps.executeUpdate();
                    try (ResultSet keys = ps.getGeneratedKeys()) {
                        keys.next();
                        id = keys.getLong(1);
                    }
                }
                if (v3) {
                    try (PreparedStatement ps = con.prepareStatement("INSERT INTO SNMPV3CREDENTIALDETAILS (CREDENTIALID, USERNAME, CONTEXTNAME, AUTHPROTOCOL, AUTHPASSWORD, PRIVPROTOCOL, PRIVPASSWORD) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                        ps.setLong(1, id);
                        ps.setString(2, prop.getProperty("username"));
                        ps.setString(3, prop.getProperty("contextname", ""));
                        ps.setString(4, prop.getProperty("authProtocol", "None"));
                        ps.setString(5, prop.getProperty("authPwd"));
                        ps.setString(6, prop.getProperty("privProtocol", "None"));
                        ps.setString(7, prop.getProperty("privPwd"));
                        ps.executeUpdate();
                    }
                } else {
                    try (PreparedStatement ps = con.prepareStatement("INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, WRITECOMMUNITY) VALUES (?, ?, ?)")) {
                        ps.setLong(1, id);
                        ps.setString(2, prop.getProperty("readCommunity", ""));
                        ps.setString(3, prop.getProperty("writeCommunity", ""));
                        ps.executeUpdate();
                    }
                }
                con.commit();
            } catch (Exception e) {
                con.rollback();
                throw e;
            } finally {
                con.setAutoCommit(autoCommit);
            }
        }
    }

    /** ID of the credential with this name, or null when there is none. */
    public Long getCredentialID(String credentialName) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT CREDENTIALID FROM Credentials WHERE CREDENTIALNAME = ?")) {
            ps.setString(1, credentialName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
