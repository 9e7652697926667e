/*
 * Checks that stop() and destroy() of OpUtilsService each end a running process named nmap. The
 * process is a copy of /bin/sleep renamed nmap and started for 120 seconds, and it must exit
 * within 10 seconds of each call.
 */
package com.adventnet.netutils.fw;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** stop() and destroy() end running nmap processes (here a harmless process named nmap). */
class OpUtilsServiceStopTest {

    @TempDir
    static Path dir;

    private static Process startNmap() throws Exception {
        Path nmap = dir.resolve("nmap");
        // The copy is made once per temporary directory and reused for the second process.
        if (!Files.exists(nmap)) {
            Files.copy(Path.of("/bin/sleep"), nmap);
            nmap.toFile().setExecutable(true);
        }
        return new ProcessBuilder(nmap.toString(), "120").start();
    }

    @Test
    void stopAndDestroyEndRunningNmap() throws Exception {
        Process nmap = startNmap();
        new OpUtilsService().stop();
        assertTrue(nmap.waitFor(10, TimeUnit.SECONDS), "nmap ended by stop()");

        nmap = startNmap();
        new OpUtilsService().destroy();
        assertTrue(nmap.waitFor(10, TimeUnit.SECONDS), "nmap ended by destroy()");
    }
}
