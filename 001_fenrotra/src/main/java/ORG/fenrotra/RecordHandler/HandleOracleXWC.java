/*
 * Parses delimited records, then rebuilds each field whose text begins with '<' as a parent field
 * holding one subfield per embedded tag. Input must run before parsing. It fixes the tag table:
 * while addNewTags is set, it fills tagInfo with the positional names field0 to field20 and
 * registers the embedded subfield names, then clears the flag. toDataDir lets the superclass build
 * root, then walks the top-level fields. addSubfields tokenizes each tagged value on '<' and '>'
 * and adds a subfield for every recognised name.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.FastStringTokenizer;
import ORG.fenrotra.pears.util.MissingParameterException;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IllegalParameterException;
import ORG.fenrotra.util.IniFile;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Reads delimited records whose fields may carry embedded
 * <code>&lt;tag&gt;value&lt;/tag&gt;</code> subfields.
 */
public class HandleOracleXWC extends HandleDelimited {
    /**
     * Shared by every addSubfields call and reset on each one, so a handler parses one value at a
     * time.
     */
    FastStringTokenizer tokenizer = new FastStringTokenizer();
    /**
     * adds the subfields embedded in <code>data</code>
     */
    public void addSubfields(DataDir parent, Pointer data) {
	// Tokens come as name, value, closing name: "<ti>Title</ti><pn>X</pn>" yields ti, Title, /ti,
	// pn, X, /pn, and each loop pass consumes one triple.
	tokenizer.reset(data.chars,data.offset,data.length,"<>");
	while(tokenizer.hasMoreTokens()) {
	    Pointer ptr = tokenizer.nextToken();
	    String name = new String(ptr.chars,ptr.offset,ptr.length).toLowerCase();
	    // Whitespace between elements, as in "</ti> <pn>", arrives as a blank token; one such
	    // token is skipped before the name is read.
	    if (name.trim().length()==0) {
		ptr = tokenizer.nextToken();
		name = new String(ptr.chars,ptr.offset,ptr.length).toLowerCase();
	    }/* if */
	    TagInfo ti = getTagInfo( name, null );
	    // An unknown name abandons the rest of this value; subfields already added stay in the
	    // tree.
	    if (ti==null) {
		System.out.println("missing tag: " + name);
		System.out.println("Probable data problem, skipping.");
		System.out.println("Pointer-> " + data.toString());
		return;
	    }
	    Pointer value = tokenizer.nextToken();
	    // For an empty element "<ti></ti>" the token read as the value is "/ti", so nothing is
	    // added and no closing token is consumed.
	    if (value.chars[value.offset]=='/') continue;
	    root.addUTF(parent,ti.getTagVal(),2,value.chars,value.offset,value.length);
	    try {
		// When the value is the last token, the missing closing tag is reported and the value
		// already added is kept; other exhausted nextToken calls propagate to toDataDir.
		tokenizer.nextToken();/* "expect" end-of-subfield */
	    } catch (NoSuchElementException e) {
		System.out.println("didn't find an end element for: " + name);
		System.out.println("value=" + value);
	    }
	}/* while */
    }/* addSubfields */

