// Stand-in for a router or firewall: the SSH shell of the device stand-in (see Device). The user
// is already authenticated, so the dialogue starts at the prompt.
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

class SshShell implements Command
{
    private final Device device;
    private InputStream in;
    private OutputStream out;
    private ExitCallback exit;
    private Thread thread;

    SshShell(Device device)
    {
        this.device = device;
    }

    @Override
    public void setInputStream(InputStream in)
    {
        this.in = in;
    }

    @Override
    public void setOutputStream(OutputStream out)
    {
        this.out = out;
    }

    @Override
    public void setErrorStream(OutputStream err)
    {
    }

    @Override
    public void setExitCallback(ExitCallback exit)
    {
        this.exit = exit;
    }

    @Override
    public void start(ChannelSession channel, Environment env)
    {
        thread = new Thread(() -> {
            try {
                device.new Conversation(in, out, false).run();
            } catch (IOException e) {
                // channel closed
            } finally {
                exit.onExit(0);
            }
        }, "device-ssh-session");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void destroy(ChannelSession channel)
    {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
