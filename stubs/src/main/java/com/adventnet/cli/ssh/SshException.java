// Stand-in for the host framework's CLI API (SSH failure): the SSH layer could not be brought up
// (handshake, key exchange or shell channel), as opposed to a refused connection or bad credentials.
package com.adventnet.cli.ssh;

public class SshException extends Exception
{
    public SshException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
