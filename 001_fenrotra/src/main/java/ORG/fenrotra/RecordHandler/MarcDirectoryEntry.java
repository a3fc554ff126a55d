package ORG.fenrotra.RecordHandler;

/**
 * One entry of the directory of an ISO 2709 (MARC) record: tag, field length and starting
 * position, laid out as the leader's entry map says.
 */
public class MarcDirectoryEntry
{
	MarcLeader leader;
	/** the tag, in decimal */
	public int tag;
	/** the field length, its terminator included */
	public int length;
	/** the field's start, relative to the base address of data */
	public int start;

	public MarcDirectoryEntry(MarcLeader leader)
	{
		this.leader = leader;
	}

	/**
	 * The length of one entry in bytes: 3 for the tag plus the lengths the entry map gives.
	 */
	public int SizeOf()
	{
		return 3 + leader.lengthOfLength + leader.lengthOfStart + leader.lengthOfImpl;
	}

	/**
	 * Read the entry that starts at rec[off].
	 */
	public void reset(byte[] rec, int off) throws MalformedRecordException
	{
		tag = MarcLeader.number(rec, off, 3, "tag");
		length = MarcLeader.number(rec, off + 3, leader.lengthOfLength, "field length");
		start = MarcLeader.number(rec, off + 3 + leader.lengthOfLength, leader.lengthOfStart, "field start");
	}
}
