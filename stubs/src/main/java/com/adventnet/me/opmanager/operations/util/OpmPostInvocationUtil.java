// Stand-in for the host's post-invocation utility of its own modules: the same folder copy and delete.
package com.adventnet.me.opmanager.operations.util;

public class OpmPostInvocationUtil extends PostInvocationUtil {

    private static OpmPostInvocationUtil instance = null;

    public static synchronized OpmPostInvocationUtil getInstance() {
        if (instance == null) {
            instance = new OpmPostInvocationUtil();
        }
        return instance;
    }

    private OpmPostInvocationUtil() {
    }
}
