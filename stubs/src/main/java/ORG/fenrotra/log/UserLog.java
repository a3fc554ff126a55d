package ORG.fenrotra.log;

/**
 * Stand-in for the host server's UserLog (the Z39.50 server that loads pears): the log of one
 * user's session. Its lines go to standard error, each tagged with the user and the log name.
 */
public class UserLog extends Log
{
    private String tag = "";

    public UserLog()
    {
        super(System.err);
    }

    /** Starts the log of user under logName; logDir is not used, as the lines go to standard error. */
    public void open(String user, String logName, String logDir)
    {
        tag = user + "/" + logName + " ";
    }

    public void println(String msg)
    {
        super.println(tag + msg);
    }

    public void println(String msgTag, String msg)
    {
        super.println(tag + msgTag, msg);
    }
}
