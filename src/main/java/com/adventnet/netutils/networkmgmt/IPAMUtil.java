package com.adventnet.netutils.networkmgmt;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * IP address manager helpers.
 */
public class IPAMUtil {

    /**
     * Whether any subnet is added (a SubNetwork row exists).
     */
    public static boolean isSubnetAvailable() throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection();
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT NETID FROM SubNetwork FETCH FIRST 1 ROWS ONLY")) {
            return rs.next();
        }
    }
}
