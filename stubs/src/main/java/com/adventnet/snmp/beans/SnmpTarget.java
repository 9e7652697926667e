// Stand-in for the host framework's SNMP API (the SNMP target bean): real GET and SET in SNMP v1,
// v2c and v3 through SNMP4J, written from the plug-in's calls.
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * One agent to talk to: host, port, version (0 = v1, 1 = v2c, 3 = v3), communities or v3 user,
 * retries and timeout in seconds. Requests that fail give null and leave the reason in
 * getErrorString().
 */
public class SnmpTarget {

    private static final Logger LOGGER = Logger.getLogger(SnmpTarget.class.getName());

    /** create_v3_tables: the user entry was made. */
    public static final int V3_TABLES_CREATED = 1;
    /** create_v3_tables: no user name, or the host cannot be resolved. */
    public static final int V3_INVALID_INPUT = -1;
    /** create_v3_tables: the agent did not answer the engine discovery. */
    public static final int V3_NO_RESPONSE = -2;
    /** create_v3_tables: an entry for this user and agent exists already (manage_v3_tables renews it). */
    public static final int V3_ENTRY_EXISTS = -3;
    /** create_v3_tables: the agent refused the user (validateUser on). */
    public static final int V3_USER_REFUSED = -4;

    private final SnmpSession session;
    private final boolean ownSession;
    private MibOperations mibOperations;

    private String targetHost = "localhost";
    private int targetPort = 161;
    private String community = "public";
    private String writeCommunity;
    private int snmpVersion = 0;
    private int retries = 0;
    private int timeout = 5;
    private String objectID;
    private int maxNumRows;
    private Charset charset = Charset.defaultCharset();
    private boolean attemptComplete;
    private boolean attemptPartial;
    private boolean validateUser;

    private String principal = "";
    private String authProtocol = "";
    private String authPassword = "";
    private String privProtocol = "";
    private String privPassword = "";
    private String contextName = "";
    private byte[] engineID;

    private String errorString = "";

    /** A target with a session of its own, closed by releaseResources. */
    public SnmpTarget() {
        this.session = new SnmpSession("SnmpTarget");
        this.ownSession = true;
        this.mibOperations = new MibOperations();
    }

    /** A target sending through the given shared session. */
    public SnmpTarget(SnmpSession session, MibOperations mibOperations) {
        this.session = session;
        this.ownSession = false;
        this.mibOperations = mibOperations;
    }

