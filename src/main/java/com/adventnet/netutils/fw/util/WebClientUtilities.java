package com.adventnet.netutils.fw.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helpers for the web client's requests.
 */
public class WebClientUtilities {

    private WebClientUtilities() {
    }

    /** The name of the user logged in to the request's session ("userName"), or null. */
    public static String getUserName(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        HttpSession session = request.getSession();
        return session == null ? null : (String) session.getAttribute("userName");
    }
}
