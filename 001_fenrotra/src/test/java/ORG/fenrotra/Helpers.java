package ORG.fenrotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a command's main for the tests: in this JVM, catching what it prints, or in a JVM of its
 * own when the command ends with System.exit.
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
}
