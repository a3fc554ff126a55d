package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.ber.DataDirTree;
import ORG.fenrotra.pears.util.FastStringTokenizer;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.io.ConversionBufferFullException;
import sun.io.MalformedInputException;
import sun.io.UnknownCharacterException;

/**
 * <p>
 * Provides for the importation and exportation of delimited records.
 * </p>
 * 
 * <p>
 * It will recognize the following configuration file parameters:
 * </p>
 * 
 * <dl>
 * <dt>TrimWhitespace</dt>
 * <dd>Should whitespace be removed from the beginning of a record and from the
 * beginning and end of the column values. Trimmed values also have their
 * escape characters removed.</dd>
 * 
 * <dt>EscapeWithBackslashes</dt>
 * <dd>When converting from a record to a <tt>DataDir</tt>, this option is
 * passed to the tokenizer so that characters preceded by a backslash are
 * escaped. When trimming, the escaping backslashes are removed.</dd>
 * 
 * <dt>EscapeWithQuotes</dt>
 * <dd>When converting from a record to a <tt>DataDir</tt>, this option is
 * passed to the tokenizer so that quoted values are honoured. When trimming,
 * doubled quotes are reduced to a single quote.</dd>
 * 
 * <dt>Quote</dt>
 * <dd>The quote used by the tokenizer.</dd>
 * 
 * <dt>repeatDelimiter</dt>
 * <dd>When converting from a record to a <tt>DataDir</tt>, each field is split
 * on this delimiter and every part is added separately. When converting from a
 * <tt>DataDir</tt> to a record format, multiple occurrences of a field are
 * joined with it.</dd>
 * 
 * <dt>Delimiters</dt>
 * <dd>A series of characters that will signify the separation between fields.
 * Default is <i>\t</i>. The first character is used when writing records.</dd>
 * 
 * <dt>firstRecordHasTags</dt>
 * <dd>The first record specifies the names for the fields for the rest of the
 * records in the file.</dd>
 * 
 * <dt>terminateRecordWithNewLineOnly</dt>
 * <dd>Records written are terminated by a newline character (0x0A) only instead
 * of a carriage return followed by a newline.</dd>
 * 
 * <dt>CollapseTreeOnExport</dt>
 * <dd>When converting from a <tt>DataDir</tt> to a record format, the values
 * of subfields are stored under their top level field and combined with the
 * values of any matching fields. If this option is in effect and no
 * <i>repeatDelimiter </i>is specified, the delimiter <b>;</b> is used for this
 * purpose.</dd>
 * </dl>
 * 
 * <p>
 * Further configuration options are inherited from <tt>HandleSGML</tt>.
 * </p>
 * @see ORG.fenrotra.RecordHandler.HandleSGML
 */
public class HandleDelimited extends HandleSGML {
    private final static boolean debug = false;
    protected byte[] buffer;

    private char singleDelimiter;
    protected FastStringTokenizer subTokenizer = new FastStringTokenizer();
    protected FastStringTokenizer tokenizer = new FastStringTokenizer();
    protected int datalen = -1;
    protected int maxSize = 4096;
    protected int offset = 0;
    protected boolean escapeWithBackslashes;
    protected boolean escapeWithQuotes;
    protected boolean firstRecordHasTags = false;
    protected boolean trim = false;
    protected boolean terminateRecordWithNewLineOnly = false;
    protected boolean fCollapseTreeOnExport = false;
    protected String delimiters;
    protected String repeatDelimiter;
    protected Vector tagInfo = null;
    protected Hashtable record;

