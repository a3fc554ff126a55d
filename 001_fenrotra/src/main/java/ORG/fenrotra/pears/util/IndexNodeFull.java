/*
 * Checked exception that IndexNode.AddTerm and replaceData throw when the node has too few free
 * bytes for an entry, with a message giving the bytes needed and available.
 */
package ORG.fenrotra.pears.util;

class IndexNodeFull
	extends Exception
{
	public IndexNodeFull(){}
	public IndexNodeFull(String s)
	{
		super(s);
	}
}
