package ORG.fenrotra.RecordHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds small ISO 2709 records for the tests, and runs a command's main in a JVM of its own when
 * the command ends with System.exit.
 */
class MarcFiles
{
	/**
	 * A record whose leader/09 is coding; each field is its tag followed by its data, with the
	 * data's chars taken as bytes (use utf8(...) for UTF-8 text, "\u00e8" for the MARC-8 byte 0xE8).
	 */
	static byte[] record(char coding, String... fields)
	{
		StringBuilder dir = new StringBuilder();
		StringBuilder data = new StringBuilder();
		for (String f : fields)
		{
			String body = f.substring(3) + "\u001e";
			dir.append(f, 0, 3).append(String.format("%04d%05d", body.length(), data.length()));
			data.append(body);
		}
		dir.append('\u001e');
		int base = 24 + dir.length();
		String rec = String.format("%05dnam %c22%05d a 4500", base + data.length() + 1, coding, base) + dir + data + "\u001d";
		return rec.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** text as a string of its UTF-8 bytes, for record(...) */
	static String utf8(String text)
	{
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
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

	/** Run mainClass with args in a new JVM on this classpath; returns its exit code. */
	static int runMain(File dir, Class<?> mainClass, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass.getName());
		for (String a : args)
		{
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "console.txt")).start();
		return p.waitFor();
	}
}
