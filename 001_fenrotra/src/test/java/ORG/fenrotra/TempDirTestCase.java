package ORG.fenrotra;

import java.io.File;

import junit.framework.TestCase;

/** A test case with a temporary directory of its own, made before each test and removed after it. */
public abstract class TempDirTestCase extends TestCase
{
	protected File tmp;

	protected void setUp() throws Exception
	{
		tmp = Helpers.tempDir();
	}

	protected void tearDown()
	{
		Helpers.delete(tmp);
	}
}
