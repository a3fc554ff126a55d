package ORG.fenrotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For the tests: runs a command's main in this JVM, catching what it prints, or in a JVM of its
 * own when the command ends with System.exit; makes and removes temporary directories.
 */
public class Helpers
{
	/** What main of mainClass prints to standard output (as UTF-8), run in this JVM. */
	public static String stdout(Class<?> mainClass, String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			mainClass.getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}

	/** Runs mainClass with args in a new JVM on this classpath, in dir, its console output to dir/console.txt; returns its exit code. */
	public static int runMain(File dir, Class<?> mainClass, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), mainClass.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "console.txt")).start().waitFor();
	}

	/** A new empty directory in the system's temporary folder. */
	public static File tempDir() throws IOException
	{
		return Files.createTempDirectory("test").toFile();
	}

	/** Removes a file, or a directory and all it holds. */
	public static void delete(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}
}
