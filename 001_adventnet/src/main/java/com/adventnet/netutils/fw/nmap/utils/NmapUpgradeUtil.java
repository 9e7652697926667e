package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Relocates the bundled Nmap directories for the current platform, installs Npcap and VCRedist on
 * Windows, and removes leftover Nmap directories. All work runs as external commands under
 * server.dir.
 */
public class NmapUpgradeUtil {

  private static Logger logger = Logger.getLogger(NmapUpgradeUtil.class.getName());
  /**
   * Read once, when the single instance is built. Every directory path below and the working
   * directory of renameNmapFiles come from server.dir.
   */
  private String rootDir = System.getProperty("server.dir");
  private static NmapUpgradeUtil nmapUpgradeUtil = null;

  

  /**
   * Lazy singleton. It is synchronized so concurrent first calls still create only one instance.
   */
  public static synchronized NmapUpgradeUtil getInstance() {
    if (nmapUpgradeUtil == null) {
      nmapUpgradeUtil = new NmapUpgradeUtil();
    }
    return nmapUpgradeUtil;
  }

  private NmapUpgradeUtil() {

  }

  public void renameNewNmapDirectory() {
    String os = System.getProperty("os.name");
    try {
      // Case-insensitive substring match on os.name. Locale.ENGLISH keeps the lowercasing the same
      // under any default locale.
      if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
        try {
          // Removes the current Nmap and the Linux build first so that Nmap_Windows can take the
          // name Nmap. Failures here are ignored and the move is still attempted.
          PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap");
          PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_linux32");
        } catch (Exception e) {
        }
        List<String> commandList = new ArrayList<String>();
        commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
        commandList.add("/C");
        commandList.add("move");
        commandList.add("/y");
        commandList.add("Nmap_Windows");
        commandList.add("Nmap");
        renameNmapFiles(commandList);
      } else {
        // This is the JVM data model, not the OS word size. If the property is absent, equals on
        // null throws. The outer catch handles that, and the finally cleanup still runs.
        boolean is64Bit = System.getProperty("sun.arch.data.model").equals("64");
        // 64-bit non-Windows keeps the existing Nmap directory as it is. Only the other platform
        // builds are removed.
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
        commandList.add("chmod");
        commandList.add("+x");
        commandList.add("Nmap/nmap");
        renameNmapFiles(commandList);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      logger.log(Level.WARNING, "Exception occurred in renameNewNmapDirectory() in NmapUpgradeUtil.java || {0} ", ex);
    } finally {
        // Runs whether or not the steps above threw.
        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old");
        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old-7");
        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "nmap_11600");
     }
    // Logged even when the outer catch has handled an exception.
    logger.log(Level.WARNING, "Successfully Completed renameNewNmapDirectory() in NmapUpgradeUtil.java");
  }
  
  /**
   * Re-runnable repair. It moves a platform build into Nmap only where needed, then always removes
   * the per-platform copies and old directories.
   */
  public void cleanupUnusedNmapDirectories() {
    String os = System.getProperty("os.name");
    try {
      if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
        File nmapDir = new File(rootDir + File.separator + "Nmap");
        File nmapWindowsDir = new File(rootDir + File.separator + "Nmap_Windows");
        // The move happens only when Nmap is missing. If Nmap already exists, Nmap_Windows is
        // simply deleted in the finally block.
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
          // On 64-bit non-Windows, Nmap_linux32 is never renamed. It is only deleted in the
          // finally block.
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
        // Each delete has its own try, so one failure does not skip the rest.
        try {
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
          PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_Windows");
        } catch (Exception e) {
        }
        try {
          PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_linux32");
        } catch (Exception e) {
        }
    }
  }
  
  public void executePreNmapCommands(){
    String os = System.getProperty("os.name");
    try {
      if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
        List<String> commandList =  new ArrayList();
        try{
          // This is a directory with a trailing separator inside quotes, and the installer name
          // goes after the closing quote. With server.dir C:\srv, the argument becomes
          // "C:\srv\Nmap\"npcap-1.31-oem.exe.
          String path="\""+rootDir + File.separator + "Nmap" + File.separator+"\"";
          
          commandList = new ArrayList();
          commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
          commandList.add("/C");
          commandList.add(path+"npcap-1.31-oem.exe");
          commandList.add("/S");
          commandList.add("/loopback_support=no");
          commandList.add("/admin_only=no");
          
          logger.log(Level.WARNING, "Going to Install the Npcap Service....");
          // Npcap is installed before VCRedist. Each install waits up to 600 s before the next one
          // starts.
          installThirdPartiesSilently(commandList);
          logger.log(Level.WARNING, "Npcap Installed Successfully....");
          
          commandList  = new ArrayList();
          logger.log(Level.WARNING, "Going to Install the VCRedist Service....");
          commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
          commandList.add("/C");
          commandList.add(path+"vcredist_x86.exe");
          commandList.add("/q");
          installThirdPartiesSilently(commandList);
          logger.log(Level.WARNING, "VCRedist Installed Successfully....");
        
        } catch (Exception ex) {
          logger.log(Level.WARNING, "Exception occurred while installing npcap & VcRedist in executePreNmapCommands() in NmapUpgradeUtil.java || {0} ", ex);
        }
        // Logged even if the inner catch caught a failure.
        logger.log(Level.WARNING, "Npcap & VCRedist Service installed successfully");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      logger.log(Level.WARNING, "Exception occurred in executePreNmapCommands() {0} ", ex);
    }
    logger.log(Level.WARNING, "Successfully Completed executePreNmapCommands() in NmapUpgradeUtil.java");
  }

  /**
   * Installs only Npcap. Exceptions from building or running the command are discarded without
   * logging.
   */
  public void executePreNpcapCommands(){
    String os = System.getProperty("os.name");
    try {
      if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
        logger.log(Level.WARNING, "Going install the Npcap Upgrade Services....");
        List<String> commandList =  new ArrayList();
        try{
          String path="\""+rootDir + File.separator + "Nmap" + File.separator+"\"";
          
          commandList = new ArrayList();
          commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
          commandList.add("/C");
          commandList.add(path+"npcap-1.31-oem.exe");
          commandList.add("/S");
          commandList.add("/loopback_support=no");
          commandList.add("/admin_only=no");
          installThirdPartiesSilently(commandList);
          
        }catch (Exception ex)
        {
          
        }
        logger.log(Level.WARNING, "Npcap upgrade done successfully from 0.99-r7 to 1.31-oem");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      logger.log(Level.WARNING, "Exception occurred in executePreNpcapCommands() {0} ", ex);
    }
  }
  
  /**
   * Runs the command on a separate thread so the caller waits at most 600 s (10 minutes).
   * Exceptions inside the task are logged there and do not reach future.get.
   */
  private void installThirdPartiesSilently(List<String> commandList){
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Callable<Object> task = new Callable<Object>() {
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
      // Has no effect if the task has already finished. After a timeout it interrupts the worker,
      // which breaks out of waitFor so that executeCommands destroys the process.
      future.cancel(true);
      if (executor != null && !executor.isShutdown()) {
        executor.shutdown();
      }
    }
  }
  
  /**
   * No working directory is set, so the command needs absolute paths. That is why the installer
   * paths include rootDir.
   */
  private void executeCommands(List<String> commandList){
    InputStream inputStreamFromProcess = null;
    InputStream errorStreamFromProcess = null;
    Process process = null;
    try {
      ProcessBuilder pb = new ProcessBuilder(commandList);
      process = pb.start();
      errorStreamFromProcess = process.getErrorStream();
      inputStreamFromProcess = process.getInputStream();
      // Both streams are drained on their own threads. Otherwise a child writing more than the
      // pipe buffer would block, and waitFor would never return.
      StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "PROCESS ERROR");
      errorStreamReader.start();
      StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "PROCESS OUTPUT");
      inputStreamReader.start();
      process.waitFor();
      logger.log(Level.WARNING, "Command List :: {0} || in executeCommands()  in NmapUpgradeUtil.java executed successfully", commandList);
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception While executing the command in executeCommands() in NmapUpgradeUtil.java using RunTime {0}", new Object[]{ex});
      ex.printStackTrace();
    } finally {
      if (process != null) {
        // On the normal path the process has already exited. This matters when waitFor was
        // interrupted.
        process.destroy();
      }
    }
  }
  
  /**
   * Logs every line of one process stream until end of stream, then closes the reader chain.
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
      InputStreamReader inputStreamReader = new InputStreamReader(this.inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      try {
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
          logger.log(Level.WARNING, "{0} > {1}", new Object[]{streamType, line});
        }
      } catch (Exception ex) {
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
        }
      }
    }
  }
  
  /**
   * Runs the command in server.dir, so relative names such as Nmap_Windows and Nmap/nmap resolve
   * there. There is no timeout, so the caller blocks until the command exits.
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