    /**
     * Initializes the <tt>HandleDelimited</tt> instance for the provided input
     * stream and sets <tt>addNewTags</tt> to <tt>true</tt>. If the first
     * record holds the field names, it is read here.
     * 
     * @param in
     *            The <tt>InputStream</tt> to read data from.
     *  
     */
    public void Input(InputStream in) throws IOException {
        addNewTags = true;
        shouldLoadTags = false;

        super.Input(in);
        // loadRecord below needs the buffer, so it is allocated before the header is read.
        buffer = new byte[maxSize];

        if (firstRecordHasTags && (input != null)) {
            try {
                // The header is read through loadRecord, so it goes through the same skipping and
                // record filter as data lines and is counted in numRecordsRead.
                byte tags[] = loadRecord();
                if (tags == null) {
                    return;
                }
                // StringTokenizer merges runs of delimiters, so an empty column name yields no
                // entry and later names shift left against the data columns. The bytes are decoded
                // with the platform default charset.
                StringTokenizer st = new StringTokenizer(new String(tags),
                        delimiters);
                TagInfo ti;

                tagInfo = new Vector(255);
                while (st.hasMoreTokens()) {
                    String tag = st.nextToken().trim();

                    if ((ti = getTagInfo(tag, null)) == null) {
                        System.out
                                .println(new StringBuffer().append(
                                        "#1 tag not found! tag=").append(tag)
                                        .toString());
                    }
                    // Null entries are kept so that index i still matches data column i.
                    tagInfo.addElement(ti);
                }
            } catch (MalformedRecordException mre) {
                throw new IOException(mre.getMessage());
            }
        }
    }

    /**
     * Reads a single record from the input stream and returns it. Lines
     * without a delimiter are skipped.
     * 
     * @return The record as a byte array, or <tt>null</tt> at the end of the
     *         input.
     * 
     * @exception java.io.IOException
     *                On read error.
     */
    public byte[] loadRecord() throws IOException, MalformedRecordException {
        boolean done = false;
        boolean eof = false;
        boolean foundDelimiter;
        byte[] record = null;
        int i;
        int len;
        char c = 0;

        // Counts the terminator of the record read before, so that the count stands at the end of
        // the record returned (RecordHandler -fo takes the offset from it).
        if (datalen >= 0) {
            ++numBytesRead; // count the carriage return/newline
        }

        // offset points one past the terminator of the last record returned, so once it exceeds
        // datalen nothing buffered is left and the buffer is refilled from index 0. The initial
        // values (offset 0, datalen -1) force this read on the first call.
        if (offset > datalen) {
            datalen = input.read(buffer, 0, maxSize);
            if (datalen == -1) {
                return null;
            }
        }

        //
        // Move the unread data to the start of the buffer
        //
        else if (datalen > 0) {
            // Otherwise the unread tail is moved to the front so every scan starts at index 0;
            // e.g. datalen 100 and offset 40 leave 60 bytes at 0..59.
            datalen -= offset;
            System.arraycopy(buffer, offset, buffer, 0, datalen);
        }
        offset = 0;

        while (!done && !eof) {
            foundDelimiter = false;

            i = offset;
            scan: {
                while (!done) {
                    if (i >= datalen) {
                        // The buffer grows only when full, 4096 bytes at a time, and the larger
                        // size is kept for later reads; e.g. a 5000-byte line grows it from 4096
                        // to 8192.
                        if (datalen == maxSize) {
                            maxSize += 4096;

                            byte[] newBuffer = new byte[maxSize];

                            System.arraycopy(buffer, 0, newBuffer, 0, datalen);
                            buffer = newBuffer;
                        }

                        // i equals datalen here, so the read appends after the buffered bytes.
                        len = input.read(buffer, i, maxSize - datalen);
                        if (len == -1) {
                            eof = true;
                            // End of input with nothing scanned means there are no more records.
                            if (i == offset) {
                                return null;
                            } else {
                                break scan;
                            }
                        } else {
                            datalen += len;
                        }
                    }

                    // Convert this character to a 16 bit UNICODE character
                    c = (char) buffer[i];
                    // Leading spaces are dropped by moving offset past them, so they are not part
                    // of the record, but they still count toward numBytesRead.
                    if (i == offset
                            && Character.isSpaceChar(c)
                            && trim) {
                        offset++;
                        numBytesRead++;
                        i++;
                        continue;
                    } else if (c == '\r' || c == '\n') {
                        break;
                    }

                    // A single delimiter anywhere in the line makes it a candidate record.
                    if (!foundDelimiter && delimiters.indexOf(c) >= 0) {
                        foundDelimiter = true;
                    }
                    i++;
                }
            }

            if (i == 0) {
                ++numBytesRead;
                offset = i + 1;
                continue;
            }

            // Lines with no delimiter, blank lines and the second byte of a CR-LF included, are
            // stepped over without being counted as records or filtered; their bytes are counted.
            if (!foundDelimiter) {
                numBytesRead += i + 1 - offset;
                offset = i + 1;
                continue;
            }

            // The copy excludes the terminator, and offset moves past it.
            record = new byte[i - offset];
            System.arraycopy(buffer, offset, record, 0, i - offset);
            numBytesRead += i - offset;
            offset = i + 1;

            // Rejected records are counted and scanning resumes with the next line.
            if (recordFilter != null) {
                if (recordFilter.isKeeper(record)) {
                    done = true;
                } else {
                    ++numRecordsSkipped;
                    ++numBytesRead; // its carriage return/newline
                }
            } else {
                done = true;
            }
        } // while not done and we think we have a possible record.

        if (!done) {
            return null;
        }

        ++numRecordsRead;
        return record;
    } // public byte[] loadRecord() throws IOException, MalformedRecordException

