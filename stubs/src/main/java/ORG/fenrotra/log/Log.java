package ORG.fenrotra.log;

import java.io.PrintStream;

/**
 * Stand-in for the host server's Log (the Z39.50 server that loads pears): the server's log, which
 * databases write to through Log.out when it is set.
 */
public class Log
{
    public static Log out;

    private final PrintStream stream;

    public Log(PrintStream stream)
    {
        this.stream = stream;
    }

    public void println(String msg)
    {
        stream.println(msg);
    }

    public void println(String tag, String msg)
    {
        stream.println(tag + ": " + msg);
    }
}
