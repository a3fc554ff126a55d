/*
 * Turns an XML export into delimited text for the importers. The file name picks an XSLT
 * stylesheet, which is loaded from the classpath under uk/conf/ and compiled with JAXP. The
 * stylesheet is run over the whole input into a byte buffer, which is returned as an in-memory
 * stream. Unrecognised file names are rejected with an exception before any transform. calcHMS
 * formats a millisecond duration as hours, minutes and seconds.
 */
package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ImportFiles {

	public ImportFiles() {
		super();
	}

	public ByteArrayInputStream getCSVFromXML(String importType,
			InputStream is) throws TransformerException, Exception {
		ByteArrayInputStream bais = null;
		// A null importType throws NullPointerException on this first test; the later tests put
		// the literal first.
		if (importType.equals("rae-users-live.xml")) {
			bais = createCSVFromXML(is, "users.xsl");
		} else if ("rae-orghierarchy-live.xml".equals(importType)) {
			bais = createCSVFromXML(is, "hierarchy.xsl");
		} else if ("rae-uoas-live.xml".equals(importType)) {
			bais = createCSVFromXML(is, "uoas.xsl");
		} else if ("rae-researchgroups-live.xml".equals(importType)) {
			bais = createCSVFromXML(is, "research.xsl");
		} else if ("rae-staff-live.xml".equals(importType)) {
			bais = createCSVFromXML(is, "staff.xsl");
		} else {
			throw new Exception("Could not import as file not recognised");
		}
		return bais;
	}

	public ByteArrayInputStream createCSVFromXML(InputStream is,
			String xslSourceFile) throws TransformerException {
		// Load the xsl file from the classpath
		InputStream xslSource = getClass().getClassLoader()
				.getResourceAsStream("uk/conf/" + xslSourceFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Create transformer factory
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			// Implementations that do not support this attribute throw IllegalArgumentException,
			// which is ignored so the transform still runs.
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (IllegalArgumentException e) {
			// attribute not supported by this transformer implementation
		}

		// Prepare the input and output files
		Source source = new StreamSource(is);
		// If the stylesheet is not on the classpath, xslSource is null and this constructor throws
		// NullPointerException.
		Source stylesource = new StreamSource(new InputStreamReader(xslSource));
		StreamResult result = new StreamResult(baos);
		// Use the xsl file to create a transformer
		Transformer transformer;
		// The stylesheet stream is closed once compiling finishes, whether or not it threw; the
		// compiled transformer is used on its own after that.
		try {
			transformer = factory.newTransformer(stylesource);
		} finally {
			if (xslSource != null) {
				try {
					xslSource.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}

		transformer.transform(source, result);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * @param timeInMillis the duration in milliseconds
	 * @return the duration as hours, minutes and seconds
	 */
	public static String calcHMS(long timeInMillis) {
		System.out.println("ImportTool.calcHMS timeInSeconds " + timeInMillis);
		// Integer division drops fractions: 3723500 ms gives 3723 s, then 1 hour with 123 s left,
		// then 2 minutes and 3 seconds.
		long timeInSeconds = timeInMillis / 1000;
		long hours, minutes, seconds;
		hours = timeInSeconds / 3600;
		timeInSeconds = timeInSeconds - (hours * 3600);
		minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		seconds = timeInSeconds;
		return hours + " hour(s) " + minutes + " minute(s) " + seconds
				+ " second(s)";
	}

}
