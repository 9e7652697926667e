// Stand-in for the host framework's CLI API: SSH options. The login name and password are given to
// the SSH user authentication, so there is no login dialogue.
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class SshProtocolOptionsImpl extends CLIProtocolOptions
{
    public SshProtocolOptionsImpl()
    {
        setRemotePort(22);
    }
}
