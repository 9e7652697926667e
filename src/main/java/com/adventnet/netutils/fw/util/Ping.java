/*
 * Runs ping as a child process and judges reachability only by its exit status, discarding its
 * output; a bounded wait kills a hung ping so the call returns false instead of blocking.
 */
package com.adventnet.netutils.fw.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;

/**
 * ICMP echo through the system's ping (iputils).
 */
public class Ping {

    private static final Logger logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");

    public Ping() {
    }

    /**
     * Sends count echo requests of size data bytes with the TTL, waiting timeout seconds for each
     * reply. True when at least one reply came back.
     */
    public static boolean ping(String host, int count, int size, int ttl, int timeout) {
        if (host == null || host.trim().length() == 0) {
            return false;
        }
        // -n skips name lookups. Values are clamped rather than rejected: count and timeout to at
        // least 1, size to at least 0, TTL into 1..255, so ttl 300 sends 255.
        List<String> command = new ArrayList<>();
        command.add("ping");
        command.add("-n");
        command.add("-c");
        command.add(String.valueOf(Math.max(1, count)));
        command.add("-s");
        command.add(String.valueOf(Math.max(0, size)));
        command.add("-t");
        command.add(String.valueOf(Math.min(255, Math.max(1, ttl))));
        command.add("-W");
        command.add(String.valueOf(Math.max(1, timeout)));
        command.add(host.trim());
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Each echo gets its timeout plus one second, plus five seconds in all: count 4 with
            // timeout 2 allows 4 * 3 + 5 = 17 seconds.
            long limit = Math.max(1, count) * (long) (Math.max(1, timeout) + 1) + 5;
            if (!process.waitFor(limit, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0;
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot run ping", e);
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
