// Stand-in for the host framework's CLI API: the device refused the login (wrong user name or
// password) or never showed the expected prompt after it.
package com.adventnet.cli.transport;

public class LoginException extends Exception
{
    public LoginException(String message)
    {
        super(message);
    }

    public LoginException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
