// Stand-in for a router or firewall reached over its command line (a device; it is not rebuilt).
// It listens on 127.0.0.1 for telnet and SSH (Apache sshd-core), asks telnet users for user name
// and password (SSH users authenticate by password), shows a prompt, handles "enable" with its own
// password and answers every other command with the text of a file from the folder it is given:
// the command's words joined by "_" plus ".txt" ("show ip arp" -> show_ip_arp.txt). Long answers
// are paged: after each page it shows the pager text and waits for a key ("q" stops the answer).
// No device output is built in; whoever starts it writes the files.
//
// By hand: java -cp ... standin.device.Device FOLDER [user=admin] [password=admin] [enable=SECRET]
//     [prompt=Router>] [enablePrompt=Router#] [page=24] [telnet=23] [ssh=22]
package standin.device;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class Device implements Closeable
{
    private static final String HOST = "127.0.0.1";
    private static final int IAC = 255;

    private final Path folder;
    private String user = "admin";
    private String password = "admin";
    private String enablePassword;
    private String prompt = "Router>";
    private String enablePrompt = "Router#";
    private int pageLines = 24;
    private String pager = " --More-- ";

    private ServerSocket telnetServer;
    private SshServer sshServer;

    public Device(Path folder)
    {
        this.folder = folder;
    }

    /** Login user name (null: the telnet login asks for the password only) and password. */
    public Device login(String user, String password)
    {
        this.user = user;
        this.password = password;
        return this;
    }

    /** Password asked by "enable" (null: enable asks nothing). */
    public Device enable(String enablePassword)
    {
        this.enablePassword = enablePassword;
        return this;
    }

    public Device prompts(String prompt, String enablePrompt)
    {
        this.prompt = prompt;
        this.enablePrompt = enablePrompt;
        return this;
    }

    /** Lines per page (0: no paging) and the pager text shown between pages. */
    public Device paging(int pageLines, String pager)
    {
        this.pageLines = pageLines;
        this.pager = pager;
        return this;
    }

    /** Starts listening; a port of 0 or less leaves that protocol off. A busy port is retried for a while. */
    public Device start(int telnetPort, int sshPort) throws IOException, InterruptedException
    {
        for (int attempt = 0; ; attempt++) {
            try {
                if (telnetPort > 0 && telnetServer == null) {
                    ServerSocket server = new ServerSocket();
                    server.setReuseAddress(true);
                    server.bind(new java.net.InetSocketAddress(InetAddress.getByName(HOST), telnetPort));
                    telnetServer = server;
                    Thread t = new Thread(this::acceptTelnet, "device-telnet");
                    t.setDaemon(true);
                    t.start();
                }
                if (sshPort > 0 && sshServer == null) {
                    SshServer server = SshServer.setUpDefaultServer();
                    server.setHost(HOST);
                    server.setPort(sshPort);
                    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
                    server.setPasswordAuthenticator((u, p, s) -> (user == null || user.equals(u)) && password.equals(p));
                    server.setShellFactory(channel -> new SshShell(this));
                    server.start();
                    sshServer = server;
                }
                return this;
            } catch (BindException e) {
                if (attempt >= 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @Override
    public void close() throws IOException
    {
        if (telnetServer != null) {
            telnetServer.close();
        }
        if (sshServer != null) {
            sshServer.stop(true);
        }
    }

    private void acceptTelnet()
    {
        while (!telnetServer.isClosed()) {
            try {
                Socket socket = telnetServer.accept();
                Thread t = new Thread(() -> {
                    try (Socket s = socket) {
                        OutputStream out = s.getOutputStream();
                        // the device echoes what is typed and does not wait for go-ahead
                        out.write(new byte[] {(byte) IAC, (byte) 251, 1, (byte) IAC, (byte) 251, 3});
                        new Conversation(s.getInputStream(), out, true).run();
                    } catch (IOException e) {
                        // connection dropped
                    }
                }, "device-telnet-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String fileName(String command)
    {
        return command.trim().replaceAll("\\s+", "_").replaceAll("[^A-Za-z0-9._-]", "_") + ".txt";
    }

    /** One user's dialogue with the device, the same over telnet and SSH. */
    class Conversation
    {
        private final InputStream in;
        private final OutputStream out;
        private final boolean telnet;
        private boolean skipLineFeed;
        private boolean enabled;

        Conversation(InputStream in, OutputStream out, boolean telnet)
        {
            this.in = in;
            this.out = new BufferedOutputStream(out);
            this.telnet = telnet;
        }

        void run() throws IOException
        {
            if (telnet && !login()) {
                write("% Login failed\r\n");
                out.flush();
                return;
            }
            while (true) {
                write(enabled ? enablePrompt : prompt);
                String line = readLine(true);
                if (line == null) {
                    return;
                }
                String command = line.trim();
                if (command.equals("exit") || command.equals("quit") || command.equals("logout")) {
                    out.flush();
                    return;
                } else if (command.equals("enable")) {
                    enable();
                } else if (command.equals("disable")) {
                    enabled = false;
                } else if (command.length() > 0) {
                    answer(command);
                }
            }
        }

        private boolean login() throws IOException
        {
            for (int attempt = 0; attempt < 3; attempt++) {
                String name = null;
                if (user != null) {
                    write("\r\nUsername: ");
                    name = readLine(true);
                }
                write("Password: ");
                String given = readLine(false);
                if (given == null) {
                    return false;
                }
                if ((user == null || user.equals(name)) && password.equals(given)) {
                    return true;
                }
                write("% Login invalid\r\n");
            }
            return false;
        }

        private void enable() throws IOException
        {
            if (enablePassword == null) {
                enabled = true;
                return;
            }
            write("Password: ");
            String given = readLine(false);
            if (enablePassword.equals(given)) {
                enabled = true;
            } else {
                write("% Access denied\r\n");
            }
        }

        private void answer(String command) throws IOException
        {
            Path file = folder.resolve(fileName(command));
            if (!Files.isRegularFile(file)) {
                write("% Unknown command: " + command + "\r\n");
                return;
            }
            String[] lines = Files.readString(file, StandardCharsets.UTF_8).split("\r?\n", -1);
            int count = lines.length;
            if (count > 0 && lines[count - 1].isEmpty()) {
                count--;
            }
            int shown = 0;
            for (int i = 0; i < count; i++) {
                write(lines[i] + "\r\n");
                shown++;
                if (pageLines > 0 && shown == pageLines && i < count - 1) {
                    write(pager);
                    int key = readKey();
                    // rub the pager text out
                    String back = "\b".repeat(pager.length());
                    write(back + " ".repeat(pager.length()) + back);
                    if (key < 0 || key == 'q' || key == 'Q') {
                        return;
                    }
                    shown = 0;
                }
            }
        }

        private void write(String text) throws IOException
        {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }

        /** Next typed character; telnet commands are skipped, a line feed or NUL after a carriage return too. */
        private int read() throws IOException
        {
            while (true) {
                if (in.available() == 0) {
                    out.flush();
                }
                int b = in.read();
                if (b < 0) {
                    return -1;
                }
                if (telnet && b == IAC) {
                    int command = in.read();
                    if (command == IAC) {
                        return IAC;
                    }
                    // WILL, WONT, DO and DONT from the client are read past with their option byte
                    // and never answered, and a subnegotiation is skipped up to IAC SE, whereas a
                    // telnet server answers with WONT or DONT each option request it will not take
                    // up.
                    if (command >= 251 && command <= 254) {
                        in.read();
                    } else if (command == 250) {
                        int previous = 0;
                        while ((b = in.read()) >= 0 && !(previous == IAC && b == 240)) {
                            previous = b;
                        }
                    }
                    continue;
                }
                if (skipLineFeed) {
                    skipLineFeed = false;
                    if (b == '\n' || b == 0) {
                        continue;
                    }
                }
                return b;
            }
        }

        private int readKey() throws IOException
        {
            int key = read();
            skipLineFeed = key == '\r';
            return key;
        }

        /** A typed line, echoed when asked (passwords are not); null when the user went away. */
        private String readLine(boolean echo) throws IOException
        {
            StringBuilder sb = new StringBuilder();
            while (true) {
                int c = read();
                if (c < 0) {
                    return null;
                }
                if (c == '\r' || c == '\n') {
                    skipLineFeed = c == '\r';
                    write("\r\n");
                    return sb.toString();
                }
                if (c == 8 || c == 127) {
                    if (sb.length() > 0) {
                        sb.setLength(sb.length() - 1);
                        if (echo) {
                            write("\b \b");
                        }
                    }
                } else if (c >= 32) {
                    sb.append((char) c);
                    if (echo) {
                        out.write(c);
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("usage: Device FOLDER [user=..] [password=..] [enable=..] [prompt=..] [enablePrompt=..] [page=..] [telnet=23] [ssh=22]");
            System.exit(2);
        }
        Device device = new Device(Paths.get(args[0]));
        int telnetPort = 23;
        int sshPort = 22;
        for (int i = 1; i < args.length; i++) {
            String key = args[i].substring(0, args[i].indexOf('='));
            String value = args[i].substring(args[i].indexOf('=') + 1);
            switch (key) {
                case "user": device.user = value.isEmpty() ? null : value; break;
                case "password": device.password = value; break;
                case "enable": device.enablePassword = value; break;
                case "prompt": device.prompt = value; break;
                case "enablePrompt": device.enablePrompt = value; break;
                case "page": device.pageLines = Integer.parseInt(value); break;
                case "telnet": telnetPort = Integer.parseInt(value); break;
                case "ssh": sshPort = Integer.parseInt(value); break;
                default: throw new IllegalArgumentException("unknown option " + key);
            }
        }
        device.start(telnetPort, sshPort);
        System.out.println("device listening on " + HOST + " telnet " + telnetPort + " ssh " + sshPort + ", answers from " + args[0]);
        Thread.currentThread().join();
    }
}
