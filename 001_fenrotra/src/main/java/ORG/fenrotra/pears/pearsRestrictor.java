package ORG.fenrotra.pears;

import ORG.fenrotra.Newton.db.Restrictor;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.Pointer;

/**
 * Restricts a result to the postings whose value, as an index's document data routine reads it
 * from the posting data, is the value of a search term.
 */
public class pearsRestrictor implements Restrictor
{
	DataRoutine routine;
	int value;

	pearsRestrictor(DataRoutine routine, String term)
	{
		this.routine = routine;
		value = routine.termValue(term);
	}

	public int getValue(byte[] data)
	{
		return routine.getValue(new Pointer(data));
	}

	public boolean matches(byte[] data)
	{
		return getValue(data) == value;
	}

	public String toString()
	{
		return routine.routineName + " = " + value;
	}
}
