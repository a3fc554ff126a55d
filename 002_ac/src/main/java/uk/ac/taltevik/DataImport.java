/*
 * Contract for an import step that reads a byte stream and returns a list.
 */
package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface DataImport {

	public List importPublications(ByteArrayInputStream staffStream);
	
}
