// Stand-in for the host's message framework: the hints shown to users, each hidden or shown by
// its action name; the state is kept in table MessageActionState (ACTION_NAME, HIDDEN).
package com.adventnet.me.opmanager.message;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MessageProvider {

    private static MessageProvider instance = null;

    public static synchronized MessageProvider getInstance() {
        if (instance == null) {
            instance = new MessageProvider();
        }
        return instance;
    }

    public void hideMessageForAction(String action) throws Exception {
        setHidden(action, true);
    }

    public void unhideMessageForAction(String action) throws Exception {
        setHidden(action, false);
    }

    /** A message never hidden is shown. */
    public boolean isMessageHidden(String action) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT HIDDEN FROM MessageActionState WHERE ACTION_NAME = ?")) {
            ps.setString(1, action);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getBoolean(1);
            }
        }
    }

    private void setHidden(String action, boolean hidden) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("MERGE INTO MessageActionState (ACTION_NAME, HIDDEN) KEY (ACTION_NAME) VALUES (?, ?)")) {
            ps.setString(1, action);
            ps.setBoolean(2, hidden);
            ps.executeUpdate();
        }
    }
}
