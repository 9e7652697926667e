// Stand-in for the host framework's CLI API: telnet options. The login is a dialogue: the login
// name is typed at the login prompt (only when one is set), the password at the password prompt.
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions
{
    private String loginPrompt;
    private String passwdPrompt;

    public TelnetProtocolOptionsImpl()
    {
        setRemotePort(23);
    }

    public String getLoginPrompt()
    {
        return loginPrompt;
    }

    public void setLoginPrompt(String loginPrompt)
    {
        this.loginPrompt = loginPrompt;
    }

    public String getPasswdPrompt()
    {
        return passwdPrompt;
    }

    public void setPasswdPrompt(String passwdPrompt)
    {
        this.passwdPrompt = passwdPrompt;
    }
}
