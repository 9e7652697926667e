// Stand-in for the host framework's CLI API: the SSH transport (named by string in
// CLISession.setTransportProviderClassName), through JSch. Password (or keyboard-interactive)
// authentication, then an interactive shell channel with a terminal.
package com.adventnet.cli.transport.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

public class SshTransportProviderImpl implements CLITransportProvider
{
    private static final int CONNECT_TIMEOUT = 10000;

    private Session session;
    private ChannelShell channel;
    private InputStream in;
    private OutputStream out;

    @Override
    public void open(CLIProtocolOptions options) throws ConnectException, LoginException, SshException
    {
        try {
            session = new JSch().getSession(options.getLoginName(), options.getRemoteHost(), options.getRemotePort());
            session.setPassword(options.getPassword());
            session.setUserInfo(new PasswordUserInfo(options.getPassword()));
            // Devices are reached by address and have no entry in a known-hosts file.
            session.setConfig("StrictHostKeyChecking", "no");
            session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
            session.connect(CONNECT_TIMEOUT);
        } catch (JSchException e) {
            close();
            Throwable cause = e.getCause();
            if (cause instanceof java.net.ConnectException || cause instanceof UnknownHostException
                    || cause instanceof NoRouteToHostException || cause instanceof SocketTimeoutException) {
                throw new ConnectException("cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort(), e);
            }
            if (e.getMessage() != null && e.getMessage().startsWith("Auth")) {
                throw new LoginException("SSH authentication failed for " + options.getLoginName(), e);
            }
            throw new SshException("SSH connection failed: " + e.getMessage(), e);
        }
        try {
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPty(true);
            in = channel.getInputStream();
            out = channel.getOutputStream();
            channel.connect(CONNECT_TIMEOUT);
        } catch (JSchException | IOException e) {
            close();
            throw new SshException("SSH shell channel failed: " + e.getMessage(), e);
        }
    }

    @Override
    public InputStream getInputStream()
    {
        return in;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return out;
    }

    @Override
    public void close()
    {
        if (channel != null) {
            channel.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Answers a keyboard-interactive login once with the configured password (the password method
     * uses Session.setPassword); a second question means the password was refused.
     */
    private static class PasswordUserInfo implements UserInfo, UIKeyboardInteractive
    {
        private final String password;
        private boolean answered;

        PasswordUserInfo(String password)
        {
            this.password = password;
        }

        @Override
        public String getPassphrase()
        {
            return null;
        }

        @Override
        public String getPassword()
        {
            return password;
        }

        @Override
        public boolean promptPassword(String message)
        {
            return false;
        }

        @Override
        public boolean promptPassphrase(String message)
        {
            return false;
        }

        @Override
        public boolean promptYesNo(String message)
        {
            return true;
        }

        @Override
        public void showMessage(String message)
        {
        }

        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo)
        {
            if (password == null || answered) {
                return null;
            }
            answered = true;
            String[] answers = new String[prompt.length];
            java.util.Arrays.fill(answers, password);
            return answers;
        }
    }
}
