// Stand-in for the host's API helper: the name of the user whose request the current thread
// serves, set by the host's request handling (null outside a request).
package com.adventnet.me.opmanager.server.api;

public class APIUtil {

    private static APIUtil instance = null;
    private static final ThreadLocal<String> currentUser = new ThreadLocal<>();

    public static synchronized APIUtil getInstance() {
        if (instance == null) {
            instance = new APIUtil();
        }
        return instance;
    }

    /** Called by the host when a thread starts or ends serving a user's request (null). */
    public void setUserName(String userName) {
        currentUser.set(userName);
    }

    public String getUserName() {
        return currentUser.get();
    }
}
