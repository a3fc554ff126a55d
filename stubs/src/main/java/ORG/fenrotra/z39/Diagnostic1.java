package ORG.fenrotra.z39;

/**
 * Stand-in for the host server's Diagnostic1 (the Z39.50 server that loads pears): a bib-1
 * diagnostic that a database raises to fail a request, sent to the client as a condition number
 * and additional information. It is a Throwable but not an Exception, so that catching Exception
 * does not swallow it.
 */
public class Diagnostic1 extends Throwable
{
    /** 100: unspecified error */
    public final int condition;
    public final String addinfo;

    public Diagnostic1()
    {
        this(100, null);
    }

    public Diagnostic1(int condition, String addinfo)
    {
        super("diagnostic " + condition + (addinfo == null ? "" : ": " + addinfo));
        this.condition = condition;
        this.addinfo = addinfo;
    }
}
