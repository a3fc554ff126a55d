/*
 * Builds whole-phrase index terms from record fields and also normalizes query headings the same
 * way. Configuration comes either from an ini section through getParameters, which sets this
 * instance's fields and returns a lowercase-keyed parameter table, or from a rule tree through
 * Init, which reads that same table back. Indexing runs Index, then Assemble or Collapse, then
 * ExtractTerms, which filters on indicators, cuts the phrase, calls CleanPhrase and replaceChars,
 * and stores an ExtractedTerm in each target index's term table. Character lookup tables are
 * cached in static Hashtables keyed by their configuration value, so all instances share them.
 * Init or getParameters must run before Index, ExtractTerms or filterit, because those calls read
 * the configured fields.
 */
package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.BerProperties;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.DataRoutine;
import ORG.fenrotra.pears.util.ExtractedTerm;
import ORG.fenrotra.pears.util.FastIteratingHashMap;
import ORG.fenrotra.pears.util.IndexRoutine;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.pears.util.RecordIndexer;
import ORG.fenrotra.qparse.Map;
import ORG.fenrotra.qparse.TermNormalizer;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Treats the whole text of a field, or of its chosen subfields, as a single term, and implements
 * TermNormalizer so that filterit can put query text through the same cleanup.
 */
public class Phrase extends IndexRoutine implements TermNormalizer {
    protected static boolean debug = true;
    /**
     * Static caches shared by every instance, keyed by the configuration value they were built
     * from: a String, a subfield Vector or a replacement Hashtable. Hashtable synchronizes each
     * get and put, but a lookup followed by a put is not one atomic step.
     */
    protected static Hashtable isCollapseChars = new Hashtable();
    protected static Hashtable isTrimChars = new Hashtable();
    protected static Hashtable isCloseBounds = new Hashtable();
    protected static Hashtable isOpenBounds = new Hashtable();
    protected static Hashtable isSubfields = new Hashtable();
    protected static Hashtable isIndexAfters = new Hashtable();
    protected static Hashtable isIndexUpTos = new Hashtable();
    protected static Hashtable replaceArrays = new Hashtable();

    /**
     * Arrays parallel to indexes: entry i belongs to index number indexes[i].
     */
    protected Hashtable[] stopwords = null;
    protected Hashtable[] terms = null;
    protected LinkedList[] termsLists = null;
    /**
     * maxLength truncates a longer phrase, maxFieldLength rejects one, and startOffset skips that
     * many leading characters; 0 turns each of them off.
     */
    protected int maxLength = 0;
    protected int maxFieldLength = 0;
    protected int startOffset = 0;
    protected int[] indexes;
    protected DataRoutine dataRoutine = null;
    protected DataRoutine termRoutine = null;
    protected String indexName = null;
    protected String joinFieldsWith = " ";
    /**
     * Lookup arrays indexed by char code and sized to the highest configured char plus one. A char
     * at or beyond the array length counts as not in the set.
     */
    protected boolean[] isCollapseChar = null;
    protected boolean[] isTrimChar = null;
    protected boolean[] isCloseBound;
    protected boolean[] isOpenBound;
    protected int[] isSubfield;
    /**
     * Marker strings used by ExtractTerms to cut the phrase: text through an indexAfter marker is
     * dropped, and text from an indexUpTo marker onward is dropped.
     */
    protected Pointer[] isIndexAfter;
    protected Pointer[] isIndexUpTo;
    /**
     * Indexed by char code; a non-null entry is the replacement string for that char.
     */
    protected String[] replaceArray = null;
    boolean debugPhrase = false;
    /**
     * Set whenever any indicator option is configured; ExtractTerms reads indicators only when
     * this is true.
     */
    boolean fIndicators = false;
    boolean nonFilingIndicator1 = false;
    boolean nonFilingIndicator2 = false;
    boolean stripHTML = false;
    DataDir rule;
    int[] extraIndexes = null;
    /**
     * Reused for every phrase, and reset by Index and by the String form of ExtractTerms, so one
     * instance works on one phrase at a time.
     */
    Pointer ptr = new Pointer();
    String indicator1 = null;
    String indicator2 = null;
    String indicators = null;
    String notIndicator1 = null;
    String notIndicator2 = null;
    String notIndicators = null;

