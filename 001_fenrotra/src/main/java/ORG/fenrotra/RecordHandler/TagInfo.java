package ORG.fenrotra.RecordHandler;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Per-tag settings: name, numeric id, optional path of numeric ids, flags and data type.
 */
public class TagInfo {
    static final int STRING = 0;
    static final int INTEGER = 1;
    static final int BOOLEAN = 2;
    static final int INT_UNIT = 3; // used to represent a quantity like "48 photographs"
    static final int HUMAN_STRING = 4; // used to represent a string that a human might read
    /**
     * Indexed by the data type constants above, so this order must match their values 0 to 4.
     */
    static final String[] DataTypeStr = { "STRING", "INTEGER", "BOOLEAN", "IntUnit", "HumanString", };
    String tag;
    int tagVal;
    boolean fRemove = false;
    boolean fContainsSGML = false;
    boolean fRecordTag = false;
    boolean fContentTag = false;
    boolean fAttributeTag = false;
    boolean fNewTag = false; // A true value for this member indicates that
    // this tag is in a part of the XML file that is not present in the MARC version of the record.
    boolean keepWhiteSpace = false;
    boolean noPCDataTags = false;
    int dataType = STRING; // DataType (0=String, 1=integer, 2=boolean,
    // 3=Integer with units, e.g. "123 inches", 4=HumanString)
    // HumanString is used to represent a string that is not subject to much
    // computer processing.
    String dataUnit = "undefined"; // used only when dataType == INT_UNIT
    String sTagPath = null; // sgml tag path as a string.
    Vector tagPath = null; // path to this tag in terms of sgml tag ids

    public int getTagVal() {
        return tagVal;
    }

    TagInfo(String tag, int tagVal) {
        this.tag = tag;
        this.tagVal = tagVal;
    }

    /**
     * sTagPath is a '/'-separated list of integers; for example "12/3/7" gives tagPath [12, 3, 7]
     * and tagVal 12.
     */
    TagInfo(String tag, String sTagPath) {
        this.sTagPath = sTagPath;
        StringTokenizer stk = new StringTokenizer(sTagPath, "/");
        this.tag = tag;
        tagPath = new Vector(10);
        // Fill out tagPath vector
        while (stk.hasMoreTokens()) {
            String str = stk.nextToken();
            // A non-numeric segment throws NumberFormatException. Empty segments are dropped by
            // the tokenizer, so "/12//3" yields [12, 3].
            tagPath.addElement(new Integer(Integer.parseInt(str)));
        }
        // The first path element becomes the tag value; an empty or all-slash path has no element
        // 0 and throws here.
        tagVal = ((Integer) tagPath.elementAt(0)).intValue(); // initialize tagVal
    }

    /**
     * Returns tagVal alone (for example "12") when no path was given. Otherwise it rejoins the
     * parsed path, so "/12//3" comes back as "12/3".
     */
    public String getTagPath() {
        StringBuffer sb = new StringBuffer();
        if (tagPath == null) {
            sb.append(tagVal);
        } else {
            for (int i = 0; i < tagPath.size(); i++) {
                if (i>0)
                    sb.append('/');
                sb.append((Integer) tagPath.elementAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Only some flags are listed; the content, attribute and whitespace settings and the data type
     * are left out.
     */
    public String toString() {
        StringBuffer rval = new StringBuffer();
        rval.append("Tag='").append(tag);
        rval.append("', tagVal=").append(tagVal);
        rval.append(", fRemove=").append(fRemove);
        rval.append(", fContainsSGML=").append(fContainsSGML);
        rval.append(", fRecordTag=").append(fRecordTag);
        rval.append(", fNewTag=").append(fNewTag);
        rval.append(", TagPath=").append(getTagPath());
        return rval.toString();
    }
}
