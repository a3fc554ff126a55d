package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.util.Hashtable;

/**
 * Provides the interface that all Ber/PEARS index modules must adhere to.
 * Implemented by extending this class.
 */
public abstract class IndexRoutine
{
	public String routineName = null;
	public int[] indexesInt;
	private Integer[] indexesInteger = null;
	/**
	 * Returns false for a null table. Otherwise it returns true as soon as one of this routine's
	 * IDs is absent from the table's values, since Hashtable.contains checks values, not keys. It
	 * returns false if all are present or indexesInt is empty.
	 */
	public boolean alreadyIndexed(Hashtable indexIDs)
	{
		if (indexIDs == null)
			return (false);
		// The boxed copy is built only once, so indexesInt must be set before the first call and
		// keep its length afterward.
		if (indexesInteger == null)
		{
			indexesInteger = new Integer[indexesInt.length];
			for (int i = 0; i < indexesInt.length; ++i)
				indexesInteger[i] = new Integer(indexesInt[i]);
		}
		for (int i = 0; i < indexesInt.length; ++i)
			if (!indexIDs.contains(indexesInteger[i]))
				return (true);
		return (false);
	}
	/**
	 * Adds the specified data to this <b>IndexRoutine</b>'s queue of data
	 * objects to be indexed. Does nothing by default.
	 * @param segment The instance of <b>DataDir</b> which is to be indexed.
	 * @param allTerms The central term dictionary for the current bucket.
	 * @param props The properties associated with the data.
	 */
	public synchronized void addToBucket(DataDir segment, Hashtable allTerms, BerProperties props)
	{
	}
	/**
	 * Removes and returns the next <b>IndexerBucketObject</b> from this
	 * <b>IndexRoutine</b>'s queue of data objects to be indexed.
	 */
	public synchronized IndexerBucketObject getFromBucket()
	{
		// Default: no queued object.
		return null;
	}
	/**
	 * Implements each indexing module's method of indexing one record.
	 * Each module has its own dictionary of index terms (one per segment)
	 * which it uses during index building - the purpose is to free up the
	 * central managing indexer from having to know about the data in each
	 * segment.
	 * @param segment The instance of <b>DataDir</b> which is to be indexed.
	 * @param allTerms The central term dictionary for ALL segments to be indexed.
	 * @param indexIDs A hashtable of the indexIDs of the indexes to build.
	 * @param props The properties associated with the data.
	 */
	abstract public void Index(DataDir segment, Hashtable allTerms, Hashtable indexIDs, BerProperties props);
	/**
	 * Indexes one record without per-index term lists.
	 */
	public void Index(DataDir segment, Hashtable allTerms, BerProperties props)
	{
		Index(segment, allTerms, null, props);
	}
	/**
	 * Parses the specified <b>IniFileSection</b> instance for parameters
	 * pertinent to this <b>IndexRoutine</b>. Parameters and associated
	 * values are returned on the Enumeration returned by
	 * <b>Hashtable</b>.<i>elements</i>.
	 * @param indexes An <b>IniFile</b> instance from which any parameters for
	 * this <b>IndexRoutine</b> should be extracted.
	 * @param section An <b>IniFileSection</b> instance from which any parameters for
	 * this <b>IndexRoutine</b> should be extracted.
	 * @return The constructed <b>Hashtable</b> of parameter names and associated values.
	 */
	public abstract Hashtable getParameters(IniFile indexes, IniFileSection section);
	/**
	 * Initialise the routine to handle the specified index IDs.
	 * @param indexes An array of index IDs to be handled by this <b>IndexRoutine</b>.
	 * @param params A <b>Hashtable</b> containing parameters specific to this
	 * <b>IndexRoutine</b>.
	 */
	abstract public void Init(DataDir segment, LoadedRules rules, int[] indexes, Hashtable params);
}