    /**
     * Returns null when no subfields are configured, which tells Index to recurse into the
     * children instead. Subfields are joined in configured order rather than record order: with
     * subfields 1 and 3 and a record holding 3="b", 1="a", the result is "a b". If no configured
     * subfield is present, the result is an empty Pointer, which ExtractTerms rejects.
     */
    public Pointer Assemble(DataDir rule) {
        DataDir field = null;
        Object fieldData = null;
        Object subfields = null;
        boolean fMoreThanOne = false;
        if (isSubfield != null) {
            if (debug && debugPhrase) System.out.println("in Phrase(" + indexName + ") before assembling: \n" + rule);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < isSubfield.length; i++) {
                for (DataDir id = rule.find(isSubfield[i], 2); id != null; id = rule.findNext(isSubfield[i], 2)) {
                    // Puts the separator between pieces only, never before the first one.
                    if (fMoreThanOne) sb.append(joinFieldsWith);
                    fMoreThanOne = true;
                    sb.append(id.getUTFString());
                }
            }
            String s = sb.toString();
            if (debug && debugPhrase) System.out.println("in Phrase(" + indexName + ") after assembling: '" + s + '\'');
            return new Pointer(s);
        }
        return null;
    }

    /**
     * Works in place on the pointer's backing chars, in this order: collapse, trim both ends, then
     * lowercase. With the default trim set "_ '&.,:*", the input "  .Smith," becomes "smith".
     */
    protected void CleanPhrase(Pointer phrase, boolean[] trimMap) {
        char c;
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") before cleaning: '" + new String(phrase.chars, phrase.offset, phrase.length) + '\'');
        if (isCollapseChar != null || stripHTML) Collapse(phrase, isCollapseChar);
        if (trimMap != null) {
            until_not_trimmable:
            {
                // Leading trim moves the offset forward past each char in the trim set.
                for ( ; phrase.length > 0 && phrase.offset <= phrase.chars.length; ) {
                    c = phrase.chars[phrase.offset];
                    // A char beyond the end of the map is never trimmed, so the map only needs to
                    // cover the configured chars.
                    if (c >= trimMap.length || !trimMap[c]) break until_not_trimmable;
                    phrase.offset++;
                    phrase.length--;
                }
            }
            until_not_trimmable:
            {
                // Trailing trim only shortens the length; the offset stays where the leading trim
                // left it.
                for ( ; phrase.length > 0 && ((phrase.length - 1) >= 0); ) {
                    c = phrase.chars[phrase.offset + phrase.length - 1];
                    if (c >= trimMap.length || !trimMap[c]) break until_not_trimmable;
                    phrase.length--;
                }
            }
        }
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") after trimming: '" + new String(phrase.chars, phrase.offset, phrase.length) + '\'');
        for (int p = phrase.offset; p < (phrase.offset + phrase.length); p++) {
            c = phrase.chars[p];
            // ASCII capitals take a quick path by adding 32 ('A' 65 becomes 'a' 97). Other chars
            // go through Character only when above 127, so ASCII non-letters are never changed.
            if (c >= 'A' && c <= 'Z') phrase.chars[p] = (char) (c + (char) 32);
            else {
                if (c > 127 && Character.isUpperCase(c)) phrase.chars[p] = Character.toLowerCase(c);
            }
        }
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") after folding: '" + new String(phrase.chars, phrase.offset, phrase.length) + '\'');
    }

    /**
     * The first loop only looks for the first char that needs work, and returns without writing
     * anything if there is none. The second pass then compacts the chars in place, with topfield
     * as the write index, and lowers the length once for each char it drops.
     */
    void Collapse(Pointer to, boolean[] isCollapseChar2) {
        char c;
        int end = to.offset + to.length;
        int p;
        for (p = to.offset; p < end; p++) {
            c = to.chars[p];
            if ((isCollapseChar2 != null && c < isCollapseChar2.length && isCollapseChar2[c]) ||
                    (stripHTML && c == '<')) break;
        }
        if (p == end) return;

        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") before collapsing: '" + to.toStringVar() + '\'');
        // When the first hit is '<', inerror starts true, so that first tag is dropped without
        // leaving a space, while later tags each become one space: "a<b>c<d>e" becomes "ac e" with
        // length 4.
        boolean inerror = stripHTML && to.chars[p] == '<';
        int q = p;
        int topfield = q;
        for (; p < end; ) {
            c = to.chars[p++];
            if (stripHTML) {
                if (inerror) {
                    to.length--;
                    if (c == '>') inerror = false;
                } else if (c == '<') {
                    to.chars[topfield++] = ' ';
                    inerror = true;
                } else to.chars[topfield++] = c;
            } else {
                // Without stripHTML, this point is reached only after the first scan matched a
                // collapse char, so isCollapseChar2 is non-null here. With stripHTML on, the
                // branch above runs instead and the collapse set is not applied.
                if (c >= isCollapseChar2.length || !isCollapseChar2[c])
                    to.chars[topfield++] = c;
                else to.length--;
            }
        }
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") after collapsing: '" + to.toStringVar() + '\'');
    }

    /**
     * Overwrites this instance's terms, indexes and stopwords with one-slot arrays, so the index
     * list set by Init no longer applies afterward. The stopwords slot stays null.
     */
    public void ExtractTerms(String qry, DataDir field, BerProperties udvHash, Hashtable terms, int recnum) {
        ptr.reset(qry);
        this.terms = new Hashtable[1];
        this.terms[0] = terms;
        this.indexes = new int[1];
        this.indexes[0] = recnum;
        this.stopwords = new Hashtable[1];
        ExtractTerms(ptr, field, udvHash);
    }

    /**
     * The phrase starts as the caller's pointer, so offset and length changes up to replaceChars
     * are made on the caller's object. Each early return adds no term.
     */
    public void ExtractTerms(Pointer input, DataDir field, BerProperties udvHash) {
        int rightBound;
        Pointer phrase = input;
        int inputIdx = 0;
        int inputLen = input.length;
        if (debug && debugPhrase)
            System.out.println("in Phrase.ExtractTerms(" + indexName + "): input='" + input.toStringVar() + '\'');
        if (fIndicators && field != null) {
            char indicatorArray[] = new char[]{' ', ' '};
            char fieldArray[] = {' ', ' '};
            DataDir tmpField = null;
            tmpField = field;
            // Looks up the indicator pair. From a leaf (form 0), it steps to the parent, climbs
            // until a node whose first child has fldid 0, then walks down first children to a
            // form-0 node and takes the first two chars of its text. If no node is found, or the
            // text is shorter, the pair stays blank.
            if (tmpField.form() == 0) {
                tmpField = tmpField.parent();
            }
            for (; (tmpField != null) && (tmpField.child().fldid() != 0); tmpField = tmpField.parent()) {
            }
            if ((tmpField != null) && (tmpField.parent() != null)) {
                for (; tmpField.form() != 0; tmpField = tmpField.child()) {
                }
                fieldArray = tmpField.getUTFString().toCharArray();
                for (int i = 0; (i < indicatorArray.length) && (i < fieldArray.length); i++) {
                    indicatorArray[i] = fieldArray[i];
                }
            }
            if (debug && debugPhrase) System.out.println("indicators are: '" + new String(indicatorArray) + '\'');
            // A digit indicator skips that many leading chars: with '4', "The cat" becomes "cat".
            // A non-digit skips nothing. When both options are on, the two skips add up.
            if (nonFilingIndicator1) {
                int v = indicatorArray[0];
                if (v >= '0' && v <= '9') v -= '0';
                else v = 0;
                phrase.offset += v;
                phrase.length -= v;
            }
            if (nonFilingIndicator2) {
                int v = indicatorArray[1];
                if (v >= '0' && v <= '9') v -= '0';
                else v = 0;
                phrase.offset += v;
                phrase.length -= v;
            }
            // indicator1 and indicator2 are sets of allowed chars; if the indicator is not among
            // them, the phrase is rejected.
            if (indicator1 != null && indicator1.indexOf(indicatorArray[0]) == -1) {
                if (debug && debugPhrase) System.out.println("doesn't contain the required indicator1");
                return;
            }
            if (indicator2 != null && indicator2.indexOf(indicatorArray[1]) == -1) {
                if (debug && debugPhrase) System.out.println("doesn't contain the required indicator2");
                return;
            }
            // indicators is read as consecutive two-char pairs, and one of them must match
            // exactly: "1020" accepts "10" or "20". The string must hold whole pairs, because
            // charAt(i + 1) is read for each pair.
            if (indicators != null) {
                int i = 0;
                for (; i < indicators.length(); i += 2) {
                    if ((indicatorArray[0] == indicators.charAt(i)) &&
                            (indicatorArray[1] == indicators.charAt(i + 1))) break;
                }
                if (i >= indicators.length()) {
                    if (debug && debugPhrase) System.out.println("doesn't contain the required indicators");
                    return;
                }
            }
            if (notIndicator1 != null && notIndicator1.indexOf(indicatorArray[0]) >= 0) {
                if (debug && debugPhrase) System.out.println("contains a forbidden indicator1");
                return;
            }
            if (notIndicator2 != null && notIndicator2.indexOf(indicatorArray[1]) >= 0) {
                if (debug && debugPhrase) System.out.println("contains a forbidden indicator2");
                return;
            }
            // Any exact match against a forbidden pair rejects the phrase.
            if (notIndicators != null) {
                int i = 0;
                for (; i < notIndicators.length(); i += 2) {
                    if ((indicatorArray[0] == notIndicators.charAt(i)) &&
                            (indicatorArray[1] == notIndicators.charAt(i + 1))) {
                        if (debug && debugPhrase) System.out.println("contains forbidden indicators");
                        return;
                    }
                }
            }
        }
        if (startOffset > 0) {
            // Input shorter than startOffset is rejected. Input exactly as long as startOffset
            // leaves length 0, which the next check rejects.
            if (inputLen < startOffset) return;
            rightBound = inputIdx + inputLen - startOffset;
            phrase.length -= startOffset;
            phrase.offset += startOffset;
        }
        if (phrase.length < 1) return;
        // A 300-char phrase with maxLength 255 keeps its first 255 chars.
        if (maxLength > 0 && phrase.length > maxLength) phrase.length = maxLength;
        // Checked after the maxLength cut, so it rejects something only when maxLength is 0 or
        // larger than maxFieldLength. It also leaves the caller's pointer empty.
        if (maxFieldLength > 0 && phrase.length > maxFieldLength) {
            phrase.length = 0;
            return;
        }
        // Each marker found drops everything through its end: marker ": " in "Title: Sub" gives
        // pos 5, and the offset moves by 7, leaving "Sub". pos carries over from one marker's
        // search to the next.
        if (isIndexAfter != null) {
            int pos = 0;
            for (int i = 0; i < isIndexAfter.length; i++) {
                pos = phrase.indexOf(isIndexAfter[i], pos);
                if (pos > -1) {
                    if (debug && debugPhrase)
                        System.out.println("in Phrase(" + indexName + ") before indexAfter: input='" + phrase.toStringVar() + '\'');
                    phrase.offset += pos + isIndexAfter[i].length;
                    phrase.length -= pos + isIndexAfter[i].length;
                    if (debug && debugPhrase)
                        System.out.println("in Phrase(" + indexName + ") after indexAfter: input='" + phrase.toStringVar() + '\'');
                }
            }
        }
        // Setting length to pos keeps only the text before the marker: " (" in "Paris (France)"
        // leaves "Paris".
        if (isIndexUpTo != null) {
            int pos = 0;
            for (int i = 0; i < isIndexUpTo.length; i++) {
                pos = phrase.indexOf(isIndexUpTo[i], pos);
                if (pos > -1) {
                    if (debug && debugPhrase)
                        System.out.println("in Phrase(" + indexName + ") before indexUpTo: input='" + phrase.toStringVar() + '\'');
                    phrase.length -= phrase.length - pos;
                    if (debug && debugPhrase)
                        System.out.println("in Phrase(" + indexName + ") after indexUpTo: input='" + phrase.toStringVar() + '\'');
                }
            }
        }
        // Cleaning runs after the cuts, so trimming acts on the new ends. replaceChars may return
        // a new Pointer, after which the caller's object is no longer changed.
        CleanPhrase(phrase, isTrimChar);
        if (replaceArray != null) phrase = replaceChars(phrase, replaceArray);
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") after CleanPhrase: input='" + phrase.toStringVar() + '\'');
        // Trimming or collapsing can empty the phrase.
        if (phrase.length < 1) return;
        // A true result means ReplaceTerm has handled the phrase, and the default insertion below
        // is skipped.
        if (ReplaceTerm(phrase, field, udvHash)) return;
        // The same phrase goes into the table of every configured index, each table locked while
        // its entry is looked up and updated.
        for (int i = 0; i < indexes.length; i++) {
            synchronized (terms[i]) {
                ExtractedTerm t = (ExtractedTerm) terms[i].get(phrase);
                if (t == null) {
                    t = ExtractedTerm.newExtractedTerm(phrase, indexes[i]);
                    if (debug && debugPhrase)
                        System.out.println("in Phrase(" + indexName + ") Term being added: " + t);
                    if (termRoutine != null) termRoutine.setData(t.termData, field, terms[i]);
                    if (dataRoutine != null) dataRoutine.setData(t.occnData, field, terms[i]);
                    terms[i].put(t.term, t);      // Only add if did not use ReplaceTerm() !!
                }
                // count grows only when an occurrence routine is configured. For a term created
                // just above, setData runs once at creation and again here.
                if (dataRoutine != null) {
                    dataRoutine.setData(t.occnData, field, terms[i]);
                    t.count++;
                }
            }
        } // for
    } // ExtractTerms

    /**
     * Reads one ini section, sets this instance's fields, and returns the settings under the keys
     * Init reads, mostly lowercase. Options that are off are left out of the table.
     */
    public Hashtable getParameters(IniFile rules, IniFileSection name) {
        Hashtable params = new Hashtable();
        String collapse = name.getValue("collapse");
        String trimChar = name.getValue("extraTrimChars");
        String trimChars = name.getStringValue("trimChars", "_ '&.,:*");
        String bounds = name.getValue("bounds");
        Vector SubFielD = getSubfields(name);
        Vector indexAfter = getRepeatable(name, "indexAfter");
        Vector indexUpTo = getRepeatable(name, "indexUpTo");
        String replaceNum = name.getValue("replace");
        indexName = name.getName();
        params.put("indexname", indexName);
        debugPhrase = name.getBooleanValue("debugPhrase", false);
        if (debugPhrase) {
            params.put("debugphrase", new Integer(1));
        }
        stripHTML = name.getBooleanValue("stripHTML", false);
        if (stripHTML) {
            params.put("striphtml", new Integer(1));
        }
        maxLength = name.getIntValue("maxLength", 0);
        if (maxLength > 0) {
            params.put("maxlength", new Integer(maxLength));
        }
        maxFieldLength = name.getIntValue("maxFieldLength", 0);
        if (maxFieldLength > 0) {
            params.put("maxfieldlength", new Integer(maxFieldLength));
        }
        startOffset = name.getIntValue("startOffset", 0);
        if (startOffset > 0) {
            params.put("startoffset", new Integer(startOffset));
        }
        // A collapse array is built once per distinct collapse string and then reused. For "-.",
        // the highest char is '.' (46), so the array has 47 slots.
        if (collapse != null) {
            StringBuffer ans = null;
            if (debug && debugPhrase) ans = new StringBuffer("collapse chars are: ");
            params.put("collapse", collapse);
            isCollapseChar = (boolean[]) isCollapseChars.get(collapse);
            if (isCollapseChar == null) {
                char max = 0;
                for (int i = 0, len = collapse.length(); i < len; i++) {
                    char c = collapse.charAt(i);
                    if (c > max) max = c;
                }
                isCollapseChar = new boolean[max + 1];
                for (int i = 0; i < collapse.length(); i++) {
                    isCollapseChar[collapse.charAt(i)] = true;
                    if (debug && debugPhrase)
                        ans.append('\'').append(collapse.charAt(i)).append("'(").append(Integer.toHexString(collapse.charAt(i))).append(") ");
                }
                if (debug && debugPhrase) System.out.println(ans.toString());
                isCollapseChars.put(collapse, isCollapseChar);
            }
        }
        // Extra trim chars are appended to the base set, which is the default set unless trimChars
        // is given.
        if (trimChar != null) {
            trimChars = trimChars + trimChar;
        }
        params.put("trimchars", trimChars);
        isTrimChar = (boolean[]) isTrimChars.get(trimChars);
        if (isTrimChar == null) {
            char max = 0;
            for (int i = 0, len = trimChars.length(); i < len; i++) {
                char c = trimChars.charAt(i);
                if (c > max) max = c;
            }
            isTrimChar = new boolean[max + 1];
            for (int i = 0; i < trimChars.length(); i++) {
                isTrimChar[trimChars.charAt(i)] = true;
            }
            isTrimChars.put(trimChars, isTrimChar);
        }
        if (debug && debugPhrase) System.out.println("in Phrase(" + indexName + ") trimchars='" + trimChars + '\'');
        // Either one extraIndex value, or the numbered extraIndex1, extraIndex2, ... values joined
        // with leading spaces (5 and 7 give " 5 7"). Init splits the result on space, comma, slash
        // or tab.
        String moreDigits = name.getValue("extraIndex");
        String moreDigit = "";
        if (moreDigits == null) {
            int digitNumber = 0;
            while ((moreDigits = name.getValue("extraIndex" + (++digitNumber))) != null) moreDigit += " " + moreDigits;
        } else moreDigit = moreDigits;
        if (moreDigit.length() > 0) {
            params.put("extraindexes", moreDigit);
        }
        indicator1 = name.getValue("indicator1");
        if (indicator1 != null) {
            params.put("indicator1", indicator1);
            fIndicators = true;
        }
        indicator2 = name.getValue("indicator2");
        if (indicator2 != null) {
            params.put("indicator2", indicator2);
            fIndicators = true;
        }
        indicators = name.getValue("indicators");
        if (indicators != null) {
            params.put("indicators", indicators);
            fIndicators = true;
        }
        notIndicator1 = name.getValue("notIndicator1");
        if (notIndicator1 != null) {
            params.put("notIndicator1", notIndicator1);
            fIndicators = true;
        }
        notIndicator2 = name.getValue("notIndicator2");
        if (notIndicator2 != null) {
            params.put("notIndicator2", notIndicator2);
            fIndicators = true;
        }
        notIndicators = name.getValue("notIndicators");
        if (notIndicators != null) {
            params.put("notIndicators", notIndicators);
            fIndicators = true;
        }
        nonFilingIndicator1 = name.getBooleanValue("nonFilingIndicator1", false);
        if (nonFilingIndicator1) {
            params.put("nonFilingIndicator1", "true");
            fIndicators = true;
        }
        nonFilingIndicator2 = name.getBooleanValue("nonFilingIndicator2", false);
        if (nonFilingIndicator2) {
            params.put("nonFilingIndicator2", "true");
            fIndicators = true;
        }
        if (bounds != null) {
            params.put("bounds", bounds);
            makeBounds(bounds);
        }
        // The cache is keyed by the Vector, and Vector equality compares contents, so equal
        // subfield lists share one int array.
        if (SubFielD != null) {
            params.put("subfields", SubFielD);
            isSubfield = (int[]) isSubfields.get(SubFielD);
            if (isSubfield == null) {
                isSubfield = new int[SubFielD.size()];
                for (int i = 0; i < SubFielD.size(); i++) isSubfield[i] = ((Integer) SubFielD.elementAt(i)).intValue();
                isSubfields.put(SubFielD, isSubfield);
            }
        }
        String sep = name.getValue("joinFieldsWith");
        // The separator is only placed in the returned table; this instance's joinFieldsWith is
        // set when Init reads it back.
        if (sep != null) params.put("joinFieldsWith", sep);
        if (indexAfter != null) {
            params.put("indexAfter", indexAfter);
            isIndexAfter = (Pointer[]) isIndexAfters.get(indexAfter);
            if (isIndexAfter == null) {
                isIndexAfter = new Pointer[indexAfter.size()];
                for (int i = 0; i < indexAfter.size(); i++)
                    isIndexAfter[i] = new Pointer((String) indexAfter.elementAt(i));
                isIndexAfters.put(indexAfter, isIndexAfter);
            }
        }
        if (indexUpTo != null) {
            params.put("indexUpTo", indexUpTo);
            isIndexUpTo = (Pointer[]) isIndexUpTos.get(indexUpTo);
            if (isIndexUpTo == null) {
                isIndexUpTo = new Pointer[indexUpTo.size()];
                for (int i = 0; i < indexUpTo.size(); i++)
                    isIndexUpTo[i] = new Pointer((String) indexUpTo.elementAt(i));
                isIndexUpTos.put(indexUpTo, isIndexUpTo);
            }
        }
        // replace names another section whose keys are chars and whose values are their
        // replacement strings. The section is passed on as the Hashtable it extends.
        if (replaceNum != null) {
            IniFileSection replaceChars = rules.getSection(replaceNum);
            if (replaceChars != null) {
                params.put("replaceC", replaceChars);
                getReplaceChars(replaceChars);
            }
        }
        return params;
    }

    /**
     * Reads tag1, tag2, ... and stops at the first missing number, so indexAfter1, indexAfter2 and
     * indexAfter4 yield only the first two. Returns null when there are none, which leaves the
     * feature off.
     */
    protected Vector getRepeatable(IniFileSection name, String tag) {
        Vector indexAfter = new Vector();
        Pointer[] ia = null;
        int indexaterNumber = 1;
        String indexater = null;
        while ((indexater = name.getValue(tag + indexaterNumber)) != null) {
            indexAfter.addElement(indexater);
            indexaterNumber++;
        }
        if (indexAfter.size() > 0) {
            return indexAfter;
        }
        return null;
    }

    /**
     * Only the first char of each key is used; two keys with the same first char leave whichever
     * one comes last in enumeration order. The built array is cached under the source table.
     */
    protected void getReplaceChars(Hashtable replaceChars) {
        char max;
        replaceArray = (String[]) replaceArrays.get(replaceChars);
        if (replaceArray == null) {
            max = 0;
            for (Enumeration e = replaceChars.keys(); e.hasMoreElements(); ) {
                char c = ((String) e.nextElement()).charAt(0);
                if (c > max) max = c;
            }
            replaceArray = new String[max + 1];
            for (Enumeration f = replaceChars.keys(); f.hasMoreElements(); ) {
                String key = (String) f.nextElement();
                char ldx = key.charAt(0);
                replaceArray[ldx] = (String) replaceChars.get(key);
            }
            replaceArrays.put(replaceChars, replaceArray);
        }
    }

    /**
     * Stops at the first subfieldN that is missing or not positive, since 0 is the default.
     * Returns null when the list is empty, which makes Assemble return null.
     */
    protected Vector getSubfields(IniFileSection name) {
        Vector SubFielD = new Vector();
        int[] sf = null;
        int subfieldNumber = 1;
        int subfielder = 0;
        while ((subfielder = name.getIntValue("subfield" + subfieldNumber, 0)) > 0) {
            SubFielD.addElement(new Integer(subfielder));
            subfieldNumber++;
        }
        if (SubFielD.size() > 0) {
            return SubFielD;
        }
        return null;
    }

    /**
     * Also fetches this record's term list for every index, which the routines fill when they keep
     * duplicate terms.
     */
    public void Index(DataDir idx, Hashtable recordData, Hashtable lists, BerProperties udvHash) {
        // termsLists must already have one slot per index, as sized by Init.
        if (lists != null)
            for (int i = 0; i < indexes.length; i++)
                termsLists[i] = RecordIndexer.getTermsList(indexes[i], lists);
        Index(idx, recordData, udvHash);
    }

    /**
     * Fetches each index's term table from the record data. A leaf (form 0) is indexed from its
     * own text; otherwise the configured subfields are joined. With no subfield config, each child
     * is indexed in turn, and every recursive call fetches the tables again.
     */
    public void Index(DataDir idx, Hashtable recordData, BerProperties udvHash) {
        for (int i = 0; i < indexes.length; i++) {
            terms[i] = RecordIndexer.getIndexTerms(indexes[i], recordData);
        }
        if (idx.form() == 0) {
            char[] data = idx.getUTFChars();
            ptr.reset(data);
            if (debug && debugPhrase)
                System.out.println("in Phrase(" + indexName + ") Field to be extracted='" + ptr.toStringVar() + '\'');
        } else {
            Pointer data = Assemble(idx);
            if (data == null) {
                for (DataDir i = idx.child(); i != null; i = i.next()) Index(i, recordData, udvHash);
                return;
            }
            ptr.reset(data);
        }
        // Collapsing happens here and again inside CleanPhrase; without stripHTML, the second pass
        // finds no collapse chars left and returns early.
        if (isCollapseChar != null) Collapse(ptr, isCollapseChar);
        ExtractTerms(ptr, idx, udvHash);
    }

    /**
     * Expects the parameter table as the encoded child of the third node after rule, as written
     * from getParameters output. The data and term routines are looked up by the first index
     * number only.
     */
    public void Init(DataDir rule, LoadedRules udvRoutines, int[] indexes, Hashtable stopectcTerms) {
        if (udvRoutines != null) {
            Integer indexNumber = new Integer(indexes[0]);
            dataRoutine = udvRoutines.getRoutine(2, 1, indexNumber);
            termRoutine = udvRoutines.getRoutine(3, 1, indexNumber);
        }
        DataDir params = rule.next().next().next().child();
        Hashtable parmHash = new BerHashtable(params).getHashtable();
        indexName = (String) parmHash.get("indexname");
        if ((Integer) parmHash.get("debugphrase") != null) debugPhrase = true;
        if ((Integer) parmHash.get("striphtml") != null) stripHTML = true;
        Integer jj = (Integer) parmHash.get("maxlength");
        if (jj != null) maxLength = jj.intValue();
        jj = (Integer) parmHash.get("maxfieldlength");
        if (jj != null) maxFieldLength = jj.intValue();
        jj = (Integer) parmHash.get("startoffset");
        if (jj != null) startOffset = jj.intValue();
        String collapse = (String) parmHash.get("collapse");
        if (collapse != null) {
            StringBuffer ans = null;
            if (debug && debugPhrase) ans = new StringBuffer("collapse chars are: ");
            isCollapseChar = (boolean[]) isTrimChars.get(collapse);
            if (isCollapseChar == null) {
                char max = 0;
                for (int i = 0, len = collapse.length(); i < len; i++) {
                    char c = collapse.charAt(i);
                    if (c > max) max = c;
                }
                isCollapseChar = new boolean[max + 1];
                for (int i = 0; i < collapse.length(); i++) {
                    isCollapseChar[collapse.charAt(i)] = true;
                    if (debug && debugPhrase)
                        ans.append('\'').append(collapse.charAt(i)).append("'(").append(Integer.toHexString(collapse.charAt(i))).append(") ");
                }
                if (debug && debugPhrase) System.out.println(ans.toString());
                isCollapseChars.put(collapse, isCollapseChar);
            }
        }
        String bounds;
        // The trim set is trimchars plus extratrimchars. If neither is given, the set is empty,
        // which gives a one-slot array that trims nothing.
        String trimChars = (String) parmHash.get("extratrimchars");
        String trimChar = (String) parmHash.get("trimchars");
        if (trimChar == null) {
            trimChar = "";
        }
        if (trimChars != null) {
            trimChar = trimChar + trimChars;
        }
        isTrimChar = (boolean[]) isTrimChars.get(trimChar);
        if (isTrimChar == null) {
            char max = 0;
            for (int i = 0, len = trimChar.length(); i < len; i++) {
                char c = trimChar.charAt(i);
                if (c > max) max = c;
            }
            isTrimChar = new boolean[max + 1];
            for (int i = 0; i < trimChar.length(); i++) {
                isTrimChar[trimChar.charAt(i)] = true;
            }
            isTrimChars.put(trimChar, isTrimChar);
        }
        // Extra index numbers are appended after the given ones: indexes {3} with " 5 7" become
        // {3, 5, 7}. A token that is not a number makes parseInt throw.
        String extraIndexes = (String) parmHash.get("extraindexes");
        if (extraIndexes != null) {
            StringTokenizer t = new StringTokenizer(extraIndexes, " ,/\t");
            this.indexes = new int[indexes.length + t.countTokens()];
            System.arraycopy(indexes, 0, this.indexes, 0, indexes.length);
            int j = indexes.length;
            while (t.hasMoreTokens()) {
                String i = t.nextToken();
                this.indexes[j++] = Integer.parseInt(i);
            }
        } else {
            this.indexes = indexes;
        }
        this.rule = rule;
        // An existing terms array is kept. termsLists and stopwords are rebuilt at the new length,
        // with each stopword table looked up by its index number.
        if (terms == null) terms = new Hashtable[this.indexes.length];
        termsLists = new LinkedList[this.indexes.length];
        stopwords = new Hashtable[this.indexes.length];
        if (stopectcTerms != null)
            for (int i = 0; i < this.indexes.length; i++)
                this.stopwords[i] = (Hashtable) stopectcTerms.get(new Integer(this.indexes[i]));
        indicator1 = (String) parmHash.get("indicator1");
        if (indicator1 != null) {
            fIndicators = true;
        }
        indicator2 = (String) parmHash.get("indicator2");
        if (indicator2 != null) {
            fIndicators = true;
        }
        indicators = (String) parmHash.get("indicators");
        if (indicators != null) {
            fIndicators = true;
        }
        notIndicator1 = (String) parmHash.get("notIndicator1");
        if (notIndicator1 != null) {
            fIndicators = true;
        }
        notIndicator2 = (String) parmHash.get("notIndicator2");
        if (notIndicator2 != null) {
            fIndicators = true;
        }
        notIndicators = (String) parmHash.get("notIndicators");
        if (notIndicators != null) {
            fIndicators = true;
        }
        if (parmHash.get("nonFilingIndicator1") != null) {
            nonFilingIndicator1 = true;
            fIndicators = true;
        }
        if (parmHash.get("nonFilingIndicator2") != null) {
            nonFilingIndicator2 = true;
            fIndicators = true;
        }
        bounds = (String) parmHash.get("bounds");
        if (bounds != null) {
            makeBounds(bounds);
        }
        Vector subfields = (Vector) parmHash.get("subfields");
        if (subfields != null) {
            isSubfield = (int[]) isSubfields.get(subfields);
            if (isSubfield == null) {
                isSubfield = new int[subfields.size()];
                for (int i = 0; i < subfields.size(); i++) isSubfield[i] = ((Integer) subfields.elementAt(i)).intValue();
                isSubfields.put(subfields, isSubfield);
            }
        }
        String sep = (String) parmHash.get("joinFieldsWith");
        if (sep != null) joinFieldsWith = sep;
        Vector indexAfter = (Vector) parmHash.get("indexAfter");
        if (indexAfter != null) {
            isIndexAfter = (Pointer[]) isIndexAfters.get(indexAfter);
            if (isIndexAfter == null) {
                isIndexAfter = new Pointer[indexAfter.size()];
                for (int i = 0; i < indexAfter.size(); i++) isIndexAfter[i] = new Pointer((String) indexAfter.elementAt(i));
                isIndexAfters.put(indexAfter, isIndexAfter);
            }
        }
        Vector indexUpTo = (Vector) parmHash.get("indexUpTo");
        if (indexUpTo != null) {
            isIndexUpTo = (Pointer[]) isIndexUpTos.get(indexUpTo);
            if (isIndexUpTo == null) {
                isIndexUpTo = new Pointer[indexUpTo.size()];
                for (int i = 0; i < indexUpTo.size(); i++) isIndexUpTo[i] = new Pointer((String) indexUpTo.elementAt(i));
                isIndexUpTos.put(indexUpTo, isIndexUpTo);
            }
        }
        Hashtable replaceChars = (Hashtable) parmHash.get("replaceC");
        if (replaceChars != null) getReplaceChars(replaceChars);
    }

    /**
     * bounds holds open/close pairs, with opening chars at even positions and closing chars at odd
     * ones: "()[]" flags '(' and '[' as open and ')' and ']' as close. Each array is cached under
     * the same bounds string in its own cache.
     */
    protected void makeBounds(String bounds) {
        isCloseBound = (boolean[]) isCloseBounds.get(bounds);
        if (isCloseBound == null) {
            char max = 0;
            for (int i = 1, len = bounds.length(); i < len; i += 2) {
                char c = bounds.charAt(i);
                if (c > max) max = c;
            }
            isCloseBound = new boolean[max + 1];
            for (int i = 1; i < bounds.length(); i += 2) {
                isCloseBound[bounds.charAt(i)] = true;
            }
            isCloseBounds.put(bounds, isCloseBound);
        }
        isOpenBound = (boolean[]) isOpenBounds.get(bounds);
        if (isOpenBound == null) {
            char max = 0;
            for (int i = 0, len = bounds.length(); i < len; i += 2) {
                char c = bounds.charAt(i);
                if (c > max) max = c;
            }
            isOpenBound = new boolean[max + 1];
            for (int i = 0; i < bounds.length(); i += 2) {
                isOpenBound[bounds.charAt(i)] = true;
            }
            isOpenBounds.put(bounds, isOpenBound);
        }
    }

    /**
     * Hook that, as written, applies the same cleanup as CleanPhrase.
     */
    protected void Polish(Pointer term, boolean[] trimMap) {
        CleanPhrase(term, trimMap);
    }

    /**
     * Returns the input object itself when no char has a replacement. Otherwise the untouched
     * prefix is copied and each later char is mapped, so with '&' mapped to "and", "r&d" becomes
     * "randd" in a new Pointer.
     */
    protected Pointer replaceChars(Pointer input, String[] replaceArray2) {
        int inputIdx = input.offset;
        int loptr, rightBound = inputIdx + input.length;

        for (loptr = inputIdx; loptr < rightBound; loptr++) {
            if ((input.chars[loptr] >= replaceArray2.length ||
                    replaceArray2[input.chars[loptr]] == null)) continue;
            break;
        }
        if (loptr == rightBound) return input;
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") before replacing: '" + new String(input.chars, input.offset, input.length) + '\'');

        char c;
        int p = loptr;
        int fromWhere = loptr;
        StringBuffer sb = new StringBuffer(new String(input.chars, input.offset, p - input.offset));
        while (p < rightBound) {
            c = input.chars[p++];
            if (c < replaceArray2.length && replaceArray2[c] != null) sb.append(replaceArray2[c]);
            else sb.append(c);
        }
        if (debug && debugPhrase)
            System.out.println("in Phrase(" + indexName + ") after replacing: '" + sb.toString() + '\'');
        return new Pointer(sb.toString());
    }

    /**
     * Hook that lets a phrase be handled outside the default insertion; it returns false here, so
     * every phrase is inserted.
     */
    protected boolean ReplaceTerm(Pointer phrase, DataDir field, BerProperties udvHash) {
        return false;
    }

    /**
     * Configures this instance from the named ini section, so filterit works with the same
     * settings an index would use.
     */
    public void initNormalizer(IniFile ini, String parmName, Map qparse) {
        getParameters(ini, ini.getSection(parmName));
    }

    /**
     * Given some human-entered heading, index it and return a complete list of
     * term strings.
     */
    public String[] filterit(String terms) {
        // Each call uses a new table and record number 0. The result holds one string per distinct
        // cleaned term, in the table's enumeration order, and is empty when the text is rejected.
        FastIteratingHashMap h = new FastIteratingHashMap();
        ExtractTerms(terms, null, null, h, 0);
        if (isCollapseChar != null || stripHTML) {
            Collapse(ptr, isCollapseChar);
        }
        Enumeration enum2 = h.elements();
        String[] s = new String[h.size()];
        for (int i = 0; i < h.size(); i++) {
            s[i] = ((ExtractedTerm) enum2.nextElement()).term.toStringVar();
        }
        return s;
    }

}
