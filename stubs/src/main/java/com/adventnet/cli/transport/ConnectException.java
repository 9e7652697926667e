// Stand-in for the host framework's CLI API: the device could not be reached (nothing listening,
// unknown host, no route, connect time-out).
package com.adventnet.cli.transport;

public class ConnectException extends Exception
{
    public ConnectException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
