package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.Pointer;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the fields of a record under a given node from the elements reported
 * to it, looking up their ids in the handler's tag table.
 * <ul>
 * <li>An element with text alone becomes a leaf field holding the text.</li>
 * <li>Any other element becomes a constructed field. Its attributes go under a
 * first child with id <tt>AttrFlag</tt>, one field per attribute, and its text
 * between child elements into fields with id <tt>PCData</tt>.</li>
 * <li>An element whose tag is missing from the table is dropped; its content
 * goes to the enclosing element. A tag marked <tt>Remove</tt> drops the
 * element with its content.</li>
 * <li>Text is trimmed, unless the tag is marked <tt>KeepWhiteSpace</tt>, and
 * text that is then empty is dropped.</li>
 * </ul>
 */
class HandleXMLContentHandler extends DefaultHandler {
    private HandleSGML handler;
    /**
     * Open elements: their TagInfo (null for a tag missing from the table), the
     * attribute field waiting to be added and the field made for them (null
     * until it has content other than text).
     */
    private Vector infos = new Vector(), attributes = new Vector(), nodes = new Vector();
    private StringBuffer text = new StringBuffer();
    private int removing = 0;

    HandleXMLContentHandler(DataDir parent, HandleSGML handler) {
        this.handler = handler;
        infos.addElement(null);
        attributes.addElement(null);
        nodes.addElement(parent);
    }

    /**
     * Returns the field of the open element at <tt>level</tt>, adding it and
     * the fields of its enclosing elements first if need be.
     */
    private DataDir node(int level) {
        while (infos.elementAt(level) == null && level > 0) {
            level--;
        }
        DataDir node = (DataDir) nodes.elementAt(level);
        if (node == null) {
            node = node(level - 1).add(((TagInfo) infos.elementAt(level)).tagVal, 2);
            if (attributes.elementAt(level) != null) {
                node.add((DataDir) attributes.elementAt(level));
            }
            nodes.setElementAt(node, level);
        }
        return node;
    }

    /**
     * Takes the text gathered for the innermost open element.
     */
    private String takeText() {
        TagInfo ti = null;
        for (int i = infos.size() - 1; ti == null && i > 0; i--) {
            ti = (TagInfo) infos.elementAt(i);
        }
        String s = text.toString();
        text.setLength(0);
        return (ti != null && ti.keepWhiteSpace) ? s : s.trim();
    }

    /**
     * Adds the text gathered so far to the innermost known element, as a
     * PCData field.
     */
    private void flushText() {
        int level = infos.size() - 1;
        while (infos.elementAt(level) == null && level > 0) {
            level--;
        }
        TagInfo ti = (TagInfo) infos.elementAt(level);
        String s = takeText();
        if (s.length() > 0 && (ti == null || !ti.noPCDataTags)) {
            node(level).addUTF(handler.PCData, 2, s);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        if (removing > 0) {
            removing++;
            return;
        }
        flushText();
        TagInfo ti = handler.getTagInfo(qName.length() > 0 ? qName : localName, null);
        DataDir attrs = null;
        for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.getQName(i).length() > 0 ? atts.getQName(i) : atts.getLocalName(i);
            TagInfo ati = handler.getTagInfo(name, null);
            if (ati != null && !ati.fRemove) {
                if (attrs == null) {
                    attrs = new DataDir(handler.AttrFlag, 2);
                }
                attrs.addUTF(ati.tagVal, 2, atts.getValue(i));
            }
        }
        if (ti != null && ti.fRemove) {
            removing = 1;
            return;
        }
        if (ti != null) {
            node(infos.size() - 1);
        }
        infos.addElement(ti);
        attributes.addElement(attrs);
        nodes.addElement(null);
    }

    public void characters(char[] ch, int start, int length) {
        if (removing == 0) {
            text.append(ch, start, length);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        characters(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        if (removing > 0) {
            removing--;
            return;
        }
        int level = infos.size() - 1;
        TagInfo ti = (TagInfo) infos.elementAt(level);
        if (ti != null && nodes.elementAt(level) == null && attributes.elementAt(level) == null) {
            handler.addData(node(level - 1), ti, new Pointer(takeText()));
        } else if (ti != null) {
            node(level);
            flushText();
        }
        infos.removeElementAt(level);
        attributes.removeElementAt(level);
        nodes.removeElementAt(level);
    }
}
