package ORG.fenrotra.pears.util;

import ORG.fenrotra.ber.DataDir;

import java.util.Hashtable;

/**
 * Optimized data object for descartes to access index dir data fast!.
 * Built on top of descartes' DataDir objects to resolve the following:
 * <br> 1) .sib file accesses mark .sib obj and create all contained in it!
 * <br> 2) indx fields may come before spec in file list, or vice-versa
 * <br>
 * Instantiates as QuickIndexData qid = new QuickIndexData(10)
 */

public class QuickIndexData {
	
	private Hashtable sibs = null;
	private boolean indexSpec = false;
	
	private int init_size = 0;
	private int curr_size = 0;
	private int [] ids = null;
		
	
	public QuickIndexData(int i) 
	{ 
		init_size = i;
	}


	public void addFld(int fldid, DataDir d) 
	{
		if ( ids == null )
			ids = new int[init_size];
		
		// increase array size if needed
		if ( ids.length <= curr_size) {
			int ni[] = new int[(ids.length + init_size)];
			System.arraycopy(ids,0,ni,0, ids.length);
			ids = ni;
		}
		
		ids[curr_size] = fldid;
		curr_size++;
	}

	public void addIndexSpec(DataDir d) 
	{
		indexSpec = true;
	}

	public boolean contains(int fld) {
		if ( indexSpec == true )
			return true;
		
		for ( int i=0; i<curr_size; i++) {
			if (ids[i] == fld)
				return true;
			else if ( ids[i] > fld )
				return false;
		}
		return false;
	}
}
