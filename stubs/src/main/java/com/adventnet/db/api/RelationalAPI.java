// Stand-in for the host framework's relational API: JDBC connections to the H2 database named by
// the system property db.url. The first connection to a database runs the plug-in's schema file.
package com.adventnet.db.api;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class RelationalAPI {
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static final Set<String> INITIALISED = new HashSet<String>();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /**
     * A new connection (the caller closes it). KEY, VALUE and USER may name columns. Identity
     * columns continue after values inserted explicitly (LEGACY mode).
     */
    public Connection getConnection() throws SQLException {
        String url = System.getProperty("db.url", "jdbc:h2:mem:netutils;DB_CLOSE_DELAY=-1");
        Connection con = DriverManager.getConnection(url);
        try (Statement st = con.createStatement()) {
            st.execute("SET NON_KEYWORDS KEY, VALUE, USER");
            synchronized (INITIALISED) {
                if (!INITIALISED.contains(url)) {
                    st.execute("SET MODE LEGACY");
                    st.execute("RUNSCRIPT FROM 'classpath:/netutils-schema.sql' CHARSET 'UTF-8'");
                    INITIALISED.add(url);
                }
            }
        } catch (SQLException e) {
            con.close();
            throw e;
        }
        return con;
    }

    /** The query as plain SQL text, values written inline (quoted and escaped). */
    public String getSelectSQL(SelectQuery query) {
        return ((SelectQueryImpl) query).toSQL(query.getSelectColumns(), null);
    }
}
