// Stand-in for the host framework's CLI API: one command sent to a device and, after
// CLISession.syncSend, the text the device answered with up to the expected prompt.
package com.adventnet.cli;

import java.util.Properties;

public class CLIMessage
{
    private final String message;
    private String cliPrompt;
    private Properties cliPromptAction;
    private boolean commandEcho = true;
    private String data;

    public CLIMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    /** The prompt that ends the answer; null means the session's prompt. */
    public void setCLIPrompt(String cliPrompt)
    {
        this.cliPrompt = cliPrompt;
    }

    public String getCLIPrompt()
    {
        return cliPrompt;
    }

    /** Text the device may show while answering (key) and what is typed back (value) for this message only. */
    public void setCLIPromptAction(Properties cliPromptAction)
    {
        this.cliPromptAction = cliPromptAction;
    }

    public Properties getCLIPromptAction()
    {
        return cliPromptAction;
    }

    /** Whether getData keeps the device's echo of the command line (the default) or leaves it out. */
    public void setCommandEcho(boolean commandEcho)
    {
        this.commandEcho = commandEcho;
    }

    void setData(String data)
    {
        this.data = data;
    }

    /** The answer without the closing prompt line; without the echoed command when echo is off. */
    public String getData()
    {
        if (data == null || commandEcho) {
            return data;
        }
        int eol = data.indexOf('\n');
        String first = eol < 0 ? data : data.substring(0, eol);
        String command = message == null ? "" : message.trim();
        if (command.length() > 0 && first.trim().endsWith(command)) {
            return eol < 0 ? "" : data.substring(eol + 1);
        }
        return data;
    }
}
