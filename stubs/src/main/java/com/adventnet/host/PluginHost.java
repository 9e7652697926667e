// Stand-in for the host server that loads the plug-in: the start example. It prepares the
// server's home (system properties server.dir and server.home, default target/server) from the skeleton
// server/ and lays this machine's nmap (/usr/bin/nmap) in Nmap/ with its MD5 in
// Nmap/nmap.md5, opens the database (system property db.url, default a file database in the
// server's home, so a second run is a second start), registers the plug-in's topology observer,
// starts the subnet scan manager, then creates and starts the plug-in's service; on SIGTERM it
// stops and destroys the service. Run: mvn -q compile exec:java
package com.adventnet.host;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netutils.fw.OpUtilsService;
import com.adventnet.netutils.networkmgmt.SubnetNmapScanManager;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.oputils.PluginTopoObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class PluginHost {

    private static final Logger logger = Logger.getLogger(PluginHost.class.getName());

    public static void main(String[] args) throws Exception {
        Path serverDir = Path.of(System.getProperty("server.dir", "target/server")).toAbsolutePath();
        System.setProperty("server.dir", serverDir.toString());
        System.setProperty("server.home", serverDir.toString());
        if (System.getProperty("proType") == null) {
            System.setProperty("proType", "OPUTILS");
            NmsUtil.readEdition();
        }
        prepareServerDir(Path.of(System.getProperty("netutils.skeleton", "server")), serverDir);
        if (System.getProperty("db.url") == null) {
            // Kept in the server's home, so a second run is a second start of the same server.
            System.setProperty("db.url", "jdbc:h2:file:" + serverDir.resolve("db").resolve("netutils"));
        }

        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            logger.log(Level.INFO, "Host: database open ({0})", conn.getMetaData().getURL());
        }
        PluginTopoObserver.getInstance();
        SubnetNmapScanManager.getInstance().startScanManager();
        OpUtilsService service = new OpUtilsService();
        service.create(null);
        service.start();
        markStarted();
        logger.log(Level.INFO, "Host: OpUtilsService started, subnet scan manager running: {0}", SubnetNmapScanManager.isScanManagerStarted());

        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // java.util.logging closes its handlers at shutdown as well, so the host writes here.
            try {
                service.stop();
                System.err.println("Host: OpUtilsService stopped");
                service.destroy();
                System.err.println("Host: OpUtilsService destroyed");
            } catch (Exception ex) {
                System.err.println("Host: stopping the service failed: " + ex);
            }
            stopped.countDown();
        }));
        stopped.await();
    }

    /** Copies the skeleton files not yet in the server's home, then this machine's nmap and its MD5. */
    public static void prepareServerDir(Path skeleton, Path serverDir) throws Exception {
        if (Files.isDirectory(skeleton)) {
            try (Stream<Path> files = Files.walk(skeleton)) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    Path to = serverDir.resolve(skeleton.relativize(from).toString());
                    if (Files.isDirectory(from)) {
                        Files.createDirectories(to);
                    } else if (!Files.exists(to)) {
                        Files.copy(from, to);
                    }
                }
            }
        }
        Path nmap = Path.of("/usr/bin/nmap");
        Path nmapDir = Files.createDirectories(serverDir.resolve("Nmap"));
        if (!Files.exists(nmap)) {
            logger.log(Level.WARNING, "Host: {0} is missing, scans cannot run", nmap);
            return;
        }
        Path target = nmapDir.resolve("nmap");
        Files.copy(nmap, target, StandardCopyOption.REPLACE_EXISTING);
        target.toFile().setExecutable(true);
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(target)));
        Files.writeString(nmapDir.resolve("nmap.md5"), md5 + "  nmap\n");
    }

    /** After its first start the host is no longer fresh (SystemSettings row isFreshStart). */
    private static void markStarted() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("MERGE INTO SystemSettings (PROPNAME, PROPVAL) KEY (PROPNAME) VALUES (?, ?)")) {
            ps.setString(1, "isFreshStart");
            ps.setString(2, "false");
            ps.executeUpdate();
        }
    }
}
