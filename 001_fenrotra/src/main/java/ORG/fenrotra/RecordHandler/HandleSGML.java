package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * Reads tagged (SGML or XML) records. Each record is one element, the record
 * tag, together with everything inside it. Elements become fields whose ids
 * come from a tag table: an element with text only becomes a leaf holding the
 * text, any other element a constructed field. Its attributes go under a field
 * with id <tt>AttrFlag</tt> and its text between child elements under fields
 * with id <tt>PCData</tt>.
 * </p>
 *
 * <p>
 * Configuration file parameters (section <i>HandleSGML</i>, or the section of
 * a subclass):
 * </p>
 *
 * <dl>
 * <dt>Tag1, Tag2, ...</dt>
 * <dd>The tag table, one tag per key, numbered from 1 without gaps:
 * <i>name,tagPath[,option...]</i>. The tag path is one field id or several
 * joined with <b>/</b>, e.g. <tt>title,245</tt> or <tt>isbn,20/1</tt>. The
 * options are <tt>Remove</tt> (drop the element and its content),
 * <tt>ContainsSGML</tt> (keep the element's content as text, markup
 * included), <tt>RecordTag</tt> (the element that makes a record),
 * <tt>ContentTag</tt>, <tt>AttributeTag</tt>, <tt>NewTag</tt>,
 * <tt>KeepWhiteSpace</tt> (do not trim the element's text),
 * <tt>NoPCDataTags</tt> (drop text found between its child elements), a data
 * type (<tt>STRING</tt>, <tt>INTEGER</tt>, <tt>BOOLEAN</tt>, <tt>IntUnit</tt>,
 * <tt>HumanString</tt>) and <tt>Unit=</tt><i>unit</i>.</dd>
 *
 * <dt>addNewTags</dt>
 * <dd>Give tags missing from the table the next free id instead of dropping
 * them. The default is true when the section has no tag table.</dd>
 *
 * <dt>AttrFlag, PCData</dt>
 * <dd>The field ids of the attribute and text fields (99998 and 99999).</dd>
 * </dl>
 *
 * <p>
 * Without a tag marked <tt>RecordTag</tt>, the first element of the input
 * makes the record and anything before it (an XML declaration, a document
 * type) is kept with it. So a file of several XML documents gives one record
 * per document.
 * </p>
 */
public class HandleSGML extends RecordHandler {
    /**
     * Tags missing from the table get the next free id. Until an ini file says
     * otherwise every tag is new.
     */
    protected boolean addNewTags = true;
    /**
     * readIniFile loads the tag table only while this is set. Handlers that
     * build their table while opening the input clear it there, so reading the
     * ini file again for a second input file keeps the table they built.
     */
    protected boolean shouldLoadTags = true;
    protected int AttrFlag = 99998;
    protected int PCData = 99999;
    protected DataDirTree root;
    protected char[] charBuffer;
    /**
     * tag name to <tt>TagInfo</tt>
     */
    protected Hashtable tags = new Hashtable();
    /**
     * tag names in the order they were defined
     */
    protected Vector orderedTags = new Vector();
    private int nextTagVal = 1;
    private byte[] recBuffer = new byte[4096];
    private int recLen;
    private int pushedBack = -1;

    /**
     * Returns the entry of the tag table for <tt>tag</tt>. When
     * <tt>addNewTags</tt> is set, a missing tag is added with the next free id.
     *
     * @param tag
     *            The tag name, matched in any case.
     * @param attributes
     *            The element's attributes. The table is keyed on the name
     *            alone, so they do not change the answer.
     * @return The entry, or <tt>null</tt> for a tag missing from the table.
     */
    public TagInfo getTagInfo(String tag, DataDir attributes) {
        TagInfo ti = (TagInfo) tags.get(tag);

        for (int i = 0; ti == null && i < orderedTags.size(); i++) {
            if (tag.equalsIgnoreCase((String) orderedTags.elementAt(i))) {
                ti = (TagInfo) tags.get(orderedTags.elementAt(i));
            }
        }
        if (ti == null && addNewTags) {
            ti = new TagInfo(tag, nextTagVal);
            addTag(ti);
        }
        return ti;
    }

    private void addTag(TagInfo ti) {
        tags.put(ti.tag, ti);
        orderedTags.addElement(ti.tag);
        if (ti.tagVal >= nextTagVal) {
            nextTagVal = ti.tagVal + 1;
        }
    }

    /**
     * Adds <tt>data</tt> under <tt>parent</tt> as a text field with the id of
     * <tt>ti</tt>. A tag path such as <tt>20/1</tt> adds the text as field 1
     * of a field 20, which is shared by the parent's data for the same path.
     * Nothing is added for a missing tag or one marked <tt>Remove</tt>.
     */
    public void addData(DataDir parent, TagInfo ti, Pointer data) {
        if (ti == null || ti.fRemove) {
            return;
        }
        if (ti.tagPath != null) {
            for (int i = 0; i < ti.tagPath.size() - 1; i++) {
                int id = ((Integer) ti.tagPath.elementAt(i)).intValue();
                DataDir node = null;

                for (DataDir c = parent.child(); c != null; c = c.next()) {
                    if (c.fldid() == id && c.child() != null) {
                        node = c;
                    }
                }
                parent = (node == null) ? root.add(parent, id, 2) : node;
            }
            root.addUTF(parent, ((Integer) ti.tagPath.lastElement()).intValue(), 2,
                    data.chars, data.offset, data.length);
        } else {
            root.addUTF(parent, ti.tagVal, 2, data.chars, data.offset, data.length);
        }
    }

    /**
     * Escapes the characters that XML and SGML text and attribute values
     * cannot hold as they are.
     */
    public static String encode(String s) {
        StringBuffer sb = null;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String rep = (c == '&') ? "&amp;" : (c == '<') ? "&lt;"
                    : (c == '>') ? "&gt;" : (c == '"') ? "&quot;" : null;

            if (rep != null && sb == null) {
                sb = new StringBuffer(s.length() + 16).append(s, 0, i);
            }
            if (sb != null) {
                if (rep != null) {
                    sb.append(rep);
                } else {
                    sb.append(c);
                }
            }
        }
        return sb == null ? s : sb.toString();
    }

    private static String decode(String s) {
        int amp = s.indexOf('&');

        if (amp < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length()).append(s, 0, amp);
        for (int i = amp; i < s.length(); i++) {
            int semi = s.indexOf(';', i);
            String ent = (s.charAt(i) == '&' && semi > i) ? s.substring(i + 1, semi) : "";
            int c = -1;

            if (ent.equals("lt")) {
                c = '<';
            } else if (ent.equals("gt")) {
                c = '>';
            } else if (ent.equals("amp")) {
                c = '&';
            } else if (ent.equals("quot")) {
                c = '"';
            } else if (ent.equals("apos")) {
                c = '\'';
            } else if (ent.startsWith("#")) {
                try {
                    c = ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16)
                            : Integer.parseInt(ent.substring(1));
                } catch (NumberFormatException nfe) {
                }
            }
            if (c < 0) {
                sb.append(s.charAt(i));
            } else {
                sb.appendCodePoint(c);
                i = semi;
            }
        }
        return sb.toString();
    }

    /**
     * Prepares to read records from <tt>in</tt>.
     */
    public void Input(InputStream in) throws IOException, UnsupportedEncodingException {
        super.Input(in);
        pushedBack = -1;
    }

    private int read() throws IOException {
        int c = pushedBack;

        if (c >= 0) {
            pushedBack = -1;
        } else if ((c = input.read()) < 0) {
            return c;
        }
        ++numBytesRead;
        if (recLen == recBuffer.length) {
            byte[] b = new byte[recLen * 2];
            System.arraycopy(recBuffer, 0, b, 0, recLen);
            recBuffer = b;
        }
        recBuffer[recLen++] = (byte) c;
        return c;
    }

    /**
     * Gives back the byte last read (if not the end of the input) for the next read.
     */
    private void unread(int c) {
        if (c >= 0) {
            pushedBack = c;
            --recLen;
            --numBytesRead;
        }
    }

    /**
     * Reads a tag name, leaving the byte after it for the next read.
     */
    private String readName() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;

        while ((c = read()) >= 0 && c != '>' && c != '/' && !Character.isWhitespace((char) c)) {
            sb.append((char) c);
        }
        unread(c);
        return sb.toString();
    }

    /**
     * Reads to the end of a tag. Returns <tt>true</tt> for an empty element
     * tag (one ending in <tt>/&gt;</tt>).
     */
    private boolean skipTag() throws IOException {
        int c, last = 0, quote = 0;

        while ((c = read()) >= 0) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return last == '/';
            }
            last = c;
        }
        return false;
    }

    /**
     * Reads to the end of <tt>end</tt>; used for comments and CDATA sections.
     */
    private void skipPast(String end) throws IOException {
        int matched = 0, c;

        while (matched < end.length() && (c = read()) >= 0) {
            if (c == end.charAt(matched)) {
                matched++;
            } else {
                matched = (c == end.charAt(0)) ? 1 : 0;
            }
        }
    }

    /**
     * After a '&lt;' has been read, reads the markup that starts there.
     *
     * @return the name of a start tag (prefixed with '/' for an end tag), or
     *         <tt>null</tt> for a comment, declaration or processing
     *         instruction, which is skipped.
     */
    private String readMarkup() throws IOException {
        int c = read();

        if (c == '!') {
            int d = read();
            if (d == '-') {
                skipPast("-->");
            } else if (d == '[') {
                skipPast("]]>");
            } else {
                skipTag();
            }
            return null;
        } else if (c == '?') {
            skipPast("?>");
            return null;
        } else if (c == '/') {
            return "/" + readName();
        }
        unread(c);
        return readName();
    }

    private String recordTagName() {
        for (int i = 0; i < orderedTags.size(); i++) {
            TagInfo ti = (TagInfo) tags.get(orderedTags.elementAt(i));
            if (ti.fRecordTag) {
                return ti.tag;
            }
        }
        return null;
    }

    /**
     * Reads the next record: from the start tag of the record tag to its
     * matching end tag.
     *
     * @return The record, or <tt>null</tt> at the end of the input.
     */
    public byte[] loadRecord() throws IOException, MalformedRecordException {
        if (input == null) {
            return null;
        }
        String recordTag = recordTagName();

        while (true) {
            String name = null;
            int c, start = -1;

            recLen = 0;
            // find the record's start tag; markup before it is kept unless there is a record tag
            while (name == null) {
                c = read();
                if (c < 0) {
                    return null;
                } else if (c == '<') {
                    if (start < 0) {
                        start = recLen - 1;
                    }
                    name = readMarkup();
                    if (name != null && (name.startsWith("/")
                            || (recordTag != null && !name.equalsIgnoreCase(recordTag)))) {
                        name = null;
                    }
                    if (name == null && recordTag != null) {
                        recLen = 0;
                        start = -1;
                    }
                }
            }
            // read to the matching end tag
            int depth = skipTag() ? 0 : 1;
            while (depth > 0) {
                c = read();
                if (c < 0) {
                    throw new MalformedRecordException("end of input inside <" + name + ">");
                } else if (c == '<') {
                    String tag = readMarkup();
                    if (tag == null) {
                        continue;
                    } else if (tag.startsWith("/")) {
                        skipTag();
                        if (tag.substring(1).equalsIgnoreCase(name)) {
                            --depth;
                        }
                    } else if (!skipTag() && tag.equalsIgnoreCase(name)) {
                        ++depth;
                    }
                }
            }
            byte[] rec = new byte[recLen - start];
            System.arraycopy(recBuffer, start, rec, 0, rec.length);
            ++numRecordsRead;

            if (recordFilter == null
                    || recordFilter.isKeeper(isDataDirFilter ? (Object) toDataDir(rec) : rec)) {
                return rec;
            }
            ++numRecordsSkipped;
        }
    }

    /**
     * Decodes a record with the byte converter in use, or else the platform's
     * default charset.
     */
    protected String toText(byte[] rec) throws CharConversionException {
        if (lbc != null) {
            return new String(lbc.convertAll(rec));
        } else if (btcc == null) {
            return new String(rec);
        }
        if (charBuffer == null || charBuffer.length < rec.length * 3) {
            charBuffer = new char[rec.length * 3];
        }
        return new String(charBuffer, 0,
                btcc.convert(rec, 0, rec.length, charBuffer, 0, charBuffer.length));
    }

    /**
     * Parses a record. SGML is accepted: end tags may be left out, an end tag
     * closes the elements left open inside it, names are matched without
     * regard to case and attribute values need no quotes. Unknown tags are
     * dropped; their text stays with the enclosing element.
     *
     * @return A tree whose root (id <tt>rootNodeFldid</tt>) holds the record.
     */
    public DataDir toDataDir(byte[] rec) throws CharConversionException, MalformedRecordException {
        String s = toText(rec);
        int n = s.length();
        root = DataDirTree.getTree();
        HandleXMLContentHandler h = new HandleXMLContentHandler(root.reset(rootNodeFldid, 1), this);
        Vector open = new Vector(); // FieldContents of the open elements

        try {
            for (int i = 0; i < n; ) {
                int lt = s.indexOf('<', i);
                if (lt < 0) {
                    lt = n;
                }
                text(h, decode(s.substring(i, lt)));
                if (lt == n) {
                    break;
                }
                i = parseTag(s, lt, h, open);
            }
        } catch (Halt halt) {
            // the record ends inside markup: what was read so far stays
        }
        for (int i = open.size(); i > 0; i--) {
            h.endElement("", "", "");
        }
        ++numRecordsConverted;
        return root;
    }

    private static void text(HandleXMLContentHandler h, String text) {
        h.characters(text.toCharArray(), 0, text.length());
    }

    private static int indexOf(String s, String what, int from) throws Halt {
        int i = s.indexOf(what, from);
        if (i < 0) {
            throw new Halt();
        }
        return i;
    }

    /**
     * Parses the markup at <tt>lt</tt> and reports it to <tt>h</tt>.
     *
     * @return the offset after the markup
     */
    private int parseTag(String s, int lt, HandleXMLContentHandler h, Vector open) throws Halt {
        if (s.startsWith("<!--", lt)) {
            return indexOf(s, "-->", lt) + 3;
        } else if (s.startsWith("<![CDATA[", lt)) {
            int end = indexOf(s, "]]>", lt);
            text(h, s.substring(lt + 9, end));
            return end + 3;
        }
        int gt = s.startsWith("<?", lt) ? indexOf(s, ">", lt) : tagEnd(s, lt);
        if (s.startsWith("<!", lt) || s.startsWith("<?", lt)) {
            return gt + 1;
        }
        boolean isEnd = s.charAt(lt + 1) == '/';
        boolean isEmpty = s.charAt(gt - 1) == '/';
        StringTokenizer st = new StringTokenizer(
                s.substring(lt + (isEnd ? 2 : 1), isEmpty ? gt - 1 : gt), " \t\r\n=", true);
        String name = st.hasMoreTokens() ? st.nextToken() : "";

        if (isEnd) {
            for (int k = open.size() - 1; k >= 0; k--) {
                if (((FieldContents) open.elementAt(k)).tag.tag.equalsIgnoreCase(name)) {
                    while (open.size() > k) {
                        open.removeElementAt(open.size() - 1);
                        h.endElement("", "", "");
                    }
                    break;
                }
            }
            return gt + 1;
        }
        h.startElement("", "", name, parseAttributes(st));
        if (isEmpty) {
            h.endElement("", "", "");
            return gt + 1;
        }
        TagInfo ti = getTagInfo(name, null);
        if (ti != null && ti.fContainsSGML) {
            int end = indexOf(s.toLowerCase(), "</" + name.toLowerCase(), gt);
            text(h, s.substring(gt + 1, end));
            h.endElement("", "", "");
            return indexOf(s, ">", end) + 1;
        }
        // names missing from the table get a TagInfo of their own, so that end tags can match them
        open.addElement(new FieldContents(ti != null ? ti : new TagInfo(name, 0), null, gt + 1, -1, null));
        return gt + 1;
    }

    /**
     * Returns the offset of the '&gt;' that ends the tag at <tt>lt</tt>,
     * skipping quoted attribute values.
     */
    private static int tagEnd(String s, int lt) throws Halt {
        char quote = 0;

        for (int i = lt; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i;
            }
        }
        throw new Halt();
    }

    private static AttributesImpl parseAttributes(StringTokenizer st) {
        AttributesImpl atts = new AttributesImpl();
        String name = null, tok;

        while (st.hasMoreTokens()) {
            tok = st.nextToken();
            if (tok.equals("=") && name != null && st.hasMoreTokens()) {
                tok = st.nextToken();
                while (Character.isWhitespace(tok.charAt(0)) && st.hasMoreTokens()) {
                    tok = st.nextToken();
                }
                char q = tok.charAt(0);
                if (q == '"' || q == '\'') {
                    while ((tok.length() < 2 || tok.charAt(tok.length() - 1) != q)
                            && st.hasMoreTokens()) {
                        tok += st.nextToken();
                    }
                    tok = tok.substring(1, Math.max(1, tok.length() - 1));
                }
                atts.addAttribute("", name, name, "CDATA", decode(tok));
                name = null;
            } else if (!Character.isWhitespace(tok.charAt(0))) {
                name = tok;
            }
        }
        return atts;
    }

    /**
     * Writes a tree as XML text: a field with a known tag as an element named
     * after it, a constructed field without one through its children alone.
     * The text is written in UTF-8, or with the local char converter.
     */
    public byte[] fromDataDir(DataDir dir) throws MalformedRecordException {
        if (dir == null) {
            return null;
        }
        Hashtable names = new Hashtable();
        for (int i = 0; i < orderedTags.size(); i++) {
            TagInfo ti = (TagInfo) tags.get(orderedTags.elementAt(i));
            names.put(new Integer(ti.tagVal), ti.tag);
        }
        StringBuffer sb = new StringBuffer();
        write(sb, dir, names);
        sb.append('\n');
        ++numRecordsMade;
        if (lcc != null) {
            return lcc.convertAll(sb.toString().toCharArray());
        }
        try {
            return sb.toString().getBytes("UTF8");
        } catch (UnsupportedEncodingException uee) {
            throw new MalformedRecordException(uee.getMessage());
        }
    }

    private void write(StringBuffer sb, DataDir dir, Hashtable names) {
        String name = (String) names.get(new Integer(dir.fldid()));

        if (dir.fldid() == PCData) {
            sb.append(encode(dir.getUTFString()));
            return;
        } else if (name == null && dir.child() != null) {
            for (DataDir c = dir.child(); c != null; c = c.next()) {
                write(sb, c, names);
            }
            return;
        } else if (name == null) {
            name = "tag" + dir.fldid();
        }
        sb.append('<').append(name);
        DataDir c = dir.child();
        if (c != null && c.fldid() == AttrFlag) {
            for (DataDir a = c.child(); a != null; a = a.next()) {
                String an = (String) names.get(new Integer(a.fldid()));
                sb.append(' ').append(an != null ? an : "tag" + a.fldid()).append("=\"")
                        .append(encode(a.getUTFString())).append('"');
            }
            c = c.next();
        }
        sb.append('>');
        if (dir.form() == 0) {
            TagInfo ti = (TagInfo) tags.get(name);
            sb.append(ti != null && ti.fContainsSGML ? dir.getUTFString() : encode(dir.getUTFString()));
        }
        for (; c != null; c = c.next()) {
            write(sb, c, names);
        }
        sb.append("</").append(name).append('>');
    }

    public boolean makesRecords() {
        return true;
    }

    protected void readIniFile(IniFile ini) throws IllegalParameterException, IOException,
            MissingParameterException {
        readIniFile(ini, "HandleSGML");
    }

    /**
     * Reads the settings and, while <tt>shouldLoadTags</tt> is set, the tag
     * table from <tt>section</tt>.
     */
    protected void readIniFile(IniFile ini, String section) throws IllegalParameterException,
            IOException, MissingParameterException {
        super.readIniFile(ini, section);
        AttrFlag = ini.getIntValue(section, "AttrFlag", AttrFlag);
        PCData = ini.getIntValue(section, "PCData", PCData);
        if (shouldLoadTags) {
            String entry;
            for (int i = 1; (entry = ini.getValue(section, "Tag" + i)) != null; i++) {
                addTag(parseTag(section + ": Tag" + i, entry));
            }
        }
        addNewTags = ini.getBooleanValue(section, "addNewTags", ini.getValue(section, "Tag1") == null);
    }

    private static TagInfo parseTag(String key, String entry) throws IllegalParameterException {
        StringTokenizer st = new StringTokenizer(entry, ",");
        TagInfo ti;

        try {
            ti = new TagInfo(st.nextToken().trim(), st.nextToken().trim());
        } catch (RuntimeException e) {
            throw new IllegalParameterException(key + "=" + entry + ": name,tagPath expected");
        }
        while (st.hasMoreTokens()) {
            String opt = st.nextToken().trim();
            if (opt.equalsIgnoreCase("Remove")) {
                ti.fRemove = true;
            } else if (opt.equalsIgnoreCase("ContainsSGML")) {
                ti.fContainsSGML = true;
            } else if (opt.equalsIgnoreCase("RecordTag")) {
                ti.fRecordTag = true;
            } else if (opt.equalsIgnoreCase("ContentTag")) {
                ti.fContentTag = true;
            } else if (opt.equalsIgnoreCase("AttributeTag")) {
                ti.fAttributeTag = true;
            } else if (opt.equalsIgnoreCase("NewTag")) {
                ti.fNewTag = true;
            } else if (opt.equalsIgnoreCase("KeepWhiteSpace")) {
                ti.keepWhiteSpace = true;
            } else if (opt.equalsIgnoreCase("NoPCDataTags")) {
                ti.noPCDataTags = true;
            } else if (opt.regionMatches(true, 0, "Unit=", 0, 5)) {
                ti.dataUnit = opt.substring(5);
            } else {
                int t = TagInfo.DataTypeStr.length - 1;
                while (t >= 0 && !TagInfo.DataTypeStr[t].equalsIgnoreCase(opt)) {
                    t--;
                }
                ti.dataType = t;
            }
        }
        return ti;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(numRecordsRead).append(" tagged records read with a total of ")
                .append(numBytesRead).append(" bytes of data");
        if (inputFileName != null) {
            sb.append(" from file '").append(inputFileName).append("'");
        }
        return sb.append(", ").append(numRecordsConverted).append(" converted").toString();
    }
}
