package ORG.fenrotra.pears.util;

/**
 * IndexTermTooBig exception gets thrown by the routines <b>IndexNode</b>.<i>AddTerm</i>
 * and <b>IndexNode</b>.<i>replaceTerm</i> when they
 * detect that the term is too large to be stored in one node.
 */
public class IndexTermTooBig
	extends Exception
{

	/**
	 * IndexNode's limit is a third of the block size.
	 */
	public IndexTermTooBig()
	{
		super();
	}

	public IndexTermTooBig(String s)
	{
		super(s);
	}

}
