/*
 * Manages the scanner directories under the server.dir root during an upgrade. It moves the
 * current Nmap folder aside and keeps only the build for the running platform (Nmap_Windows,
 * Nmap_linux32, or the existing Nmap on a 64-bit JVM outside Windows). It then sets the execute
 * bit, deletes leftover folders, runs silent installers on Windows and creates the Xml result
 * folders. Each external step is a child process whose stdout and stderr are logged by
 * StreamReader threads while the caller waits, and the only state shared across calls is rootDir.
 */
package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmapUpgradeUtil {

    private static Logger logger = Logger.getLogger(NmapUpgradeUtil.class.getName());
    /**
     * Read once when the singleton is built, so a later change to server.dir is not seen here,
     * although createNmapResultDirctories and renameNmapFiles read the property again themselves.
     */
    private String rootDir = System.getProperty("server.dir");
    /**
     * Created lazily by getInstance and kept for the life of the class loader.
     */
    private static NmapUpgradeUtil nmapUpgradeUtil = null;

    /**
     * Synchronized so that two threads calling this at the same time both receive the same
     * instance.
     */
    public static synchronized NmapUpgradeUtil getInstance() {
        if (nmapUpgradeUtil == null) {
            nmapUpgradeUtil = new NmapUpgradeUtil();
        }
        return nmapUpgradeUtil;
    }

    private NmapUpgradeUtil() {
        logger.log(Level.INFO, "OpUtilsPreProcessor constructor called.....");
    }

    //Kill the task using task name (executable file name)
    public void killTaskFromTaskManager(String task) {
        // Windows only: runs taskkill /f /im with the given image name and waits for it with no
        // timeout; on other systems it only logs. The command is split on single spaces, so
        // "nmap.exe" becomes the arguments cmd.exe, /C, taskkill, /f, /im, nmap.exe, and a name
        // containing spaces would become several arguments.
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        Process process = null;
        try {
            String os = System.getProperty("os.name");
            logger.log(Level.WARNING, "killTaskFromTaskManager OS :: {0}", os);

            // A substring test, so os.name values such as "Windows Server 2019" also match.
            if (os.trim().toLowerCase().indexOf("windows") != -1) {
                String cmdCommend = "cmd.exe /C taskkill /f /im " + task;
                logger.log(Level.WARNING, "killTaskFromTaskManager Task kill command :: {0} ", cmdCommend);
                ProcessBuilder pb = new ProcessBuilder(cmdCommend.split(" "));
                try {
                    process = pb.start();
                } catch (IOException iex) {
                    logger.log(Level.WARNING, " Exception in running command killTaskFromTaskManager :: {0}", iex);
                }
                logger.log(Level.WARNING, "killTaskFromTaskManager taskkill command execution started...");
                // Both pipes are drained on their own threads so that the child cannot block on a
                // full output buffer while this thread sits in waitFor.
                errorStreamFromProcess = process.getErrorStream();
                inputStreamFromProcess = process.getInputStream();
                StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "killTaskFromTaskManager PROCESS ERROR");
                errorStreamReader.start();
                StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "killTaskFromTaskManager PROCESS OUTPUT");
                inputStreamReader.start();
                process.waitFor();
                logger.log(Level.WARNING, "killTaskFromTaskManager task kill command execution is completed ");
            } else {
                logger.log(Level.WARNING, "killTaskFromTaskManager.. This is not Window server.....");
            }
        } catch (Exception err) {
            err.printStackTrace();
            logger.log(Level.WARNING, " Exception in killTaskFromTaskManager :: {0}", err);
        } finally {
            // Runs on every path, including after a normal exit, where destroy has no further
            // effect.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Deletes two service log files from rootDir, then moves rootDir/Nmap into Nmap-old-7 through
     * runCommandUsingRunTime. Exceptions are logged and not rethrown.
     */
    public void moveExistingNmapToNmapOldDirectory() {
        try {
            File file = new File(rootDir + File.separator + "Nmapservice_log.txt");
            if (file.exists()) {
                // The boolean returned by delete is ignored, so a file that is locked stays in
                // place without any notice.
                file.delete();
            }
            file = new File(rootDir + File.separator + "Vcredistservice_log.txt");
            if (file.exists()) {
                file.delete();
            }

            // The mkdir command must run before the move. Because the destination is then an
            // existing directory, the move places Nmap inside it instead of renaming Nmap to that
            // name.
            String[] commands = new String[2];
            if (System.getProperty("os.name").trim().toLowerCase().indexOf("windows") != -1) {
                // If the folder already exists, cmd's mkdir writes an error to the log, but the
                // next command still runs because exit codes are not checked.
                commands[0] = "cmd.exe /C mkdir Nmap-old-7";
                commands[1] = "cmd.exe /C move /y Nmap Nmap-old-7";
            } else {
                // Both commands run in rootDir (see runCommandUsingRunTime), so "Nmap" ends up
                // inside rootDir/Nmap-old-7.
                commands[0] = "mkdir -p Nmap-old-7";
                commands[1] = "mv Nmap Nmap-old-7";
            }
            logger.log(Level.WARNING, "moveExistingNmapToNmapOldDirectory commands starts to execute");
            runCommandUsingRunTime(commands);
            logger.log(Level.WARNING, "moveExistingNmapToNmapOldDirectory all commands execution is completed");
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in moveExistingNmapToNmapOldDirectory() {0} ", ex);
        }
    }

    /**
     * Leaves a single Nmap folder for the running platform. On Windows it deletes Nmap and
     * Nmap_linux32 and then moves Nmap_Windows to Nmap. On a 64-bit JVM elsewhere it keeps Nmap
     * and deletes the other two. On a 32-bit JVM it deletes Nmap and Nmap_Windows, renames
     * Nmap_linux32 to Nmap, and then adds the execute bit.
     */
    public void renameNewNmapDirectory() {
        String os = System.getProperty("os.name");
        try {
            // Locale.ENGLISH keeps the lowercase result independent of the default locale, whose
            // rules could otherwise change letters such as I.
            if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                try {
                    // Nmap must be gone before the move below. If it still existed, move /y would
                    // put Nmap_Windows inside it rather than rename it. Failures here are
                    // swallowed.
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap");
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_linux32");
                } catch (Exception e) {
                }
                List<String> commandList = new ArrayList<String>();
                // Each argument is its own list element, so renameNmapFiles passes them unchanged
                // with no splitting on spaces.
                commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                commandList.add("/C");
                commandList.add("move");
                commandList.add("/y");
                commandList.add("Nmap_Windows");
                commandList.add("Nmap");
                renameNmapFiles(commandList);
            } else {
                // This property reports the JVM's data model, not the operating system's, so a
                // 32-bit JVM on a 64-bit system takes the 32-bit branch.
                boolean is64Bit = System.getProperty("sun.arch.data.model").equals("64");
                if (is64Bit){
                    //logging the information 
                    logger.log(Level.WARNING,"Server is running on 64 bit Non-Windows Server");
                    try {
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_linux32");
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_Windows");
                    } catch (Exception e) {
                        logger.log(Level.WARNING,"Unable to remove Nmap Directory : 64 Bit");
                        e.printStackTrace();
                    }
                } else {
                    //logging the information 
                    logger.log(Level.WARNING,"Server is running on 32 bit Non-Windows Server");
                    try {
                        // Deleting Nmap first makes the mv below a rename; otherwise Nmap_linux32
                        // would be moved inside the existing Nmap.
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap");
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_Windows");
                    } catch (Exception e) {
                        logger.log(Level.WARNING,"Unable to remove Nmap Directory : 32 Bit");
                        e.printStackTrace();
                    }
                    //32 bit server renaming the new Nmap
                    List<String> commandList = new ArrayList<String>();
                    commandList.add("mv");
                    commandList.add("Nmap_linux32");
                    commandList.add("Nmap");
                    renameNmapFiles(commandList);
                }
                //providing the execute permission to nmap for all the servers.
                List<String> commandList = new ArrayList<String>();
                // The relative path Nmap/nmap resolves against server.dir because renameNmapFiles
                // uses it as the working directory.
                commandList.add("chmod");
                commandList.add("+x");
                commandList.add("Nmap/nmap");
                renameNmapFiles(commandList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in renameNewNmapDirectory() in NmapUpgradeUtil.java || {0} ", ex);
        } finally {
                // Runs even after a caught exception and removes the backup that
                // moveExistingNmapToNmapOldDirectory left in Nmap-old-7, along with the other old
                // folders. Unlike cleanupUnusedNmapDirectories, these deletes are not wrapped
                // individually.
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old");
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old-7");
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "nmap_11600");
          }
        // Logged whenever the method returns normally, including after the catch block above has
        // handled an exception.
        logger.log(Level.WARNING, "Successfully Completed renameNewNmapDirectory() in NmapUpgradeUtil.java");
    }
    
    /**
     * A recovery pass that can run on a partly upgraded install. It does a rename only when the
     * expected source exists, sets the execute bit on non-Windows systems, and then removes every
     * backup and platform folder. Each delete is guarded separately, so one failure does not stop
     * the others.
     */
    public void cleanupUnusedNmapDirectories() {
        String os = System.getProperty("os.name");
        try {
            if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                File nmapDir = new File(rootDir + File.separator + "Nmap");
                File nmapWindowsDir = new File(rootDir + File.separator + "Nmap_Windows");
                // Both checks are needed. A missing Nmap_Windows leaves nothing to move, and an
                // existing Nmap would cause the move to nest the folder. For example, with Nmap
                // absent and Nmap_Windows present, the result is a rename to Nmap.
                if(!nmapDir.exists() && nmapWindowsDir.exists()){
                	 List<String> commandList = new ArrayList<String>();
                          commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                          commandList.add("/C");
                          commandList.add("move");
                          commandList.add("/y");
                          commandList.add("Nmap_Windows");
                          commandList.add("Nmap");
                          renameNmapFiles(commandList);
                }
            } else {
        	  boolean is64Bit = System.getProperty("sun.arch.data.model").equals("64");
                    // A 64-bit JVM leaves the current Nmap untouched; its Nmap_linux32 copy is
                    // removed in the finally block.
                    if (!is64Bit){
                	  File nmapLinux32Dir =  new File(rootDir + File.separator + "Nmap_linux32");
                	  if(nmapLinux32Dir.exists()) {
	        	  //Deleting the already Available Nmap and renaming the Nmap_linux32 as Nmap
	        	  PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap");
	              //32 bit server renaming the new Nmap
	              List<String> commandList = new ArrayList<String>();
	              commandList.add("mv");
	              commandList.add("Nmap_linux32");
	              commandList.add("Nmap");
	              renameNmapFiles(commandList);
                	  }
                    }
                // Runs on every non-Windows pass, even when no rename happened, so an existing
                // Nmap/nmap still receives the execute bit.
                List<String> commandList = new ArrayList<String>();
                commandList.add("chmod");
                commandList.add("+x");
                commandList.add("Nmap/nmap");
                renameNmapFiles(commandList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in cleanupUnusedNmapDirectories() in NmapUpgradeUtil.java || {0} ", ex);
        } finally {
                try {
                    // Each delete has its own try block so that a failure on one folder still lets
                    // the later deletes run.
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old");
                } catch (Exception e) {
                }
                try {
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old-7");
                } catch (Exception e) {
                }
                try {
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "nmap_11600");
                } catch (Exception e) {
                }
                try {
                    // After a successful move, Nmap_Windows no longer exists. On other systems
                    // both platform folders are copies that are not used.
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_Windows");
                } catch (Exception e) {
                }
                try {
                    PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_linux32");
                } catch (Exception e) {
                }
        }
    }

    /**
     * On Windows, runs two silent installers one after the other, each capped at 600 seconds by
     * installThirdPartiesSilently. On every system it then creates the scan result folders.
     */
    public void executePreNmapCommands() {
        try {
            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                List<String> commandList = new ArrayList();
                try {
                    commandList = new ArrayList();
                    // The whole command line is a single string. executeCommands prefixes it with
                    // the quoted rootDir/Nmap path, so the installer must be located in that
                    // folder.
                    commandList.add("npcap-1.31-oem.exe /S /loopback_support=no /admin_only=no");
                    logger.log(Level.WARNING, "Going to Install the Npcap Service....");
                    installThirdPartiesSilently(commandList);
                    logger.log(Level.WARNING, "Npcap Installed Successfully....");

                    commandList = new ArrayList();
                    logger.log(Level.WARNING, "Going to Install the VCRedist Service....");
                    // This install starts only after the first call has returned, whether it
                    // completed or hit the timeout.
                    commandList.add("vcredist_x86.exe /q");
                    installThirdPartiesSilently(commandList);
                    logger.log(Level.WARNING, "VCRedist Installed Successfully....");
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occurred while installing npcap & VcRedist in executePreNmapCommands() in NmapUpgradeUtil.java || {0} ", ex);
                }
                logger.log(Level.WARNING, "Npcap & VCRedist Service installed successfully");
            }
            // Runs outside the Windows check, so the result folders are also created on other
            // systems, provided rootDir/Nmap exists.
            createNmapResultDirctories();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in executePreNmapCommands() {0} ", ex);
        }
        logger.log(Level.WARNING, "Successfully Completed executePreNmapCommands() in NmapUpgradeUtil.java");
    }

    /**
     * Same as executePreNmapCommands, but it runs only the first installer, and any exception from
     * it is discarded without being logged.
     */
    public void executePreNpcapCommands() {
        try {
            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                logger.log(Level.WARNING, "Going install the Npcap Upgrade Services....");
                List<String> commandList = new ArrayList();
                try {
                    commandList = new ArrayList();
                    commandList.add("npcap-1.31-oem.exe /S /loopback_support=no /admin_only=no");
                    installThirdPartiesSilently(commandList);
                } catch (Exception ex) {

                }
                logger.log(Level.WARNING, "Npcap upgrade done successfully from 0.99-r7 to 1.31-oem");
            }
            createNmapResultDirctories();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in executePreNpcapCommands() {0} ", ex);
        }
    }

    /**
     * Runs executeCommands on a single worker thread and waits at most 600 seconds, which is 10
     * minutes. When the wait times out, cancel(true) interrupts the worker; the interrupt ends its
     * waitFor, and executeCommands then destroys the process in its finally block.
     */
    private void installThirdPartiesSilently(final List<String> commandList) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Object> task = new Callable<Object>() {
            // The callable catches Exception itself, so the ExecutionException branch below is
            // reached only for an Error raised by the worker.
            public Object call() {
                try {
                    executeCommands(commandList);

                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception Occurred in installThirdPartiesSilently in NmapUpgradeUtil.java {0}", ex);
                }
                return null;
            }
        };

        Future<Object> future = executor.submit(task);
        try {
            future.get(600, TimeUnit.SECONDS);
        } catch (TimeoutException ex) {
            logger.log(Level.WARNING, "TimeoutException Occurred in installThirdPartiesSilently in NmapUpgradeUtil.java {0}", ex);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "InterruptedException :: installThirdPartiesSilently in NmapUpgradeUtil.java : {0}", ex);
        } catch (ExecutionException ex) {
            logger.log(Level.WARNING, "ExecutionException ::  installThirdPartiesSilently in NmapUpgradeUtil.java : {0}", ex);
        } finally {
            // Has no effect if the task has already finished. shutdown then lets the single worker
            // thread end once it is idle.
            future.cancel(true);
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
        }
    }

    /**
     * For each command it runs cmd.exe /C with the quoted rootDir/Nmap path placed in front. For
     * example, with rootDir C:\srv, "vcredist_x86.exe /q" becomes "C:\srv\Nmap\"vcredist_x86.exe
     * /q. Commands run one at a time, and a failure in one is logged before the loop continues to
     * the next.
     */
    private void executeCommands(List<String> commandList) {
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        Process process = null;
        try {
            for (String command : commandList) {
                try {
                    String path = "\"" + rootDir + File.separator + "Nmap" + File.separator + "\"";
                    ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/C", path + command);
                    Map<String, String> envs = pb.environment();
                    // PATH is replaced, not extended, and the value keeps the surrounding quote
                    // characters. No working directory is set, so the child inherits the JVM's.
                    envs.put("PATH", path);
                    process = pb.start();

                    errorStreamFromProcess = process.getErrorStream();
                    inputStreamFromProcess = process.getInputStream();
                    StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "PROCESS ERROR");
                    errorStreamReader.start();
                    StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "PROCESS OUTPUT");
                    inputStreamReader.start();
                    process.waitFor();
                    logger.log(Level.WARNING, "Command :: {0} || in executeCommands()  in NmapUpgradeUtil.java executed successfully", command);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception While executing the command in executeCommands()  in NmapUpgradeUtil.java :: {0} || Exception : {1}", new Object[]{command, ex});
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception While executing the command in executeCommands() in NmapUpgradeUtil.java using RunTime {0}", new Object[]{ex});
            ex.printStackTrace();
        } finally {
            // Only the last process is still held here; earlier ones have already passed waitFor.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * A thread that logs each line of one child stream, tagged with streamType, until end of
     * stream, and then closes the stream.
     */
    private class StreamReader extends Thread {

        InputStream inputStream;
        String streamType = null;

        private StreamReader(InputStream inputStream, String streamType) {
            this.inputStream = inputStream;
            this.streamType = streamType;
        }

        public void run() {
            // The bytes are decoded with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String line = null;
                // The loop ends when the child closes the pipe at exit, or when reading fails, for
                // example after destroy.
                while ((line = bufferedReader.readLine()) != null) {
                    logger.log(Level.WARNING, "{0} > {1}", new Object[]{streamType, line});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // For these java.io streams a second close has no effect, so closing all three
                    // layers is harmless.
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
                }
            }
        }
    }

    /**
     * Runs each command string in order, split on single spaces, with rootDir as the working
     * directory. PATH is set either to java.library.path or to rootDir. An exception while waiting
     * on one command aborts the remaining commands through the outer catch.
     */
    private void runCommandUsingRunTime(String[] commands) {
        String command = null;
        Process process = null;
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        try {
            String path = System.getProperty("java.library.path");
            // The whole property value is treated as a single directory. For example, with
            // java.library.path set to /opt/app/lib and no Nmap folder there, but with
            // rootDir/Nmap present, PATH becomes rootDir.
            if (!new File((System.getProperty("java.library.path") + File.separator + "Nmap")).exists() && new File(rootDir + File.separator + "Nmap").exists()) {
                logger.log(Level.WARNING, "Nmap Files not existed in PATH :: {0}", new File((System.getProperty("java.library.path") + File.separator + "Nmap")).getAbsolutePath());
                path = rootDir;
            }
            logger.log(Level.WARNING, "runCommandUsingRunTime cenvp  {0}", path);
            for (int i = 0; i < commands.length; i++) {
                command = commands[i];
                logger.log(Level.WARNING, "runCommandUsingRunTime executing command --->>  {0}", new Object[]{command});
                // Splitting on " " means that quoted arguments containing spaces cannot be passed,
                // and a double space produces an empty argument.
                ProcessBuilder pb = new ProcessBuilder(command.split(" "));
                // This working directory is why the relative names Nmap and Nmap-old-7 in the
                // commands resolve under rootDir.
                pb.directory(new File(rootDir));
                Map<String, String> envs = pb.environment();
                envs.put("PATH", path);
                try {
                    process = pb.start();
                } catch (IOException iex) {
                    logger.log(Level.WARNING, " Exception in running command runCommandUsingRunTime :: {0}", iex);
                }
                errorStreamFromProcess = process.getErrorStream();
                inputStreamFromProcess = process.getInputStream();
                StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "Run Command PROCESS ERROR");
                errorStreamReader.start();
                StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "Run Command PROCESS OUTPUT");
                inputStreamReader.start();
                process.waitFor();
                logger.log(Level.WARNING, "runCommandUsingRunTime command execution is completed ");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception While executing the command using RunTime, Command====>>>>{0}\n{1}", new Object[]{command, ex});
            ex.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * mkdir creates only one level, so Xml is created before its three subfolders. If Nmap itself
     * is missing, every mkdir returns false; those results are ignored and no exception is raised.
     */
    public void createNmapResultDirctories() {
        try {
            String filePath = System.getProperty("server.dir") + File.separator + "Nmap" + File.separator + "Xml";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }

            filePath = System.getProperty("server.dir") + File.separator + "Nmap" + File.separator + "Xml" + File.separator + "V4Scan";
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }

            filePath = System.getProperty("server.dir") + File.separator + "Nmap" + File.separator + "Xml" + File.separator + "V6Scan";
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }

            filePath = System.getProperty("server.dir") + File.separator + "Nmap" + File.separator + "Xml" + File.separator + "V6Discovery";
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in createNmapResultDirctories() in NmapUpgradeUtil.java || Exception : {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Runs one argument list exactly as given, with server.dir as the working directory, and waits
     * for it while both output streams are logged. The exit status is never checked, so a failed
     * move, mv or chmod shows up only as log lines.
     */
    private void renameNmapFiles(List<String> commandList) {
        Process process = null;
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        try {
            logger.log(Level.WARNING,"Going to execute commands in renameNmapFiles() in NmapUpgradeUtil.java || Command --->>  {0}", new Object[]{commandList});
            ProcessBuilder pb = new ProcessBuilder(commandList);
            pb.directory(new File(System.getProperty("server.dir")));
            process = pb.start();
            errorStreamFromProcess = process.getErrorStream();
            inputStreamFromProcess = process.getInputStream();
            StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "Run Command PROCESS ERROR");
            errorStreamReader.start();
            StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "Run Command PROCESS OUTPUT");
            inputStreamReader.start();
            process.waitFor();
            logger.log(Level.WARNING,"renameNmapFiles command execution is completed ");
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception While executing the command in renameNmapFiles() in NmapUpgradeUtil.java || Command List ===>>>>{0}\n{1}", new Object[]{commandList,ex});
            ex.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
