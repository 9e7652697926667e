/*
 * Runs a built nmap command as an operating system process and blocks until it ends, draining its
 * output and error streams on two StreamReader threads. Before running, it asks NmapUtil whether
 * the nmap file is reported as modified and, if so, logs a warning and returns without starting
 * anything. On Windows the command goes through cmd.exe with PATH set to the server's bin
 * directory; elsewhere it is split on spaces into arguments. Only the error stream's lines are
 * logged; the output stream is read and discarded.
 */
package com.adventnet.netutils.fw.nmap.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmapCmdExecutor {

    private static Logger logger = Logger.getLogger("IPV6");
    /**
     * Read from the server.dir system property when the executor is created; used only for the
     * Windows PATH.
     */
    private String rootDir = System.getProperty("server.dir");

    public void runNmapCommand(String command) throws Exception {
        // A mismatch returns normally without an exception, so callers proceed as if the command
        // had run.
        if(NmapUtil.getInstance().isNmapFileModified()){
            logger.log(Level.WARNING, "runNmapCommand() nmap md5sum is mismatching.. {0}", command);
            return;
        }
        InputStream inputStreamFromNmap = null;
        InputStream errorStreamFromNmap = null;
        Process process = null;
        long startTime = System.currentTimeMillis();
        try {
            logger.log(Level.INFO, "runNmapCommand() method in NmapCmdExecutor.java Called \n Nmap Command ===>{0}", command);
            String os = System.getProperty("os.name");
            if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {

                // PATH is replaced, not extended, with the quoted bin directory under rootDir, so
                // cmd.exe looks up programs there.
                String path = "\"" + rootDir + File.separator + "bin" + File.separator + "\"";
                ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/C", command);
                Map<String, String> envs = pb.environment();
                envs.put("PATH", path);

                process = pb.start();

            } else {
                // Each space-separated token becomes one argument with no shell in between, so
                // every option and path must be free of spaces.
                ProcessBuilder pb = new ProcessBuilder(command.split(" "));
                process = pb.start();
            }
            errorStreamFromNmap = process.getErrorStream();
            inputStreamFromNmap = process.getInputStream();

            // Both streams must be read while the process runs; otherwise a full pipe buffer could
            // stall nmap and waitFor would not return.
            StreamReader errorStreamReader = new StreamReader(errorStreamFromNmap, "NMAP ERROR");
            errorStreamReader.start();

            StreamReader outputStreamReader = new StreamReader(inputStreamFromNmap, "NMAP OUTPUT");
            outputStreamReader.start();

            // Waits for the process, then for the readers to reach the end of its output, before
            // the streams are closed in finally.
            process.waitFor();
            errorStreamReader.join();
            outputStreamReader.join();
            logger.log(Level.WARNING, "runNmapCommand() method in NmapCmdExecutor.java Called \n Nmap Command ===>{0}", command);
        } finally {
            if (process != null) {
                // Runs on every path, including exceptions from start or waitFor, so a failed run
                // does not leave the process alive.
                process.destroy();
            }
            try {
                if (inputStreamFromNmap != null) {
                    inputStreamFromNmap.close();
                }
                if (errorStreamFromNmap != null) {
                    errorStreamFromNmap.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while Closing Stream in runNmapCommand() in RunNmap.java ==>{0}", ex);
            }
        }
        // Elapsed seconds with fractions, e.g. 2500 ms gives 2.5; not logged when the method exits
        // early or throws.
        Double timeTaken = (System.currentTimeMillis() - startTime) / 1000.0;
        logger.log(Level.INFO, " NmapCmdExecutor :: Time taken to execute the command [{0}] :: {1} seconds", new Object[]{ command, timeTaken });
    }

    /**
     * Reads one process stream to its end on its own thread and then closes it; the streamType
     * label decides whether lines are logged.
     */
    private class StreamReader extends Thread {

        InputStream inputStream;

        String streamType;

        private StreamReader(InputStream inputStream, String streamType) {
            this.inputStream = inputStream;
            this.streamType = streamType;
        }

        @Override
        public void run() {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Only the "NMAP ERROR" stream is logged, compared ignoring case; other lines
                    // are consumed just to keep the pipe empty.
                    if (streamType.equalsIgnoreCase("NMAP ERROR")) {
                        logger.log(Level.WARNING, "{0} > {1}", new Object[]{streamType, line});
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception Occured while reading stream from Nmap in NmapCmdExecutor.StreamReader.java ==>{0}", ex);
                ex.printStackTrace();
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occured while closing Stream in NmapCmdExecutor.StreamReader.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
