package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.util.IniFile;

/**
 * Record filter that scans the directory of a MARC-8 record for a 110 field.
 * Only a record with a 110 field is kept.
 */
public class USMARCAuthorityOnlyFilter
    implements RecordFilter
{
	static final boolean debug = false;
	/**
	 * Reused across calls and reset for each record, so each call overwrites the previous record's
	 * state.
	 */
	MarcLeader leader = new MarcLeader();
	MarcDirectoryEntry directory = new MarcDirectoryEntry( leader );
	
	/* This is an empty routine so that this class conforms to the
	 * RecordFilter interface definition.
	 * @see ORG.fenrotra.RecordHandler.RecordFilter#Init(ORG.fenrotra.util.IniFile)
	 */
	public void Init( IniFile oIniFile )
	{}

	/* Test to see if the record should be kept
	 * @see ORG.fenrotra.RecordHandler.RecordFilter#isKeeper(java.lang.Object)
	 */
	public boolean isKeeper( Object _oBuff )
	throws MalformedRecordException
	{
	// The record arrives as raw bytes; any other type fails this cast with ClassCastException.
	byte[] oBuff = (byte[])_oBuff;
	leader.reset( oBuff, 0 );
	int recEnd = leader.headerlen;
	int dirStart = MarcLeader.SizeOf();
		
		
        // Steps one directory entry at a time and stops one byte short of headerlen, so the
        // header's last byte is never read as an entry.
        for( int iDir = dirStart; iDir < recEnd - 1; iDir += directory.SizeOf() ){
            directory.reset( oBuff, iDir );
            
            if( directory.tag == 110 )
            	return true;
        }
        
        return false;

    } // isKeeper
	
} // class USMARCAuthorityOnlyFilter