    /**
     * addNewTags and shouldLoadTags are set before super.Input runs, and tagInfo is replaced after
     * it.
     */
    public void Input( InputStream input ) throws IOException {
	addNewTags = true;
	shouldLoadTags = false;
	super.Input( input );
	// Only the fieldN names are added to the vector, so field20 still lands at position 20 even
	// though it is registered after the named tags.
	tagInfo = new Vector<TagInfo>( 255 );
	tagInfo.addElement( getTagInfo("field0",null) );
	tagInfo.addElement( getTagInfo("field1",null) );
	tagInfo.addElement( getTagInfo("field2",null) );
	tagInfo.addElement( getTagInfo("field3",null) );
	tagInfo.addElement( getTagInfo("field4",null) );
	tagInfo.addElement( getTagInfo("field5",null) );
	tagInfo.addElement( getTagInfo("field6",null) );
	tagInfo.addElement( getTagInfo("field7",null) );
	tagInfo.addElement( getTagInfo("field8",null) );
	tagInfo.addElement( getTagInfo("field9",null) );
	tagInfo.addElement( getTagInfo("field10",null) );
	tagInfo.addElement( getTagInfo("field11",null) );
	tagInfo.addElement( getTagInfo("field12",null) );
	tagInfo.addElement( getTagInfo("field13",null) );
	tagInfo.addElement( getTagInfo("field14",null) );
	tagInfo.addElement( getTagInfo("field15",null) );
	tagInfo.addElement( getTagInfo("field16",null) );
	tagInfo.addElement( getTagInfo("field17",null) );
	tagInfo.addElement( getTagInfo("field18",null) );
	tagInfo.addElement( getTagInfo("field19",null) );
	getTagInfo("bacn",null);
	getTagInfo("cca",null);
	getTagInfo("ccn",null);
	getTagInfo("ccnkw",null);
	getTagInfo("cm",null);
	getTagInfo("dcn",null);
	getTagInfo("des",null);
	getTagInfo("dnt",null);
	getTagInfo("dpn",null);
	getTagInfo("dti",null);
	getTagInfo("dtq",null);
	getTagInfo("eau",null);
	getTagInfo("eaukw",null);
	getTagInfo("gc",null);
	getTagInfo("gcv",null);
	getTagInfo("ha",null);
	getTagInfo("hc",null);
	getTagInfo("he",null);
	getTagInfo("hl",null);
	getTagInfo("hld",null);
	getTagInfo("hm",null);
	getTagInfo("ho",null);
	getTagInfo("hr",null);
	getTagInfo("hs",null);
	getTagInfo("isb",null);
	getTagInfo("isbk",null);
	getTagInfo("lcc",null);
	getTagInfo("lcn",null);
	getTagInfo("ln",null);
	getTagInfo("mpn",null);
	getTagInfo("nts",null);
	getTagInfo("ots",null);
	getTagInfo("pbl",null);
	getTagInfo("pc",null);
	getTagInfo("pdt",null);
	getTagInfo("pn",null);
	getTagInfo("pnkw",null);
	getTagInfo("ppl",null);
	getTagInfo("sbj",null);
	getTagInfo("sbjkw",null);
	getTagInfo("ses",null);
	getTagInfo("ti",null);
	getTagInfo("tom",null);
	getTagInfo("url",null);
	getTagInfo("lck",null);
	getTagInfo("lcv",null);
	getTagInfo("ac",null);
	getTagInfo("cs",null);
	getTagInfo("grp",null);
	getTagInfo("dd",null);
	getTagInfo("np",null);
	getTagInfo("ag",null);
	getTagInfo("gfm",null);
	getTagInfo("yy",null);
	getTagInfo("uti",null);
	getTagInfo("gdn",null);
	getTagInfo("ed",null);
	getTagInfo("ncc",null);
	getTagInfo("lm",null);
	getTagInfo("npkw",null);
	getTagInfo("sd",null);
	getTagInfo("ca",null);
	getTagInfo("cskw",null);
	getTagInfo("dcft",null);
	getTagInfo("kti",null);
	getTagInfo("bc",null);
	getTagInfo("tph",null);
	getTagInfo("urw",null);
	getTagInfo("cntr",null);
	getTagInfo("circ",null);
	getTagInfo("unt",null);
	getTagInfo("vif",null);
	getTagInfo("vcp",null);
	getTagInfo("sdb",null);
	getTagInfo("rn",null);
	getTagInfo("ud",null);
	getTagInfo("cln",null);
	getTagInfo("hvi",null);
	getTagInfo("mc",null);
	getTagInfo("mcpl",null);
	getTagInfo("urlv",null);
	getTagInfo("isn",null);
	getTagInfo("cod",null);
	getTagInfo("oid",null);
	tagInfo.addElement( getTagInfo("field20",null) );
	getTagInfo("ccnm",null);
	getTagInfo("eaum",null);
	getTagInfo("ham",null);
	getTagInfo("hcm",null);
	getTagInfo("hem",null);
	getTagInfo("hlm",null);
	getTagInfo("hmm",null);
	getTagInfo("hom",null);
	getTagInfo("hrm",null);
	getTagInfo("hsm",null);
	getTagInfo("inst",null);
	getTagInfo("ktim",null);
	getTagInfo("lmm",null);
	getTagInfo("nccm",null);
	getTagInfo("npm",null);
	getTagInfo("oscm",null);
	getTagInfo("pnm",null);
	getTagInfo("sbjm",null);
	getTagInfo("sesm",null);
	getTagInfo("tim",null);
	getTagInfo("udp",null);
	getTagInfo("udpm",null);
	getTagInfo("urlm",null);
	getTagInfo("utim",null);
	// From here on, record parsing looks up names against the table built above.
	addNewTags = false;
    }/* Input */

    public boolean makesRecords() {
	return false;
    }

    /**
     * initialize objects using properties from the <code>[HandleOracleXWC]</code> section of an IniFile
     */
    protected void readIniFile(IniFile inifile)
	throws IllegalParameterException,IOException,MissingParameterException {
	readIniFile(inifile, "HandleOracleXWC");
    }/* readIniFile */

    /**
     * parses a <code>byte[]</code> containing an record in this object's format, and returns a <code>DataDir</code> that can be used to access the underlying data structure
     */
    public DataDir toDataDir( byte[] rec ) throws CharConversionException,MalformedRecordException {
	boolean dumpit = false;
	try {
	    // A failure in the delimited parse is printed and the walk continues over whatever root
	    // already holds.
	    super.toDataDir( rec );
	} catch (Exception ex) {
	    System.out.println("ALEX Caught an " + ex);
	}
	DataDir dir = root.child();
	Pointer ptr = new Pointer();
	while (dir!=null) {
	    // The successor is saved first because the current field may be deleted below.
	    DataDir next = dir.next();
	    /* field 21 values flagged with '?' keep only the text past the first 43 characters */
	    if (dir.fldid==21) {
		if (dir.charDataSource[dir.charOffset+1]=='?') {
		    root.addUTF(root,21,2,dir.charDataSource,dir.charOffset+43,dir.numChars-43);
		    dir.delete();
		}
	    } else if (dir.form()==0 &&
		       dir.charDataSource[dir.charOffset]=='<') {
		// The text span is captured before deletion. A new field with the same fldid is then
		// created on root to parent the subfields.
		ptr.reset(dir.charDataSource,dir.charOffset,dir.numChars);
		dir.delete();
                dir = root.add(root,dir.fldid,2);
		try {
		    addSubfields(dir,ptr);
		} catch (Exception ex) {
		    ex.printStackTrace();
		    System.out.println("ALEX1: " + new String(rec));
		}
	    }
	    dir = next;
	}
	if (dumpit)
	    System.out.println("ALEX DIR: " + root.toString());
	// Returns the handler's root field.
	return root;
    }/* toDataDir */
}/* end class HandleOracleXWC */
