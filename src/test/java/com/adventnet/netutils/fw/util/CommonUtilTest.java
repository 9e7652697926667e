/*
 * Checks the IPv4 address check of CommonUtil against good and malformed inputs, and which user
 * getDefaultAdminUser picks from roles seeded through HostDb.
 */
package com.adventnet.netutils.fw.util;

import static com.adventnet.netutils.test.HostDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The IPv4 check the ping and firewall-range code rely on, and the default administrator of the user hints. */
class CommonUtilTest {

    @Test
    void validateIPTakesDottedQuadsOnly() {
        assertTrue(CommonUtil.validateIP("10.0.0.1"));
        assertTrue(CommonUtil.validateIP("255.255.255.255"));
        // Each rejected value breaks a different rule: a part above 255, three or five parts,
        // characters other than digits, an IPv6 address, an empty string and null.
        for (String notIPv4 : new String[]{"256.1.1.1", "10.0.0", "10.0.0.1.5", "fw-addr$1", "::1", "", null}) {
            assertFalse(CommonUtil.validateIP(notIPv4), notIPv4);
        }
    }

    @Test
    void defaultAdminIsTheFirstAdministrator() throws Exception {
        sql("INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'Operator'), (2, 'Administrator')");
        // Each row is an id, a name and a role. Root and second are both Administrators, and root
        // has the lower id and is inserted first, so it is the expected pick; the Operator guest
        // is passed over.
        String[][] users = {{"1", "guest", "1"}, {"2", "root", "2"}, {"3", "second", "2"}};
        for (String[] u : users) {
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", u[0], u[1]);
            sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (?, ?, ?)", u[0], u[0], u[1]);
            sql("INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (?, ?)", u[0], u[0]);
            sql("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (?, ?)", u[0], u[2]);
        }
        assertEquals("root", CommonUtil.getDefaultAdminUser());
    }
}
