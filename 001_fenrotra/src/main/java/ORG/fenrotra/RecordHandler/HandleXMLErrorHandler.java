package ORG.fenrotra.RecordHandler;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Makes every error the parser reports end the parse of the record; warnings
 * are printed.
 */
class HandleXMLErrorHandler implements ErrorHandler {
    public void warning(SAXParseException e) {
        System.out.println("XML warning, line " + e.getLineNumber() + ": " + e.getMessage());
    }

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
