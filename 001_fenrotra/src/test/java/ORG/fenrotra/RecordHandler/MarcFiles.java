package ORG.fenrotra.RecordHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the sample MARC files for the tests.
 */
class MarcFiles
{
	/**
	 * The records of a sample file under src/test/resources/marc: sample.mrc holds two MARC-8
	 * records (001 ocm00012345 with 245 $a "G\u00e8ottingen /" $c "by A. & B. Author."; 001 ocm00067890 with
	 * a 245 and a 650), sample-utf8.mrc a UTF-8 record (001 ocm00011111, 245 $a "G\u00f6ttingen.", and an
	 * 880 in Cyrillic) followed by the second MARC-8 record.
	 */
	static File sample(String name) throws Exception
	{
		return new File(MarcFiles.class.getResource("/marc/" + name).toURI());
	}

	static List<byte[]> records(String name) throws Exception
	{
		byte[] all = Files.readAllBytes(sample(name).toPath());
		List<byte[]> recs = new ArrayList<byte[]>();
		for (int off = 0; off < all.length; )
		{
			int len = Integer.parseInt(new String(all, off, 5, StandardCharsets.ISO_8859_1));
			recs.add(Arrays.copyOfRange(all, off, off + len));
			off += len;
		}
		return recs;
	}

	static File write(File dir, String name, byte[]... records) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] r : records)
		{
			out.write(r);
		}
		File f = new File(dir, name);
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}
}
