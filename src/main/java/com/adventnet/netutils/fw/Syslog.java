package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Sends messages to the configured syslog server over UDP, using settings cached in a static table
 * loaded from SyslogSettings.
 */
public class Syslog {
    public static final String SYSLOG_ALERTS = "OpSyslogAlerts";//No I18N
    private static Logger logger = Logger.getLogger(Syslog.class.getName());
    /**
     * Null until updateSyslogSettingsFromDB first runs. send checks for five keys, and any other
     * count makes it reload.
     */
    private static Hashtable syslogSettingsTable = null;
    /**
     * LinkedHashMap keeps codes in insertion order. Keys are the codes stored in the PROTOCOL_TYPE
     * column.
     */
    public static final HashMap<String, String> PROTOCOL_TYPE = new LinkedHashMap<String, String>() {
        {
            put("0", "UDP");
            put("1", "TCP");
        }
    };
    /**
     * Syslog severity codes 0 to 7. The labels are resolved once, when the class loads.
     */
    public static final HashMap<String, String> SEVERITY = new LinkedHashMap<String, String>() {
        {
            put("0", I18nUtil.getMsg("opu.general.EMERGENCY"));
            put("1", I18nUtil.getMsg("opu.common.ALERT"));
            put("2", I18nUtil.getMsg("opu.common.CRITICAL"));
            put("3", I18nUtil.getMsg("opu.general.ERROR"));
            put("4", I18nUtil.getMsg("opu.common.WARNING"));
            put("5", I18nUtil.getMsg("opu.general.NOTICE"));
            put("6", I18nUtil.getMsg("opu.general.INFORMATIONAL"));
            put("7", I18nUtil.getMsg("opu.general.DEBUG"));
        }
    };
    /**
     * Syslog facility codes 0 to 23. Codes 16 to 23 are local0 to local7.
     */
    public static final HashMap<String, String> FACILITY = new LinkedHashMap<String, String>() {
        {
            put("0", I18nUtil.getMsg("opu.general.KERNEL"));
            put("1", I18nUtil.getMsg("opu.views.USER"));
            put("2", I18nUtil.getMsg("opu.general.MAIL"));
            put("3", I18nUtil.getMsg("opu.general.DAEMON"));
            put("4", I18nUtil.getMsg("opu.general.AUTH"));
            put("5", I18nUtil.getMsg("opu.common.SYSLOG"));
            put("6", I18nUtil.getMsg("opu.general.LPR"));
            put("7", I18nUtil.getMsg("opu.general.NEWS"));
            put("8", I18nUtil.getMsg("opu.general.UUCP"));
            put("9", I18nUtil.getMsg("opu.general.CRON"));
            put("10", I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_10"));
            put("11", I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_11"));
            put("12", I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_12"));
            put("13", I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_13"));
            put("14", I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_14"));
            put("15", I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_15"));
            put("16", I18nUtil.getMsg("opu.general.LOCAL_0"));
            put("17", I18nUtil.getMsg("opu.general.LOCAL_1"));
            put("18", I18nUtil.getMsg("opu.general.LOCAL_2"));
            put("19", I18nUtil.getMsg("opu.general.LOCAL_3"));
            put("20", I18nUtil.getMsg("opu.general.LOCAL_4"));
            put("21", I18nUtil.getMsg("opu.general.LOCAL_5"));
            put("22", I18nUtil.getMsg("opu.general.LOCAL_6"));
            put("23", I18nUtil.getMsg("opu.general.LOCAL_7"));
        }
    };

    /**
     * This method is used to Update the table with Syslog settings.
     * <p>
     * @param serverName the name of the syslog server.
     * @param serverPort the port of the syslog.
     * @param facility the information about the facility
     * @param severity the information about the severity
     * @param protocolType the information about the protocol type
     */
    public void updateSyslogSettingsTable(String serverName, Integer serverPort, Integer facility, Integer severity, String protocolType) {
        try {
            if (IPAMAPIUtil.isNotNull(serverName)) {
                syslogSettingsTable.put("serverName", serverName);
            }
            // Concatenation turns a null Integer into the text "null" before the check.
            if (IPAMAPIUtil.isNotNull(serverPort + "")) {
                syslogSettingsTable.put("serverPort", serverPort);
            }
            if (IPAMAPIUtil.isNotNull(facility + "")) {
                syslogSettingsTable.put("facility", facility);
            }
            if (IPAMAPIUtil.isNotNull(severity + "")) {
                syslogSettingsTable.put("severity", severity);
            }
            if (IPAMAPIUtil.isNotNull(protocolType)) {
                syslogSettingsTable.put("protocolType", protocolType);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateSyslogSettingsTable() in Syslog.java :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * This method is used to Update the Syslog settings for the server.
     * <p>
     * @param request the request carrying the syslog settings
     */
    public void updateSyslogSettings(HttpServletRequest request) throws Exception {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("SyslogSettings");//No I18N
            updateQuery.setUpdateColumn("SERVER_NAME_OR_IP", request.getParameter("syslogServerName"));//No I18N
            // Parsing happens before the update, so a missing or non-numeric parameter throws
            // first. In that case nothing is written, no audit entry is added and the caller gets
            // the exception.
            updateQuery.setUpdateColumn("PORT", Integer.parseInt(request.getParameter("syslogPort").trim()));//No I18N
            updateQuery.setUpdateColumn("FACILITY", Integer.parseInt(request.getParameter("syslogFacility").trim()));//No I18N
            // Protocol is always stored as "0" (UDP), whatever the request holds; send only uses
            // UDP.
            updateQuery.setUpdateColumn("PROTOCOL_TYPE", "0");//No I18N
            updateQuery.setUpdateColumn("SEVERITY", Integer.parseInt(request.getParameter("syslogSeverity").trim()));//No I18N
            DataAccess.update(updateQuery);

            // Reloads the cache so the next send uses the values just written.
            updateSyslogSettingsFromDB();
            APIUtil.getInstance().getUserName();
            new Audit().addAuditData("ROGUE_RESOLVER", 2, "", "Syslog server settings updated", //No I18N
                    "opu.audit.SYSLOG_UPDATED", "", APIUtil.getInstance().getUserName());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateSyslogSettings() in Syslog.java :: {0}", ex);
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * This method is used to Update the Syslog settings from the Database.
     */
    public synchronized static void updateSyslogSettingsFromDB() {
        try {
            // The table is replaced before reading, under send's lock, so a send never sees it half
            // filled. If no row exists or the read fails, it stays empty, and each send tries to
            // load it again.
            syslogSettingsTable = new Hashtable();
            DataObject dataObj = DataAccess.get("SyslogSettings", (Criteria) null);//No I18N

            Row syslogSettingsRow = dataObj.getFirstRow("SyslogSettings");//No I18N
            if (syslogSettingsRow != null) {
                // Concatenation stores a null column as "null". For numeric columns, parseInt then
                // throws, which leaves the table short of five keys.
                syslogSettingsTable.put("serverName", syslogSettingsRow.get("SERVER_NAME_OR_IP") + "");//No I18N
                syslogSettingsTable.put("serverPort", Integer.parseInt(syslogSettingsRow.get("PORT") + ""));//No I18N
                syslogSettingsTable.put("facility", Integer.parseInt(syslogSettingsRow.get("FACILITY") + ""));//No I18N
                syslogSettingsTable.put("severity", Integer.parseInt(syslogSettingsRow.get("SEVERITY") + ""));//No I18N
                syslogSettingsTable.put("protocolType", syslogSettingsRow.get("PROTOCOL_TYPE") + "");//No I18N
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSyslogSettingsTable() in Syslog.java :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * This method is used to Send the Syslog after the event Occured.
     * <p>
     * @param message the formatted string sended as parameter.
     */
    public synchronized static void send(String message) {
        DatagramSocket s = null;

        try {
            if (syslogSettingsTable == null || syslogSettingsTable.size() != 5) {
                updateSyslogSettingsFromDB();
            }
            // Priority is facility * 8 + severity. For example, facility 16 and severity 3 give
            // 131, so the message goes out as "<131> text".
            int priority = (Integer.parseInt(syslogSettingsTable.get("facility") + "") * 8) + Integer.parseInt(syslogSettingsTable.get("severity") + "");//No I18N
            String data = String.format("<%d> %s", new Object[]{priority, message});
            s = new DatagramSocket();
            // setData below replaces the placeholder buffer and sets the length to the full
            // encoded byte count. Characters that take several bytes are therefore not cut off.
            DatagramPacket p = new DatagramPacket(new byte[data.length()], data.length(), InetAddress.getByName(syslogSettingsTable.get("serverName") + ""), Integer.parseInt(syslogSettingsTable.get("serverPort") + ""));//No I18N
            p.setData(data.getBytes());
            s.send(p);
            s.close();
            logger.log(Level.INFO, "Syslog() send() message is sent::: {0}", message);
        } catch (Exception e) {
            // A new socket is opened for each call, so it is closed here as well as after a
            // successful send.
            if (s != null) {
                s.close();
            }
            logger.log(Level.WARNING, "Syslog() send() Exception has occured. {0} So calling destroyInstance", e);
            e.printStackTrace();
        }
    }
}