    /**
     * Reads the configuration parameters from the <i>HandleDelimited</i>
     * section of an <it>.ini </it>file. See the <a 
     * href="#_details">class details </a>for a discussion of the supported
     * configuration parameters.
     * 
     * @param ini
     *            An <tt>IniFile</tt> instance containing configuration data.
     * 
     * @exception java.io.IOException
     *                Cannot read the configuration file.
     * @exception ORG.fenrotra.util.IllegalParameterException
     *                If a configuration parameter is invalid.
     * @exception ORG.fenrotra.pears.util.MissingParameterException
     *                If a required configuration parameter is missing.
     *  
     */
    protected void readIniFile(IniFile ini) throws IllegalParameterException,
            IOException, MissingParameterException {
        AttrFlag = 99998;
        PCData = 99999;

        //
        // The two values above are set before the section is read
        //
        readIniFile(ini, "HandleDelimited");
    }

    /**
     * <p>
     * Reads the configuration parameters from an <it>.ini </it>file using the
     * provided section header. See the <a 
     * href="#_details">class details </a>for
     * a discussion of the supported configuration parameters.
     * </p>
     * 
     * @param ini
     *            An <tt>IniFile</tt> instance containing configuration data.
     * @param section
     *            The section of the <i>.ini </i>file to use as the section
     *            header.
     * 
     * @exception java.io.IOException
     *                Cannot read the configuration file.
     * @exception IllegalParameterException
     *                If a configuration parameter is invalid.
     * @exception MissingParameterException
     *                If a required configuration parameter is missing.
     */
    protected void readIniFile(IniFile ini, String section)
            throws IllegalParameterException, IOException,
            MissingParameterException {
        super.readIniFile(ini, section);

        tokenizer.setSkipDelimiters(false);

        trim = ini.getBooleanValue(section, "TrimWhitespace", false);
        escapeWithBackslashes = ini.getBooleanValue(section,
                "EscapeWithBackslashes",
                false);
        tokenizer.setEscapeWithBackslashes(escapeWithBackslashes);
        escapeWithQuotes = ini.getBooleanValue(section,
                "EscapeWithQuotes",
                false);
        tokenizer.setEscapeWithQuotes(escapeWithQuotes);

        String quote = ini.getValue(section, "Quote", null);

        if (quote != null) {
            tokenizer.setQuote(quote);
        }

        delimiters = ini.getValue(section, "Delimiters", "\t");
        // The first delimiter char separates columns on export; an empty Delimiters value makes
        // charAt throw StringIndexOutOfBoundsException.
        singleDelimiter = delimiters.charAt(0);
        repeatDelimiter = ini.getValue(section, "repeatDelimiter", null);
        firstRecordHasTags = ini.getBooleanValue(section,
                "firstRecordHasTags",
                false);

        if (firstRecordHasTags) {
            addNewTags = true;
            shouldLoadTags = false;
            // Compensates for the header line, which loadRecord counts as a read record when Input
            // consumes it.
            --numRecordsRead;
        }

        terminateRecordWithNewLineOnly = ini.getBooleanValue(section,
                "terminateRecordWithNewLineOnly",
                false);

        // fCollapseTreeOnExport
        fCollapseTreeOnExport = ini.getBooleanValue(section,
                "CollapseTreeOnExport",
                false);
        // Collapsing joins several values under one key, so ";" is used only when no
        // repeatDelimiter is configured.
        if (fCollapseTreeOnExport && (repeatDelimiter == null)) {
            repeatDelimiter = ";";
        }
    } // protected void readIniFile(IniFile ini, String section)

