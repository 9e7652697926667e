// Stand-in for the host framework's CLI API: a CLI session with a device over telnet
// (commons-net, the default transport) or SSH (JSch, the transport named by
// setTransportProviderClassName). open() connects and logs in; syncSend types a command and reads
// the answer up to the expected prompt, answering the prompt actions (enable credentials, pager
// prompts) on the way.
//
// Reading: what the device shows is collected by a reader thread ("\r" and NUL dropped, a
// backspace rubs out the character before it). A prompt or a prompt action counts once the device
// has gone quiet with it on the last, unfinished line. When the expected prompt never comes, the
// read ends after the device has been silent for the response time-out (system property
// cli.response.timeout, milliseconds, default 5000) and the answer is what came so far.
package com.adventnet.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;

public class CLISession
{
    private static final Logger LOGGER = Logger.getLogger(CLISession.class.getName());
    private static final String DEFAULT_PROVIDER = "com.adventnet.cli.transport.TelnetTransportProviderImpl";
    /** How long the device must stay silent before its last line is read as a prompt. */
    private static final long QUIET_MS = 100;
    private static final int NO_MATCH = -1;
    private static final int CLOSED = -2;

    private final CLIProtocolOptions options;
    /** Connection pooling as asked by the caller; the stand-in opens one connection per session. */
    private final boolean pooling;
    private String transportProviderClassName = DEFAULT_PROVIDER;
    private Properties cliPromptAction = new Properties();

    private CLITransportProvider provider;
    private OutputStream out;
    private final Object lock = new Object();
    private final StringBuilder received = new StringBuilder();
    /** Characters taken from the device so far (rubbed-out ones included): tells new data apart. */
    private long receivedCount;
    /** Start of the answer being read; backspaces do not rub out text before it. */
    private int floor;
    /** receivedCount when the answer (or the last prompt action) started: later data is new. */
    private long markCount;
    private boolean closed;

    public CLISession(CLIProtocolOptions options, boolean pooling)
    {
        this.options = options;
        this.pooling = pooling;
    }

    public void setTransportProviderClassName(String className)
    {
        this.transportProviderClassName = className;
    }

    /** Text the device may show (key) and what is typed back (value), for every message of the session. */
    public void setCLIPromptAction(Properties actions)
    {
        this.cliPromptAction = actions == null ? new Properties() : actions;
    }

    /**
     * Connects and logs in: over telnet answers the login prompt (when set) with the login name and
     * the password prompt with the password; then waits for the prompt.
     * @throws com.adventnet.cli.transport.ConnectException the device cannot be reached
     * @throws LoginException the device refused the login or never showed the prompt
     * @throws com.adventnet.cli.ssh.SshException the SSH layer failed
     */
    public void open() throws Exception
    {
        provider = (CLITransportProvider) Class.forName(transportProviderClassName).getDeclaredConstructor().newInstance();
        provider.open(options);
        out = provider.getOutputStream();
        startReader(provider.getInputStream());
        String prompt = options.getPrompt();
        List<String> failed = new ArrayList<>();
        if (options instanceof TelnetProtocolOptionsImpl) {
            TelnetProtocolOptionsImpl telnet = (TelnetProtocolOptionsImpl) options;
            if (telnet.getLoginPrompt() != null) {
                expectForLogin(telnet.getLoginPrompt(), "login prompt");
                mark();
                send(nz(options.getLoginName()) + "\n");
                failed.add(telnet.getLoginPrompt());
            }
            if (telnet.getPasswdPrompt() != null) {
                expectForLogin(telnet.getPasswdPrompt(), "password prompt");
                mark();
                send(nz(options.getPassword()) + "\n");
                failed.add(telnet.getPasswdPrompt());
            }
        }
        // Asked again for the login name or password: the credentials were refused.
        List<String> keys = new ArrayList<>();
        if (prompt != null) {
            keys.add(prompt);
        }
        keys.addAll(failed);
        if (prompt == null) {
            keys.add(null);
        }
        int promptIndex = prompt != null ? 0 : keys.size() - 1;
        int found = waitFor(keys);
        if (found != promptIndex) {
            close();
            throw new LoginException("login to " + options.getRemoteHost() + " failed: "
                    + (found == CLOSED ? "connection closed" : found == NO_MATCH ? "prompt " + prompt + " not shown" : "credentials refused"));
        }
        mark();
    }

