package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes ISO 2709 (MARC) records.
 * <p>
 * In the DataDir form of a record the root's children are its fields, in record order. Field 0 is
 * the leader from leader/05 on (the record length, base address and entry map are recomputed on
 * output). Control fields (tags 001-009) are leaves holding their text. Data fields are
 * constructed: their first child (id 0) holds the indicators, and each subfield follows as a leaf
 * whose id comes from its code (a=1, b=2, ... z=26; any other code is its own character value).
 * <p>
 * Text is decoded with the LocalByteConverter (lbc) if one is set, else with the ByteToCharConverter
 * (btcc), and encoded with the LocalCharConverter (lcc) unless making Unicode, else with the
 * CharToByteConverter (ctbc). With no converter the bytes are taken as ISO 8859-1.
 */
public class HandleMARC extends RecordHandler
{
	protected byte fieldTerm = 0x1e;
	protected byte subfieldDelim = 0x1f;
	protected byte recordTerm = 0x1d;

	private MarcLeader leader = new MarcLeader();
	private MarcDirectoryEntry entry = new MarcDirectoryEntry(leader);

	public HandleMARC()
	{
		handlerName = "HandleMARC";
	}

	/**
	 * Use other delimiters than the ISO 2709 ones (0x1e, 0x1f, 0x1d).
	 */
	public void setDelimiters(char fieldTerm, char subfieldDelim, char recordTerm)
	{
		this.fieldTerm = (byte)fieldTerm;
		this.subfieldDelim = (byte)subfieldDelim;
		this.recordTerm = (byte)recordTerm;
	}

	/**
	 * The subfield code (a character) for a subfield id: 1 gives 'a', 2 gives 'b'.
	 */
	public static int fldid(int subfieldId)
	{
		return subfieldId <= 26 ? subfieldId + 'a' - 1 : subfieldId;
	}

	/**
	 * The subfield id for a subfield code; the inverse of fldid(int).
	 */
	static int subfieldId(int code)
	{
		return (code >= 'a' && code <= 'z') ? code - 'a' + 1 : code;
	}