    /**
     * <p>
     * Converts its parameter to a <tt>DataDir</tt> instance.
     * </p>
     * 
     * <p>
     * Each delimited field is added below the root node using the tag info
     * for its column. If a repeat delimiter is set, each part of a field is
     * added separately.
     * </p>
     * 
     * @param rec
     *            The record.
     * 
     * @return The root of the <tt>DataDir</tt> tree.
     * 
     * @exception java.io.CharConversionException
     *                Conversion error.
     * @exception MalformedRecordException
     *                The record is corrupted.
     */
    public DataDir toDataDir(byte[] rec)
            throws CharConversionException, MalformedRecordException {
        int len;
        int numChars;

        // Three chars are allowed per input byte, e.g. a 200-byte record gets 600 chars. The
        // buffer is reused across calls and only replaced when too small.
        len = rec.length * 3;
        root = DataDirTree.getTree();

        DataDir dir = root.reset(rootNodeFldid, 1);

        if (charBuffer == null || len > charBuffer.length) {
            charBuffer = new char[len];
        }

        // lbc takes precedence over btcc; with neither, the platform default charset is used.
        if (lbc != null) {
            numChars = lbc.convert(rec,
                    0,
                    rec.length,
                    charBuffer,
                    0,
                    charBuffer.length);
        } else if (btcc != null) {
            try {
                numChars = btcc.convert(rec,
                        0,
                        rec.length,
                        charBuffer,
                        0,
                        charBuffer.length);
            } catch (UnknownCharacterException uce) {
                throw new CharConversionException("sun.io."
                        + "UnknownCharacterException");
            } catch (ConversionBufferFullException cbfe) {
                throw new CharConversionException("sun.io."
                        + "ConversionBufferFull");
            } catch (MalformedInputException mie) {
                // Undecodable bytes are reported as a bad record, not as a conversion error.
                throw new MalformedRecordException("sun.io." + "MalformedInput"
                        + "Exception");
            }
        } else {
            String str = new String(rec);

            numChars = str.length();
            str.getChars(0, numChars, charBuffer, 0);
        }

        tokenizer.reset(charBuffer, 0, numChars, delimiters);

        //
        // Without tag info, name the fields "field0", "field1", ...
        //
        if (tagInfo == null) {
            int i = 0;
            TagInfo tti;

            // The first record converted without a header fixes the field0, field1, ... names for
            // the records that follow.
            tagInfo = new Vector(255);
            while (tokenizer.hasMoreTokens()) {
                tokenizer.nextToken();

                String tag = "field" + i;

                if ((tti = getTagInfo(tag, null)) == null) {
                    System.out
                            .println(new StringBuffer().append(
                                    "#2 tag not found! tag=").append(tag)
                                    .toString());
                }
                tagInfo.addElement(tti);
                i++;
            }

            // Counting consumed the tokens, so the tokenizer is rewound before the real pass.
            tokenizer.reset(charBuffer, 0, numChars, delimiters);
        }

        int i = 0;
        TagInfo ti;

        while (tokenizer.hasMoreTokens()) {
            Pointer field = tokenizer.nextToken();

            try {
                ti = (TagInfo) tagInfo.elementAt(i);

                if (ti == null) {
                    System.out
                            .println(new StringBuffer().append(
                                    "failed to find tag at offset ").append(i)
                                    .toString());
                }
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // Vector.elementAt throws past the end, so a record with more columns than known
                // gets a fieldN entry. Because i grows by one per column, the appended entry lands
                // at index i.
                String tag = "field" + i;

                if ((ti = getTagInfo(tag, null)) == null) {
                    System.out
                            .println(new StringBuffer().append(
                                    "#3 tag not found! tag=").append(tag)
                                    .toString());
                }
                tagInfo.addElement(ti);
            }

            // The whole field is trimmed before splitting, and each part is trimmed again below.
            if (trim) {
                trim(field);
            }

            // An empty field adds no data but still advances the column index.
            if (field.length > 0) {
                if (repeatDelimiter != null) {
                    subTokenizer.reset(field.chars,
                            field.offset,
                            field.length,
                            repeatDelimiter);

                    while (subTokenizer.hasMoreTokens()) {
                        Pointer subField = subTokenizer.nextToken();

                        if (trim) {
                            trim(subField);
                        }
                        addData(dir, ti, subField);
                    }
                } else {
                    addData(dir, ti, field);
                }
            }
            ++i;
        } // above while loop

        ++numRecordsConverted;
        return root;
    } // public DataDir toDataDir(byte[] rec)

