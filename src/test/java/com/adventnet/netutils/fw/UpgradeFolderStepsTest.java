/*
 * Checks the upgrade steps that move, prune and delete folders under a scratch server folder,
 * which both server.dir and server.home point to. The file helper writes files at nested paths,
 * and nmapFolders lists the top-level names that begin with "nmap" in any case. One test runs the
 * post-processor's folder migrations and the tray-icon step. The other walks the Nmap upgrade
 * through the pre-processor's move-aside step and then the post-processor's upgradeNmap and
 * upgradeNpCap, checking the folder listing after each stage.
 */
package com.adventnet.netutils.fw;

import static com.adventnet.netutils.fw.UpgradeTestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Upgrade steps that move and remove folders of a scratch server folder. */
class UpgradeFolderStepsTest {

    /**
     * Static, so both tests share one scratch folder; they write files under different names.
     */
    @TempDir
    static Path server;

    @BeforeAll
    static void serverDir() {
        System.setProperty("server.dir", server.toString());
        System.setProperty("server.home", server.toString());
    }

    private static void file(String path, String text) throws Exception {
        Files.createDirectories(server.resolve(path).getParent());
        Files.writeString(server.resolve(path), text);
    }

    private static List<String> nmapFolders() throws Exception {
        try (Stream<Path> files = Files.list(server)) {
            // Lower-casing lets Nmap, Nmap-old-7, Nmap_Windows and nmap_11600 all match. Sorting
            // makes the list comparable, and try-with-resources closes the directory stream.
            return files.map(p -> p.getFileName().toString()).filter(n -> n.toLowerCase().startsWith("nmap")).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void oldFoldersAreMovedOutOfWebappsAndTftpAndLoggedOnUserRemoved() throws Exception {
        file("webapps/OpUtils/AUDIT/audit.txt", "a");
        file("webapps/OpUtils/AlertsHistory/alert.txt", "b");
        file("webapps/OpUtils/IPHistory/ip.txt", "c");
        file("webapps/OpUtils/index.html", "d");
        file("tftp_files/10.0.0.9/running.cfg", "hostname r9");
        file("tftp_files/10.0.0.8/startup.cfg", "not a device any more");
        file("conf/LoggedOnUser/admin", "session");
        file("conf/OpManager/DefaultBrandProps.properties", "trayDisplayName=Host\n");
        sql("INSERT INTO ConfigFileInputConfig (IPADDRESS) VALUES ('10.0.0.9')");

        OpUtilsPostProcessor post = OpUtilsPostProcessor.getInstance();
        post.moveWebAppsOpUtilsFolderOpUtilsAudit();
        post.cfmFileFolderMigration();
        post.deleteLoggedOnUserFolder();
        post.installOpUtilsTrayIcon();

        // The contents of AUDIT land at the root of OpUtilsAudit, while AlertsHistory and
        // IPHistory become subfolders of it.
        assertEquals("a", Files.readString(server.resolve("OpUtilsAudit/audit.txt")));
        assertEquals("b", Files.readString(server.resolve("OpUtilsAudit/AlertsHistory/alert.txt")));
        assertEquals("c", Files.readString(server.resolve("OpUtilsAudit/IPHistory/ip.txt")));
        // The whole webapps/OpUtils folder goes, index.html included.
        assertFalse(Files.exists(server.resolve("webapps/OpUtils")));
        assertEquals("hostname r9", Files.readString(server.resolve("OpUtilsCFM/10.0.0.9/running.cfg")));
        assertFalse(Files.exists(server.resolve("OpUtilsCFM/10.0.0.8")));
        assertArrayEquals(new String[0], server.resolve("tftp_files").toFile().list());
        assertFalse(Files.exists(server.resolve("conf/LoggedOnUser")));
        assertTrue(Files.exists(server.resolve("conf")));
        // off Windows the tray icon step leaves everything as it was
        assertEquals("trayDisplayName=Host\n", Files.readString(server.resolve("conf/OpManager/DefaultBrandProps.properties")));
        assertNull(one("SELECT VALUE FROM StaticProperty WHERE KEY = 'TrayIconStatus'"));
    }

    @Test
    void nmapIsMovedAsideBeforeTheUpgradeAndOneNmapFolderIsLeftAfterIt() throws Exception {
        file("Nmap/nmap", "old");
        file("Nmapservice_log.txt", "log");
        OpUtilsPreProcessor.getInstance().executeNmapPreUpgradeTask();
        // The old Nmap folder is nested inside Nmap-old-7, and the service log beside it is
        // deleted.
        assertEquals(Arrays.asList("Nmap-old-7"), nmapFolders());
        assertEquals("old", Files.readString(server.resolve("Nmap-old-7/Nmap/nmap")));
        assertFalse(Files.exists(server.resolve("Nmapservice_log.txt")));

        // the upgrade pack brings the builds of each platform
        file("Nmap/nmap", "new");
        file("Nmap_linux32/nmap", "linux32");
        file("Nmap_Windows/nmap.exe", "windows");
        OpUtilsPostProcessor.getInstance().upgradeNmap();
        // After upgradeNmap the platform folders are gone, and the new binary is left executable
        // with an Xml/V6Discovery folder.
        assertEquals(Arrays.asList("Nmap"), nmapFolders());
        assertEquals("new", Files.readString(server.resolve("Nmap/nmap")));
        assertTrue(Files.isExecutable(server.resolve("Nmap/nmap")));
        assertTrue(Files.isDirectory(server.resolve("Nmap/Xml/V6Discovery")));

        file("Nmap_Windows/nmap.exe", "windows");
        // A fresh Windows build and an older nmap_11600 folder are laid again, so upgradeNpCap has
        // leftovers to prune without touching Nmap.
        file("nmap_11600/nmap", "older");
        OpUtilsPostProcessor.getInstance().upgradeNpCap();
        assertEquals(Arrays.asList("Nmap"), nmapFolders());
        assertEquals("new", Files.readString(server.resolve("Nmap/nmap")));
    }
}
