/*
 * Filename filter that passes only names ending in ".props", whatever the directory.
 */
package ORG.fenrotra.pears.util;

import java.io.File;
import java.io.FilenameFilter;

class PropsFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		// Case-sensitive, so "a.PROPS" is rejected.
		return name.endsWith(".props");
	}
}