    /**
     * Types the message's command and reads the answer up to its prompt (the session's prompt when
     * the message has none), answering prompt actions meanwhile. Returns the message with its data.
     */
    public CLIMessage syncSend(CLIMessage message) throws IOException
    {
        if (out == null) {
            throw new IOException("session is not open");
        }
        String prompt = message.getCLIPrompt() != null ? message.getCLIPrompt() : options.getPrompt();
        Properties actions = new Properties();
        actions.putAll(cliPromptAction);
        if (message.getCLIPromptAction() != null) {
            actions.putAll(message.getCLIPromptAction());
        }
        List<String> keys = new ArrayList<>();
        keys.add(prompt);
        List<String> replies = new ArrayList<>();
        for (Map.Entry<Object, Object> e : actions.entrySet()) {
            keys.add((String) e.getKey());
            replies.add((String) e.getValue());
        }
        int start = mark();
        String command = message.getMessage() == null ? "" : message.getMessage();
        send(command.endsWith("\n") ? command : command + "\n");
        int found;
        while (true) {
            found = waitFor(keys);
            if (found <= 0) {
                break;
            }
            synchronized (lock) {
                // the same prompt action counts again only after the device has answered
                markCount = receivedCount;
            }
            send(replies.get(found - 1));
        }
        synchronized (lock) {
            int end = received.length();
            if (found == 0) {
                // the closing prompt line is not part of the answer
                end = Math.max(start, received.lastIndexOf("\n") + 1);
            } else if (found == NO_MATCH) {
                LOGGER.log(Level.FINE, "prompt {0} not seen after {1}", new Object[] {prompt, command.trim()});
            }
            message.setData(received.substring(Math.min(start, end), end));
            floor = received.length();
        }
        if (found == CLOSED && message.getData().length() == 0) {
            throw new IOException("connection to " + options.getRemoteHost() + " closed");
        }
        return message;
    }

    public void close()
    {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
        if (provider != null) {
            provider.close();
        }
    }

    private void expectForLogin(String text, String what) throws LoginException
    {
        List<String> keys = new ArrayList<>();
        keys.add(text);
        if (waitFor(keys) != 0) {
            close();
            throw new LoginException(what + " " + text + " not shown by " + options.getRemoteHost());
        }
    }

    /** Starts a new answer here (before typing): what the device shows from now on is read for prompts. */
    private int mark()
    {
        synchronized (lock) {
            floor = received.length();
            markCount = receivedCount;
            return floor;
        }
    }

    private void send(String text) throws IOException
    {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static long responseTimeout()
    {
        return Long.getLong("cli.response.timeout", 5000L);
    }

    /**
     * Waits until the device has shown something new since the mark and gone quiet with a last line
     * (of the answer) holding one of the keys; a null key takes any last line. Returns the first such
     * key's index, NO_MATCH after the response time-out of silence, CLOSED when the connection ended.
     */
    private int waitFor(List<String> keys)
    {
        long timeout = responseTimeout();
        synchronized (lock) {
            long count = receivedCount;
            long changed = System.currentTimeMillis();
            while (true) {
                long now = System.currentTimeMillis();
                if (receivedCount != count) {
                    count = receivedCount;
                    changed = now;
                }
                long silent = now - changed;
                if ((silent >= QUIET_MS || closed) && receivedCount > markCount) {
                    int from = Math.min(floor, received.length());
                    String last = received.substring(Math.max(from, received.lastIndexOf("\n") + 1));
                    for (int i = 0; i < keys.size(); i++) {
                        String key = keys.get(i);
                        if (key == null || (key.trim().length() > 0 ? last.contains(key.trim()) : last.contains(key))) {
                            return i;
                        }
                    }
                }
                if (closed) {
                    return CLOSED;
                }
                if (silent >= timeout) {
                    return NO_MATCH;
                }
                try {
                    lock.wait(silent < QUIET_MS ? QUIET_MS - silent : timeout - silent);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return NO_MATCH;
                }
            }
        }
    }

    private void startReader(InputStream in)
    {
        Thread reader = new Thread(() -> {
            char[] buf = new char[4096];
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                int n;
                while ((n = r.read(buf)) > 0) {
                    synchronized (lock) {
                        for (int i = 0; i < n; i++) {
                            char c = buf[i];
                            if (c == '\b') {
                                int len = received.length();
                                if (len > floor && received.charAt(len - 1) != '\n') {
                                    received.setLength(len - 1);
                                }
                            } else if (c != '\r' && c != '\0') {
                                received.append(c);
                            }
                        }
                        receivedCount += n;
                        lock.notifyAll();
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                synchronized (lock) {
                    closed = true;
                    lock.notifyAll();
                }
            }
        }, "cli-reader-" + options.getRemoteHost());
        reader.setDaemon(true);
        reader.start();
    }
}
