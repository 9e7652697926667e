// Stand-in for the host's file constants: LIB_DIR is the lib folder of the server's home (system
// property "server.dir") ending in a separator; WIN_SYS_ROOT is the Windows system folder from
// the environment ("" elsewhere, so a command name stays bare and is found on PATH).
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

    public static String LIB_DIR = System.getProperty("server.dir") + File.separator + "lib" + File.separator;

    public static String WIN_SYS_ROOT = System.getenv("SystemRoot") == null ? ""
            : System.getenv("SystemRoot") + File.separator + "system32" + File.separator;
}
