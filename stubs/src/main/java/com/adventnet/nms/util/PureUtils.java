// Stand-in for the host's path helper: rootDir is the server's home folder (system property
// "server.dir"), read when the class is loaded.
package com.adventnet.nms.util;

public class PureUtils {

    public static String rootDir = System.getProperty("server.dir");
}
