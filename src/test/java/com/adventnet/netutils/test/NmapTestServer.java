package com.adventnet.netutils.test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Lays nmap into a scratch server.dir as an install does: Debian's binary at Nmap/nmap and its
 * md5sum beside it in Nmap/nmap.md5; sets server.dir to the folder.
 */
public final class NmapTestServer {

    private NmapTestServer() {
    }

    public static Path prepare(Path serverDir) throws Exception {
        System.setProperty("server.dir", serverDir.toString());
        Path nmapDir = Files.createDirectories(serverDir.resolve("Nmap"));
        layNmap(nmapDir, Path.of("/usr/bin/nmap"));
        return nmapDir;
    }

    /** Puts the given program in place as Nmap/nmap and records its md5sum. */
    public static void layNmap(Path nmapDir, Path binary) throws Exception {
        Path nmap = nmapDir.resolve("nmap");
        Files.copy(binary, nmap, StandardCopyOption.REPLACE_EXISTING);
        nmap.toFile().setExecutable(true);
        Process md5 = new ProcessBuilder("md5sum", "nmap").directory(nmapDir.toFile())
                .redirectOutput(new File(nmapDir.toFile(), "nmap.md5")).start();
        if (md5.waitFor() != 0) {
            throw new IllegalStateException("md5sum failed");
        }
    }
}
