// Stand-in for the host framework's CLI API: the default transport, telnet through commons-net.
// The login dialogue itself (login and password prompts) is run by CLISession.
package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetTransportProviderImpl implements CLITransportProvider
{
    private static final int CONNECT_TIMEOUT = 10000;

    private final TelnetClient client = new TelnetClient();

    @Override
    public void open(CLIProtocolOptions options) throws ConnectException
    {
        try {
            client.setConnectTimeout(CONNECT_TIMEOUT);
            client.connect(options.getRemoteHost(), options.getRemotePort());
        } catch (IOException e) {
            throw new ConnectException("cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort(), e);
        }
    }

    @Override
    public InputStream getInputStream()
    {
        return client.getInputStream();
    }

    @Override
    public OutputStream getOutputStream()
    {
        return client.getOutputStream();
    }

    @Override
    public void close()
    {
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException e) {
            // already gone
        }
    }
}
