package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import sun.io.ConversionBufferFullException;
import sun.io.MalformedInputException;
import sun.io.UnknownCharacterException;

/**
 * SGML handler variant that parses each record as XML with a SAX reader.
 */
public class HandleXML extends HandleSGML {

  private static boolean debug = false;
  private static String  newLine = System.getProperty("line.separator", "\n");
  private String vendorParserClass = "org.apache.xerces.parsers.SAXParser";
  
 /**
  * Reads the application-specific parameters from the HandleXML
  * section of the ini file.
  *
  * @param inifile the <code>IniFile</code> from which the parameters
  *                are read.
  * @exception IllegalParameterException thrown if a passed-in
  *                                      parameter is unacceptable
  * @exception IOException thrown if there is an I/O error
  * @exception MissingParameterException thrown if message is missing
  */
  protected void readIniFile(IniFile inifile) throws IllegalParameterException, 
            IOException, MissingParameterException {
    readIniFile(inifile, "HandleXML");
  }

  public DataDir toDataDir(byte[] rec) throws CharConversionException,
                                              MalformedRecordException { 
    DataDir dir = root = DataDirTree.getTree();

    //
    // Convert byte array to String
    //
    int len = rec.length*3;
    if (charBuffer == null || len > charBuffer.length) {
      charBuffer = new char[len];
    }
    String record;

    // Decoding prefers the local byte converter, then the sun converter, and falls back to the
    // platform default charset.
    if (lbc != null) {
      int numChars = lbc.convert(rec, 0, rec.length, charBuffer, 0, charBuffer.length);
      record = new String(charBuffer, 0, numChars);
    } else if (btcc != null) {
      int numChars;
      try {
        numChars = btcc.convert(rec, 0, rec.length, charBuffer, 0, charBuffer.length);
      } catch (UnknownCharacterException uce) {
        throw new CharConversionException("sun.io.UnknownCharacterException");
      } catch (ConversionBufferFullException cbfe) {
        throw new CharConversionException("sun.io.ConversionBufferFull");
      } catch (MalformedInputException mie) {
        throw new MalformedRecordException("sun.io.MalformedInputException");
      }
      record = new String(charBuffer, 0, numChars);
    } else {
      record = new String(rec);
    }

    //
    // Create listeners
    //

    try {
      // A new reader is made for each record from the named parser class. If that class cannot be
      // loaded, the SAXException becomes a MalformedRecordException.
      XMLReader reader      = XMLReaderFactory.createXMLReader(vendorParserClass);
      // Do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // The record is parsed from a string in memory, so with these three features off no outside
      // files or URLs are read.
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      ContentHandler cH = new HandleXMLContentHandler(dir, this);
      ErrorHandler   eH = new HandleXMLErrorHandler();

      //
      // Register content and error handlers
      //
      reader.setContentHandler(cH);
      reader.setErrorHandler(eH);

      //
      // Parse
      //
      InputSource in   = new InputSource(new StringReader(record));
      reader.parse(in);
    } catch (SAXException e) {
      e.printStackTrace();
      throw new MalformedRecordException("SAXException caught: " + e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      throw new MalformedRecordException("IOException caught: " + e.getMessage());
    }

    // Counted only after a parse without errors.
    numRecordsConverted++;
    // dir is a placeholder root with tag 0. Its first child, as built by the content handler, is
    // returned.
    return dir.child();
  }

}
