package uk.ac.handlers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.welrolor.RAEFile;

/**
 * Reads a METS document (bare or inside an OAI-PMH GetRecord reply) and gives one RAEFile per
 * file element: mimetype, checksum and checksum type from its attributes, original URL from the
 * xlink:href of its FLocat.
 */
public class MetsHandler extends DefaultHandler {

    private List files = new ArrayList();
    private RAEFile file;

    public MetsHandler(InputSource source) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.newSAXParser().parse(source, this);
    }

    public List getFiles() {
        return files;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("file")) {
            file = new RAEFile();
            file.setMimetype(attributes.getValue("MIMETYPE"));
            file.setChecksum(attributes.getValue("CHECKSUM"));
            file.setChecksumType(attributes.getValue("CHECKSUMTYPE"));
        } else if (localName.equals("FLocat") && file != null) {
            file.setOriginalUrl(attributes.getValue("http://www.w3.org/1999/xlink", "href"));
            files.add(file);
            file = null;
        }
    }
}
