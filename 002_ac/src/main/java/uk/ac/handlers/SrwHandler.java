/*
 * Builds one MetadataList per record while SAX streams the reply. A depth counter marks the child
 * elements of a record's recordData wrapper: on their start text collection begins, on their end
 * the trimmed text becomes a Metadata value. The record is added to the list when recordData
 * closes. Look-up failures during parsing are kept and rethrown by the constructor once parsing
 * ends.
 */
package uk.ac.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.Repository;

/**
 * Reads an SRW/SRU searchRetrieveResponse whose records carry Dublin Core in XML packing, and
 * gives one MetadataList per record. Each child element of a record's recordData/dc element
 * becomes a Metadata value: its local name is mapped to a metadata type name (creator to
 * contributor.author, date to date.yearPublished, ...) or used as it stands; names of no known
 * metadata type are skipped.
 */
public class SrwHandler extends DefaultHandler {

    /**
     * Element names absent from this map are looked up unchanged, so "title" is searched as
     * "title".
     */
    private static final Map DC_TYPES = new HashMap();
    static {
        DC_TYPES.put("creator", "contributor.author");
        DC_TYPES.put("contributor", "contributor.author");
        DC_TYPES.put("date", "date.yearPublished");
        DC_TYPES.put("description", "description.abstract");
        DC_TYPES.put("language", "language.iso");
        DC_TYPES.put("identifier", "identifier.uri");
    }

    private List list = new ArrayList();
    private MetadataList record;
    /**
     * Number of elements open, counting the one being started or ended.
     */
    private int depth;
    /**
     * Depth of the field elements of the current record: recordData's depth plus two, for the dc
     * wrapper and then the field.
     */
    private int fieldDepth;
    /**
     * Non-null only while inside a field element; characters are collected only then.
     */
    private StringBuffer text;
    /**
     * SAX callbacks here throw no checked exceptions, so a look-up failure is stored and parsing
     * goes on; a later failure replaces an earlier one.
     */
    private Exception error;

    public SrwHandler(InputSource source) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.newSAXParser().parse(source, this);
        // Rethrows after a full parse, so a failed look-up gives no list at all.
        if (error != null) {
            throw error;
        }
    }

    public List getList() {
        return list;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        if (localName.equals("recordData")) {
            record = new MetadataList();
            // For example, recordData at depth 4 puts dc at 5 and title at 6, so fieldDepth is 6.
            fieldDepth = depth + 2;
        } else if (record != null && depth == fieldDepth) {
            text = new StringBuffer();
        }
    }

    public void characters(char[] ch, int start, int length) {
        // A parser may split one text node over several calls, so chunks are appended.
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("recordData") && record != null) {
            list.add(record);
            record = null;
        } else if (text != null && depth == fieldDepth) {
            addValue(localName, text.toString().trim());
            text = null;
        }
        // Decremented last, so the checks above see the same depth the matching startElement had.
        depth--;
    }

    private void addValue(String element, String value) {
        // Fields that are empty or only whitespace after trimming add no value.
        if (value.length() == 0) {
            return;
        }
        String name = DC_TYPES.containsKey(element) ? (String) DC_TYPES.get(element) : element;
        try {
            MetadataType type = Repository.getInstance().getMetadataTypes().findType(name);
            if (type != null) {
                // Names of no known type give null and are skipped; they raise no error.
                record.add(new Metadata(value, type.getId()));
            }
        } catch (Exception e) {
            error = e;
        }
    }
}
