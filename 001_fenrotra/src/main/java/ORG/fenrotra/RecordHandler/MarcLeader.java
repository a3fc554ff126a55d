package ORG.fenrotra.RecordHandler;

/**
 * The 24-byte leader of an ISO 2709 (MARC) record, read in place from the record bytes.
 */
public class MarcLeader
{
	/** leader/00-04: the record length */
	public int reclen;
	/** leader/12-16: the base address of data, where the first field starts */
	public int headerlen;
	/** leader/20-22: the entry map (length of the field length, of the start position, and of the
	 *  implementation-defined part of a directory entry) */
	public int lengthOfLength, lengthOfStart, lengthOfImpl;

	public MarcLeader()
	{
	}

	/**
	 * The length of a leader in bytes.
	 */
	public static int SizeOf()
	{
		return 24;
	}

	/**
	 * Read the leader that starts at rec[off].
	 */
	public void reset(byte[] rec, int off) throws MalformedRecordException
	{
		if (rec.length - off < SizeOf())
		{
			throw new MalformedRecordException("record shorter than a leader: " + (rec.length - off) + " bytes");
		}
		reclen = number(rec, off, 5, "record length");
		headerlen = number(rec, off + 12, 5, "base address of data");
		lengthOfLength = number(rec, off + 20, 1, "length of field length");
		lengthOfStart = number(rec, off + 21, 1, "length of starting position");
		lengthOfImpl = number(rec, off + 22, 1, "length of implementation part");
	}

	/**
	 * The decimal number written in ASCII digits at rec[off..off+len).
	 */
	static int number(byte[] rec, int off, int len, String what) throws MalformedRecordException
	{
		int value = 0;
		for (int i = off; i < off + len; ++i)
		{
			if (i >= rec.length || rec[i] < '0' || rec[i] > '9')
			{
				throw new MalformedRecordException("bad " + what + " at byte " + off);
			}
			value = value * 10 + (rec[i] - '0');
		}
		return value;
	}
}