	/**
	 * value in decimal, padded with leading zeros to width digits.
	 */
	public static String intToString(int value, int width)
	{
		StringBuffer sb = new StringBuffer(Integer.toString(value));
		while (sb.length() < width)
		{
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * Is the field with this tag kept byte for byte (no character conversion)? None is here;
	 * subclasses name their fixed-length fields.
	 */
	public boolean isInvariant(int tag)
	{
		return false;
	}

	/**
	 * Read the next record (the length comes from its first five bytes), skipping any bytes before
	 * it that cannot start a record, and any record the filter drops.
	 * @return the record, or null at the end of the input
	 */
	public byte[] loadRecord()
	throws IOException, EOFException, MalformedRecordException
	{
		while (true)
		{
			int b;
			while ((b = input.read()) >= 0 && (b < '0' || b > '9'))
			{
				++numGarbageBytesRead;
				++numBytesRead;
			}
			if (b < 0)
			{
				return null;
			}
			byte[] len = new byte[5];
			len[0] = (byte)b;
			readFully(len, 1, 4);
			numBytesRead += 5;
			int reclen = MarcLeader.number(len, 0, 5, "record length");
			if (reclen < MarcLeader.SizeOf() + 2)
			{
				throw new MalformedRecordException("record length " + reclen + " is too short");
			}
			byte[] rec = new byte[reclen];
			System.arraycopy(len, 0, rec, 0, 5);
			readFully(rec, 5, reclen - 5);
			numBytesRead += reclen - 5;

			boolean keep = true;
			if (recordFilter != null)
			{
				keep = isDataDirFilter ? recordFilter.isKeeper(toDataDir(rec)) : recordFilter.isKeeper(rec);
			}
			if (keep)
			{
				++numRecordsRead;
				return rec;
			}
			++numRecordsSkipped;
		}
	}

	private void readFully(byte[] buf, int off, int len) throws IOException
	{
		while (len > 0)
		{
			int n = input.read(buf, off, len);
			if (n < 0)
			{
				throw new EOFException("end of input inside a record");
			}
			off += n;
			len -= n;
		}
	}

	/**
	 * Parse a record into a DataDirTree laid out as the class comment says.
	 */
	public DataDir toDataDir(byte[] rec)
	throws CharConversionException, MalformedRecordException
	{
		leader.reset(rec, 0);
		int base = leader.headerlen;
		if (rec[rec.length - 1] != recordTerm)
		{
			throw new MalformedRecordException("record does not end with a record terminator");
		}
		if (base <= MarcLeader.SizeOf() || base >= rec.length || rec[base - 1] != fieldTerm)
		{
			throw new MalformedRecordException("bad base address of data " + base);
		}
		DataDirTree tree = DataDirTree.getTree();
		DataDir root = tree.reset(rootNodeFldid, 1);
		tree.addUTF(root, 0, 2, new String(rec, 5, 19, StandardCharsets.ISO_8859_1));
		for (int off = MarcLeader.SizeOf(); off + entry.SizeOf() < base; off += entry.SizeOf())
		{
			entry.reset(rec, off);
			int tag = entry.tag;
			int start = base + entry.start;
			int end = start + entry.length - 1; // the field terminator's position
			if (entry.length < 1 || end >= rec.length - 1 || rec[end] != fieldTerm)
			{
				throw new MalformedRecordException("field " + intToString(tag, 3) + " at " + entry.start
					+ " (length " + entry.length + ") does not end with a field terminator");
			}
			try
			{
				if (tag < 10)
				{
					tree.addUTF(root, tag, 2, decode(rec, start, end, tag));
					continue;
				}
				DataDir field = tree.add(root, tag, 2);
				int p = start;
				while (p < end && rec[p] != subfieldDelim)
				{
					++p;
				}
				tree.addUTF(field, 0, 2, decode(rec, start, p, tag)); // the indicators
				while (p + 1 < end)
				{
					int code = rec[p + 1] & 0xff;
					int q = p + 2;
					while (q < end && rec[q] != subfieldDelim)
					{
						++q;
					}
					tree.addUTF(field, subfieldId(code), 2, decode(rec, p + 2, q, tag));
					p = q;
				}
			}
			catch (CharConversionException ex)
			{
				throw new CharConversionException("field " + intToString(tag, 3) + ": " + ex.getMessage());
			}
		}
		++numRecordsConverted;
		return root;
	}

	/**
	 * The text of rec[from..to), decoded as the class comment says.
	 */
	private String decode(byte[] rec, int from, int to, int tag) throws CharConversionException
	{
		if (isInvariant(tag) || (lbc == null && btcc == null))
		{
			return new String(rec, from, to - from, StandardCharsets.ISO_8859_1);
		}
		char[] out = new char[2 * (to - from) + 2];
		int n;
		if (lbc != null)
		{
			try
			{
				lbc.reset();
				n = lbc.convert(rec, from, to, out, 0, out.length);
				n += lbc.flush(out, n, out.length);
			}
			catch (CharConversionException ex)
			{
				if (!ignoreRecoverableErrors)
				{
					throw ex;
				}
				return new String(lbc.convertAll(rec, from, to));
			}
		}
		else
		{
			btcc.reset();
			n = btcc.convert(rec, from, to, out, 0, out.length);
			n += btcc.flush(out, n, out.length);
		}
		return new String(out, 0, n);
	}

	/**
	 * The bytes of one field's or subfield's text, encoded as the class comment says.
	 */
	private byte[] encode(char[] text, int tag) throws CharConversionException
	{
		int n;
		byte[] out;
		if (isInvariant(tag) || (ctbc == null && (lcc == null || makingUnicode)))
		{
			return new String(text).getBytes(StandardCharsets.ISO_8859_1);
		}
		if (lcc != null && !makingUnicode)
		{
			// a precomposed letter may decompose into several characters
			out = new byte[(4 * text.length + 1) * lcc.getMaxBytesPerChar()];
			lcc.reset();
			n = lcc.convert(text, 0, text.length, out, 0);
		}
		else
		{
			out = new byte[(text.length + 1) * ctbc.getMaxBytesPerChar()];
			ctbc.reset();
			n = ctbc.convert(text, 0, text.length, out, 0, out.length);
			n += ctbc.flush(out, n, out.length);
		}
		byte[] b = new byte[n];
		System.arraycopy(out, 0, b, 0, n);
		return b;
	}

	/**
	 * Build a record from a DataDir laid out as the class comment says.
	 */
	public byte[] fromDataDir(DataDir dir)
	throws MalformedRecordException
	{
		String ldr = "     22            ";
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteArrayOutputStream directory = new ByteArrayOutputStream();
		for (DataDir field = dir.child(); field != null; field = field.next())
		{
			int tag = field.fldid();
			if (tag == 0)
			{
				ldr = (field.getUTFString() + ldr).substring(0, 19);
				continue;
			}
			if (tag < 0 || tag > 999)
			{
				throw new MalformedRecordException("field id " + tag + " is not a MARC tag");
			}
			int start = data.size();
			try
			{
				if (field.form() == 0)
				{
					data.writeBytes(encode(field.getUTFChars(), tag));
				}
				else
				{
					for (DataDir sub = field.child(); sub != null; sub = sub.next())
					{
						if (sub.fldid() != 0)
						{
							data.write(subfieldDelim);
							data.write(fldid(sub.fldid()));
						}
						data.writeBytes(encode(sub.getUTFChars(), tag));
					}
				}
			}
			catch (CharConversionException ex)
			{
				throw new MalformedRecordException("CharConversionException in field " + intToString(tag, 3) + ": " + ex.getMessage());
			}
			data.write(fieldTerm);
			int length = data.size() - start;
			if (length > 9999 || start > 99999)
			{
				throw new MalformedRecordException("field " + intToString(tag, 3) + " is too long for a MARC record");
			}
			ascii(directory, intToString(tag, 3) + intToString(length, 4) + intToString(start, 5));
		}
		directory.write(fieldTerm);
		int base = MarcLeader.SizeOf() + directory.size();
		int reclen = base + data.size() + 1;
		if (reclen > 99999)
		{
			throw new MalformedRecordException("record of " + reclen + " bytes is too long for a MARC record");
		}
		ByteArrayOutputStream rec = new ByteArrayOutputStream(reclen);
		ascii(rec, intToString(reclen, 5) + ldr.substring(0, 7) + intToString(base, 5) + ldr.substring(12, 15) + "4500");
		rec.writeBytes(directory.toByteArray());
		rec.writeBytes(data.toByteArray());
		rec.write(recordTerm);
		++numRecordsMade;
		return rec.toByteArray();
	}

	private static void ascii(ByteArrayOutputStream out, String s)
	{
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	public boolean makesRecords()
	{
		return true;
	}

	public int percentDone()
	{
		return fileLength > 0 ? (int)(numBytesRead * 100 / fileLength) : 0;
	}

	public String toString()
	{
		return handlerName + ": " + numRecordsRead + " records read, " + numRecordsSkipped + " skipped, "
			+ numRecordsConverted + " converted, " + numRecordsMade + " made, from file '" + inputFileName
			+ "' (" + numBytesRead + " bytes, " + numGarbageBytesRead + " of them garbage)";
	}
}
