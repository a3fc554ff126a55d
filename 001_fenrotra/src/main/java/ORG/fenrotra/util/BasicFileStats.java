package ORG.fenrotra.util;

import java.util.Vector;

/**
 * Read and write statistics of an open file. Open files register themselves in
 * fileStatsObjectTable so their statistics can be reported together.
 */
public interface BasicFileStats {
	Vector fileStatsObjectTable = new Vector();

	long getReadCount();

	long getWriteCount();

	long getTotalReadTime();

	long getTotalWriteTime();

	int getBlockSize();

	String getFilename();

	void resetStats();
}
