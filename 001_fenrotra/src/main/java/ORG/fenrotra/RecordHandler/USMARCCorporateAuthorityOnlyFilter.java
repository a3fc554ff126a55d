package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.util.IniFile;

/**
 * Class to determine if a MARC-8 record includes a 110 field.
 */
public class USMARCCorporateAuthorityOnlyFilter
    implements RecordFilter
{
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
	byte[] oBuff = (byte[])_oBuff;
	leader.reset( oBuff, 0 );
	int recEnd = leader.headerlen;
	int dirStart = MarcLeader.SizeOf();
		
		
        // Steps one directory entry at a time and stops one byte short of headerlen, so the
        // header's last byte is never read as an entry.
        for( int iDir = dirStart; iDir < recEnd - 1; iDir += directory.SizeOf() ){
            directory.reset( oBuff, iDir );
            
        	if( directory.tag > 200 ) // relies on the sorted order of the fields:
        		break;                // no 110 can follow
            if( directory.tag == 110 )
            	return true;
        }
        
        return false;

    } // isKeeper
	
} // class USMARCCorporateAuthorityOnlyFilter