    /**
     * Removes escape characters and trims whitespace from a given field.
     * 
     * @param field
     *            The field to strip whitespace from.
     *  
     */
    private void trim(Pointer field) {
        int end = field.offset + field.length;
        int i;

        // Quote unescaping takes precedence, so only one kind of unescaping is applied to a field.
        if (escapeWithQuotes) {
            for (i = field.offset; i < end; i++) {
                // One quote of each doubled pair is removed in place, e.g. a""b becomes a"b. The
                // loop's i++ then skips the kept quote, so four quotes become two.
                if (field.chars[i] == '"' && i + 1 < end
                        && field.chars[i + 1] == '"') {
                    --field.length;
                    --end;
                    // The shift stays inside the field's range of the shared charBuffer.
                    System.arraycopy(field.chars,
                            i + 1,
                            field.chars,
                            i,
                            field.length + field.offset - i);
                }
            }
        } else if (escapeWithBackslashes) {
            for (i = field.offset; i < end; i++) {
                // The backslash is dropped and the next char is kept and skipped over, so \\
                // yields one backslash. A backslash in the last position stays.
                if (field.chars[i] == '\\' && i + 1 < end) {
                    --field.length;
                    --end;
                    System.arraycopy(field.chars,
                            i + 1,
                            field.chars,
                            i,
                            field.length + field.offset - i);
                }
            }
        }

        // A field that is all whitespace ends with length 0.
        for (i = field.offset; i < end && Character.isWhitespace(field.chars[i]); i++) {
            ++field.offset;
            --field.length;
        }

        // This stops before field.offset; the loop above has already removed any leading
        // whitespace there.
        for (i = end - 1; i > field.offset
                && Character.isWhitespace(field.chars[i]); i--) {
            --field.length;
        }
    }

    /**
     * Writes a debug message when debugging is enabled.
     * 
     * @param msg
     *            The message.
     */
    private void sendDebugMsg(String msg) {
        if (debug) {
            System.err.println(msg);
        }
    }

    /**
     * <p>
     * Converts a <tt>DataDir</tt> into a delimited record.
     * </p>
     * 
     * @param dir
     *            The directory tree
     * 
     * @return The record.
     * 
     * @exception MalformedRecordException
     *                If the <tt>DataDir</tt> instance is invalid.
     */
    public byte[] fromDataDir(DataDir dir)
            throws MalformedRecordException {
        if (dir == null) {
            return null;
        }

        sendDebugMsg("fromDataDir::Start New Record Export !!!! ");

        StringBuffer sb = new StringBuffer();
        String key;
        String repeatField;
        // A new table is made per record. It is a field so that the recursive helper can fill it.
        record = new Hashtable();
        String dataValue = "", newLine = "\r\n";
        int delimiterLength = delimiters.length();

        key = "";
        dataValue = "";
        repeatField = "";
        if (terminateRecordWithNewLineOnly) {
            newLine = "\n";
        }

        /* Start with the first child field */
        DataDir subdir = dir.child();

        // Without tag definitions, each child's value is written in tree order followed by the
        // whole delimiters string; delimiterLength then removes the last one.
        if (tags.size() == 0) {
            while (subdir != null) {
                sb.append(subdir.getUTFString()).append(delimiters);
                subdir = subdir.next();
            }
        } else {
            // Fills record with keys made of field IDs joined by "/", e.g. "12/3".
            fromDataDir(subdir, "");

            // Columns follow orderedTags, and missing values are written as empty strings so
            // column positions stay fixed.
            Enumeration enumer = orderedTags.elements();

            while (enumer.hasMoreElements()) {
                TagInfo ti = (TagInfo) tags.get(enumer.nextElement());

                key = ti.getTagPath();
                // Tags with tagVal 0 produce no column.
                if (ti.tagVal == 0) continue;
                dataValue = (String) record.get(key);
                if (dataValue == null) {
                    dataValue = "";
                }
                sb.append(dataValue);
                sb.append(singleDelimiter);
            }
            // Each column was followed by a single char, so only one char is cut.
            delimiterLength = 1;
        }
        /* trim the last delimiter and add new line chars */
        if (sb.length() > 0) {
            sb.setLength(sb.length() - delimiterLength);
        }
        sb.append(newLine);
        ++numRecordsMade;

        // Encoded with the platform default charset.
        return sb.toString().getBytes();
    } // public byte[] fromDataDir(DataDir dir) throws
    // MalformedRecordException


