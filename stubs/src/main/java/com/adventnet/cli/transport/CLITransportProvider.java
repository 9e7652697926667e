// Stand-in for the host framework's CLI API: a transport that connects a CLI session to a device
// and hands over the device's character streams. CLISession loads it by class name.
package com.adventnet.cli.transport;

import java.io.InputStream;
import java.io.OutputStream;

public interface CLITransportProvider
{
    /** Connects (and, where the protocol does it, authenticates). */
    void open(CLIProtocolOptions options) throws Exception;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();
}
