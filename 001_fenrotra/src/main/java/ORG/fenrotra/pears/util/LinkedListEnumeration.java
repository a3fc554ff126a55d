/*
 * Enumerates a chain of LinkedObject nodes by following next(), returns each node itself, and
 * throws NoSuchElementException once the chain ends.
 */
package ORG.fenrotra.pears.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class LinkedListEnumeration implements Enumeration
{
	LinkedObject e;

	public LinkedListEnumeration(LinkedObject e)
	{ this.e = e; }

	public boolean hasMoreElements()
	{ return e != null; }
	
	public Object nextElement()
	{
		if (e == null) throw new NoSuchElementException();
		LinkedObject ret = e;
		e = e.next();
		return ret;
	}
}
