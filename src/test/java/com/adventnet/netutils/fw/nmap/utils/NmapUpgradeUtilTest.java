/*
 * Runs the NmapUpgradeUtil steps on a scratch server.dir in the order an upgrade uses them. The
 * old Nmap is moved aside, the new one is renamed into place and prepared, and a repair run then
 * clears leftovers. After each stage the top-level folders whose names begin with "nmap" are
 * listed to show that exactly the expected ones remain.
 */
package com.adventnet.netutils.fw.nmap.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NmapUpgradeUtilTest {

    /**
     * Not static, so each test gets its own fresh folder.
     */
    @TempDir
    Path serverDir;

    private void layFolder(String name, String nmapContent) throws Exception {
        Files.createDirectories(serverDir.resolve(name));
        Files.writeString(serverDir.resolve(name).resolve("nmap"), nmapContent);
    }

    private List<String> nmapFolders() throws Exception {
        try (Stream<Path> files = Files.list(serverDir)) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.toLowerCase().startsWith("nmap")).sorted().collect(Collectors.toList());
        }
    }

    /** An upgrade on a scratch server.dir, in the order the pre- and post-processors run the steps. */
    @Test
    void upgradeStepsLeaveOneNmapFolderWithResultFolders() throws Exception {
        // The property is set before getInstance, so the util works on the scratch folder.
        System.setProperty("server.dir", serverDir.toString());
        NmapUpgradeUtil util = NmapUpgradeUtil.getInstance();
        layFolder("Nmap", "old");
        Files.writeString(serverDir.resolve("Nmapservice_log.txt"), "log");

        util.moveExistingNmapToNmapOldDirectory();
        // The old install ends up nested as Nmap-old-7/Nmap, and no other nmap folder is left.
        assertEquals(Arrays.asList("Nmap-old-7"), nmapFolders());
        assertEquals("old", Files.readString(serverDir.resolve("Nmap-old-7/Nmap/nmap")));

        // the upgrade pack brings the builds of every platform
        layFolder("Nmap", "new");
        layFolder("Nmap_linux32", "linux32");
        layFolder("Nmap_Windows", "windows");
        util.renameNewNmapDirectory();
        util.executePreNmapCommands();
        // Renaming plus the pre-commands leave only Nmap, holding the new executable binary and
        // the V4Scan, V6Scan and V6Discovery result folders.
        assertEquals(Arrays.asList("Nmap"), nmapFolders());
        assertEquals("new", Files.readString(serverDir.resolve("Nmap/nmap")));
        assertTrue(Files.isExecutable(serverDir.resolve("Nmap/nmap")));
        for (String dir : new String[]{"V4Scan", "V6Scan", "V6Discovery"}) {
            assertTrue(Files.isDirectory(serverDir.resolve("Nmap/Xml").resolve(dir)), dir);
        }

        // a repair run over folders left behind by an interrupted upgrade
        layFolder("Nmap-old", "older");
        layFolder("Nmap_Windows", "windows");
        // A Nmap-old folder and a Windows build are removed, and by then the service log laid at
        // the start is gone as well.
        util.cleanupUnusedNmapDirectories();
        assertEquals(Arrays.asList("Nmap"), nmapFolders());
        assertFalse(Files.exists(serverDir.resolve("Nmapservice_log.txt")));
    }
}
