package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Plain SQL on the test database for the upgrade-step tests, and the old stored credential form. */
final class UpgradeTestDb {

    static void sql(String... statements) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first column of every row, as text (null stays null). */
    static List<String> col(String query) throws Exception {
        List<String> result = new ArrayList<>();
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    static String one(String query) throws Exception {
        List<String> values = col(query);
        return values.isEmpty() ? null : values.get(0);
    }

    /** How releases before the upgrade stored a community or v3 password: DES under the fixed key, in hex. */
    static String des(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("MLITE_ENCRYPT_DECRYPT".getBytes("UTF-8"))));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