    /** True when oid lies in the subtree rooted at root (root itself included). */
    public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
        if (root == null || oid == null) {
            return false;
        }
        int[] r = root.toIntArray();
        int[] o = oid.toIntArray();
        if (r.length == 0 || o.length < r.length) {
            return false;
        }
        for (int i = 0; i < r.length; i++) {
            if (r[i] != o[i]) {
                return false;
            }
        }
        return true;
    }

    public void setTargetHost(String host) {
        this.targetHost = host;
    }

    public void setTargetPort(int port) {
        this.targetPort = port;
    }

    public int getTargetPort() {
        return targetPort;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setWriteCommunity(String writeCommunity) {
        this.writeCommunity = writeCommunity;
    }

    /** 0 = v1, 1 = v2c, 3 = v3. */
    public void setSnmpVersion(int version) {
        this.snmpVersion = version;
    }

    public int getSnmpVersion() {
        return snmpVersion;
    }

    public void setRetries(int retries) {
        this.retries = Math.max(0, retries);
    }

    /** Timeout of one try, in seconds. */
    public void setTimeout(int seconds) {
        this.timeout = Math.max(1, seconds);
    }

    public void setObjectID(String oid) {
        this.objectID = oid;
    }

    public void setMaxNumRows(int rows) {
        this.maxNumRows = rows;
    }

    /** The character encoding of text values; an unknown name keeps the current one. */
    public void setCharacterEncoding(String encoding) {
        if (encoding != null && Charset.isSupported(encoding)) {
            this.charset = Charset.forName(encoding);
        }
    }

    public void setMibOperations(MibOperations mibOperations) {
        this.mibOperations = mibOperations;
    }

    public void setAttemptComplete(boolean attemptComplete) {
        this.attemptComplete = attemptComplete;
    }

    public void setAttemptPartial(boolean attemptPartial) {
        this.attemptPartial = attemptPartial;
    }

    /** With true, create_v3_tables checks a new v3 user against the agent. */
    public void validateUser(boolean validate) {
        this.validateUser = validate;
    }

    public void setPrincipal(String principal) {
        this.principal = principal == null ? "" : principal;
    }

    /** MD5, SHA, SHA-224, SHA-256, SHA-384, SHA-512 or None. */
    public void setAuthProtocol(String protocol) {
        this.authProtocol = protocol == null ? "" : protocol;
    }

    public void setAuthPassword(String password) {
        this.authPassword = password == null ? "" : password;
    }

    /** DES, 3DES, AES (AES-128), AES-192, AES-256 or None. */
    public void setPrivProtocol(String protocol) {
        this.privProtocol = protocol == null ? "" : protocol;
    }

    public void setPrivPassword(String password) {
        this.privPassword = password == null ? "" : password;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName == null ? "" : contextName;
    }

    public String getErrorString() {
        return errorString;
    }

    /** Closes the session when the target has one of its own. */
    public void releaseResources() {
        if (ownSession) {
            session.close();
        }
    }

    /** GET of one object: its value, or null (reason in getErrorString()). */
    public SnmpVar snmpGet(SnmpOID oid) {
        if (oid == null || oid.toIntArray().length == 0) {
            errorString = "No object identifier given";
            return null;
        }
        Variable value = request(PDU.GET, new VariableBinding(new OID(oid.toIntArray())), community);
        return value == null ? null : new SnmpVar(value, charset);
    }

    /** GET of the object set by setObjectID: its value as text, or null. */
    public String snmpGet() {
        SnmpVar var = snmpGet(new SnmpOID(objectID));
        return var == null ? null : var.toString();
    }

    /**
     * SET of the object set by setObjectID to the value, in the type the agent reports for the
     * object (text when it reports none), with the write community. Gives the value the agent
     * echoes, or null when the agent refuses or does not answer.
     *
     * @throws DataException when the value cannot be put into the object's type
     */
    public String snmpSet(String value) throws DataException {
        SnmpOID oid = new SnmpOID(objectID);
        if (oid.toIntArray().length == 0) {
            errorString = "No object identifier given";
            return null;
        }
        String setCommunity = writeCommunity != null ? writeCommunity : community;
        Variable current = request(PDU.GET, new VariableBinding(new OID(oid.toIntArray())), setCommunity);
        Variable newValue;
        if (current == null || current instanceof OctetString) {
            newValue = new OctetString(value == null ? new byte[0] : value.getBytes(charset));
        } else if (current instanceof AssignableFromString) {
            newValue = (Variable) current.clone();
            try {
                ((AssignableFromString) newValue).setValue(value);
            } catch (RuntimeException e) {
                throw new DataException("The value " + value + " does not fit the type " + current.getSyntaxString());
            }
        } else {
            throw new DataException("Values of the type " + current.getSyntaxString() + " cannot be set");
        }
        Variable echoed = request(PDU.SET, new VariableBinding(new OID(oid.toIntArray()), newValue), setCommunity);
        return echoed == null ? null : new SnmpVar(echoed, charset).toString();
    }

    /**
     * Makes the v3 user entry (user name, protocols and keys) for this agent: discovers the
     * agent's engine and localizes the user's keys to it. Gives V3_TABLES_CREATED or one of the
     * negative codes above.
     */
    public int create_v3_tables() {
        if (principal.length() == 0) {
            errorString = "No SNMPv3 user name given";
            return V3_INVALID_INPUT;
        }
        try {
            UdpAddress address = getAddress();
            Snmp snmp = session.getSnmp();
            byte[] engine = snmp.discoverAuthoritativeEngineID(address, timeout * 1000L * (retries + 1));
            if (engine == null) {
                errorString = "No response from " + targetHost + ":" + targetPort + " to the SNMPv3 engine discovery";
                return V3_NO_RESPONSE;
            }
            engineID = engine;
            USM usm = snmp.getUSM();
            if (usm.hasUser(new OctetString(engine), new OctetString(principal))) {
                errorString = "The SNMPv3 user " + principal + " exists already for this agent";
                return V3_ENTRY_EXISTS;
            }
            usm.addUser(new OctetString(principal), new OctetString(engine), makeUser());
            if (validateUser && request(PDU.GET, new VariableBinding(SnmpConstants.sysObjectID), community) == null) {
                usm.removeAllUsers(new OctetString(principal), new OctetString(engine));
                return V3_USER_REFUSED;
            }
            errorString = "";
            return V3_TABLES_CREATED;
        } catch (UnknownHostException e) {
            errorString = "Unknown host " + targetHost;
            return V3_INVALID_INPUT;
        } catch (IOException | IllegalArgumentException e) {
            errorString = e.getMessage();
            return V3_INVALID_INPUT;
        }
    }

    /** Renews the v3 user entry of this agent with the target's current protocols and passwords. */
    public void manage_v3_tables() {
        if (engineID == null || principal.length() == 0) {
            return;
        }
        try {
            USM usm = session.getSnmp().getUSM();
            usm.removeAllUsers(new OctetString(principal), new OctetString(engineID));
            usm.addUser(new OctetString(principal), new OctetString(engineID), makeUser());
        } catch (IOException | IllegalArgumentException e) {
            errorString = e.getMessage();
        }
    }

    private UsmUser makeUser() {
        OID auth = authProtocolID(authProtocol);
        OID priv = auth == null ? null : privProtocolID(privProtocol);
        return new UsmUser(new OctetString(principal), auth, auth == null ? null : new OctetString(authPassword),
                priv, priv == null ? null : new OctetString(privPassword));
    }

    private static OID authProtocolID(String name) {
        switch (name.trim().toUpperCase()) {
            case "MD5":
                return AuthMD5.ID;
            case "SHA":
            case "SHA1":
            case "SHA-1":
                return AuthSHA.ID;
            case "SHA-224":
            case "SHA224":
                return AuthHMAC128SHA224.ID;
            case "SHA-256":
            case "SHA256":
                return AuthHMAC192SHA256.ID;
            case "SHA-384":
            case "SHA384":
                return AuthHMAC256SHA384.ID;
            case "SHA-512":
            case "SHA512":
                return AuthHMAC384SHA512.ID;
            default:
                return null;
        }
    }

    private static OID privProtocolID(String name) {
        switch (name.trim().toUpperCase()) {
            case "DES":
                return PrivDES.ID;
            case "3DES":
                return Priv3DES.ID;
            case "AES":
            case "AES128":
            case "AES-128":
                return PrivAES128.ID;
            case "AES192":
            case "AES-192":
                return PrivAES192.ID;
            case "AES256":
            case "AES-256":
                return PrivAES256.ID;
            default:
                return null;
        }
    }

    /** A null or blank host names no agent (Java would answer the loopback address for it). */
    private UdpAddress getAddress() throws UnknownHostException {
        if (targetHost == null || targetHost.isBlank()) {
            throw new UnknownHostException("no host");
        }
        return new UdpAddress(InetAddress.getByName(targetHost), targetPort);
    }

    /** Sends one request for one variable; gives the variable of the answer or null. */
    private Variable request(int type, VariableBinding binding, String communityName) {
        try {
            UdpAddress address = getAddress();
            Target<UdpAddress> target;
            PDU pdu;
            if (snmpVersion == SnmpConstants.version3) {
                OID auth = authProtocolID(authProtocol);
                boolean privacy = auth != null && privProtocolID(privProtocol) != null;
                int level = auth == null ? SecurityLevel.NOAUTH_NOPRIV
                        : privacy ? SecurityLevel.AUTH_PRIV : SecurityLevel.AUTH_NOPRIV;
                target = new UserTarget<>(address, new OctetString(principal), engineID, level);
                ScopedPDU scoped = new ScopedPDU();
                scoped.setContextName(new OctetString(contextName));
                pdu = scoped;
            } else {
                target = new CommunityTarget<>(address, new OctetString(communityName == null ? "" : communityName));
                pdu = new PDU();
            }
            target.setVersion(snmpVersion == SnmpConstants.version3 ? SnmpConstants.version3
                    : snmpVersion == SnmpConstants.version2c ? SnmpConstants.version2c : SnmpConstants.version1);
            target.setRetries(retries);
            target.setTimeout(timeout * 1000L);
            pdu.setType(type);
            pdu.add(binding);
            ResponseEvent<UdpAddress> event = session.getSnmp().send(pdu, target);
            PDU response = event == null ? null : event.getResponse();
            if (response == null) {
                errorString = "Request timed out to " + targetHost + ":" + targetPort;
                return null;
            }
            if (response.getType() == PDU.REPORT) {
                errorString = "The agent refused the request: " + (response.size() > 0 ? response.get(0) : "report");
                return null;
            }
            if (response.getErrorStatus() != PDU.noError) {
                errorString = response.getErrorStatusText();
                return null;
            }
            if (response.size() == 0 || response.get(0).getVariable().isException()) {
                errorString = response.size() == 0 ? "Empty response" : response.get(0).getVariable().toString();
                return null;
            }
            errorString = "";
            return response.get(0).getVariable();
        } catch (UnknownHostException e) {
            errorString = "Unknown host " + targetHost;
        } catch (IOException | RuntimeException e) {
            errorString = String.valueOf(e.getMessage());
            LOGGER.log(Level.FINE, "SNMP request to " + targetHost + " failed", e);
        }
        return null;
    }
}