    /**
     * <p>
     * Recursively traverses the <tt>DataDir</tt> tree and builds the
     * <tt>record</tt> <tt>Hashtable</tt>.
     * 
     * @param dir
     *            The node to start from; its following siblings are
     *            traversed too.
     * @param tagPath
     *            The path of field IDs leading to <tt>dir</tt>.
     * 
     * @exception MalformedRecordException
     *                If the <tt>DataDir</tt> instance is invalid.
     *  
     */
    private void fromDataDir(DataDir dir, String tagPath)
            throws MalformedRecordException {
        if (dir == null) { // can be null if no subfields are defined
            return;
        }

        sendDebugMsg(new StringBuffer().append("loadRecordHash::TagPath:")
                .append(tagPath).append(" FldId=")
                .append(dir.fldid()).toString());

        DataDir subdir = dir.child();
        String dataValue, key, repeatField;
        StringBuffer sb = new StringBuffer();

        // Only a form-1 node that has children is descended into. A form-1 node without children
        // is written as a leaf.
        if (dir.form() == 1 && subdir != null) {
            // A node with children holds subfields.
            String childPath = new StringBuffer().append(tagPath)
                    .append(Integer.toString(dir.fldid())).append("/")
                    .toString();
            fromDataDir(subdir, childPath);
        } else { // leaf node
            sb.append(tagPath);
            sb.append(dir.fldid());
            key = sb.toString();
            dataValue = dir.getUTFString();
            sendDebugMsg(new StringBuffer().append("fromDataDir2::key = ")
                    .append(key).append(" DataValue=")
                    .append(dataValue).toString());
            // A null value leaves the column empty.
            if (dataValue != null) {
                if (fCollapseTreeOnExport) {
                    // Subfield values are stored under their top-level field, e.g. key "12/3"
                    // becomes "12".
                    int slash = key.indexOf('/');
                    if (slash >= 0) {
                        key = key.substring(0, slash);
                    }
                }
                // Values for an existing key are joined, e.g. "a" then "b" with ";" gives "a;b".
                // Without a repeatDelimiter a later value replaces the earlier one.
                if (repeatDelimiter != null) {
                    repeatField = (String) record.get(key);
                    if (repeatField != null) {
                        dataValue = new StringBuffer().append(repeatField)
                                .append(repeatDelimiter).append(dataValue)
                                .toString();
                    }
                }
                record.put(key, dataValue);
            }
        }
        // Siblings are handled by recursion, so stack depth grows with the number of siblings as
        // well as the tree depth.
        subdir = dir.next();
        if (subdir != null) {
            fromDataDir(subdir, tagPath);
        }
    } // private void fromDataDir(DataDir dir, String tagPath) throws

    /**
     * Returns <tt>true</tt> to indicate that <tt>HandleDelimited</tt> instances
     * make records.
     * 
     * @return <tt>true</tt>.
     *  
     */
    public boolean makesRecords() {
        return true;
    }

    /**
     * Presents all statistical data in one string.
     * 
     * @return The statistics as a <tt>String</tt>.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(numRecordsRead).append(" delimited records read"
                + " with a total of ").append(numBytesRead)
                .append(" bytes of data");
        if (inputFileName != null) {
            sb.append(" from file '").append(inputFileName)
                    .append("' which was ").append(numBytesRead).append(
                            " bytes long.");
        }
        return sb.toString();
    }
} // public class HandleDelimited extends HandleSGML
