/*
 * Replaces a two-letter lowercase ISO 639 language code held in a Pointer with an English language
 * name, as an index routine built on Words. A code with no match becomes "unknown*" followed by
 * the original text. One debug flag is set on two routes: getParameters reads it from an ini
 * section and records it in the parameter table, and Init looks for the same key in the
 * BER-encoded parameter node before handing setup to the parent class. CleanPhrase rewrites the
 * word in place through Pointer.reset, so its caller gets the name in the same Pointer.
 */
package ORG.fenrotra.pears.IndexRoutines;

import ORG.fenrotra.ber.BerHashtable;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.pears.util.LoadedRules;
import ORG.fenrotra.pears.util.Pointer;
import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.util.Hashtable;

/**
 * Adds the code-to-name rewrite and the debug setting; other behaviour, such as Index, is
 * inherited.
 */
public class ISO639Language extends Words
{
    /**
     * Static and always true, so by itself it never blocks tracing; output appears only when an
     * instance also has debugISO639Language set.
     */
    static boolean debug = true;
    /**
     * Per-instance switch that stays false until getParameters or Init finds the
     * debugISO639Language setting.
     */
    boolean debugISO639Language = false;
    
    /**
     * Looks only at the chars at word.offset and word.offset + 1, so any word whose first two
     * chars form a listed code maps to that name whatever follows: both 'fr' and 'french' become
     * 'french'. Matching is case-sensitive on lowercase letters, so 'FR' falls through to the
     * unknown case.
     */
    protected void CleanPhrase(Pointer word,
					   boolean keepstops[])
    {
	// Stays null when either char misses a case, and that null selects the fallback below.
	String name = null;

	// Prints the word before reset overwrites its text further down.
	if (debug && debugISO639Language)
	    System.out.println("in ISO639Language(" + indexName +
			       ") before cleaning: '" +
			       new String(word.chars,
					  word.offset, word.length) +
			       "'");

	// map the two-letter ISO 639 code to the language name
	switch((int)word.chars[word.offset])
	{
	// Each outer case picks the first letter, and its inner switch on the second letter sets name;
	// an inner miss leaves name null, e.g. 'ac' enters here but matches no inner case.
	case 'a':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "afar";
		break;
	    case 'b':
		name = "abkhazian";
		break;
	    case 'f':
		name = "afrikaans";
		break;
	    case 'm':
		name = "amharic";
		break;
	    case 'r':
		name = "arabic";
		break;
	    case 's':
		name = "assamese";
		break;
	    case 'y':
		name = "aymara";
		break;
	    case 'z':
		name = "azerbaijani";
		break;
	    }
	    // Each outer break matters: without it, 'aa' would run on into case 'b', where its second
	    // letter 'a' would overwrite afar with bashkir.
	    break;

	case 'b':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "bashkir";
		break;
	    case 'e':
		name = "byelorussian";
		break;
	    case 'g':
		name = "bulgarian";
		break;
	    case 'h':
		name = "bihari";
		break;
	    case 'i':
		name = "bislama";
		break;
	    case 'n':
		// Some entries hold two forms in one string, like this one or 'pashto, pushto'; the whole
		// string, spaces and punctuation included, becomes the word's new text.
		name = "bengali; bangla";
		break;
	    case 'o':
		name = "tibetan";
		break;
	    case 'r':
		name = "breton";
		break;
	    }
	    break;

	case 'c':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "catalan";
		break;
	    case 'o':
		name = "corsican";
		break;
	    case 's':
		name = "czech";
		break;
	    case 'y':
		name = "welsh";
		break;
	    }
	    break;

	case 'd':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "danish";
		break;
	    case 'e':
		name = "german";
		break;
	    case 'z':
		name = "bhutani";
		break;
	    }
	    break;

	case 'e':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'l':
		name = "greek";
		break;
	    case 'n':
		name = "english";
		break;
	    case 'o':
		name = "esperanto";
		break;
	    case 's':
		name = "spanish";
		break;
	    case 't':
		name = "estonian";
		break;
	    case 'u':
		name = "basque";
		break;
	    }
	    break;

	case 'f':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "persian";
		break;
	    case 'i':
		name = "finnish";
		break;
	    case 'j':
		name = "fiji";
		break;
	    case 'o':
		name = "faroese";
		break;
	    case 'r':
		name = "french";
		break;
	    case 'y':
		name = "frisian";
		break;
	    }
	    break;

	case 'g':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		// Names such as this are stored exactly as written, parentheses and mixed case included,
		// unlike the plain lowercase names elsewhere.
		name = "irish (recte Irish Gaelic)";
		break;
	    case 'd':
		name = "scots gaelic recte scottish gaelic";
		break;
	    case 'l':
		name = "galician";
		break;
	    case 'n':
		name = "guarani";
		break;
	    case 'u':
		name = "gujarati";
		break;
	    case 'v':
		name = "manx gaelic";
		break;
	    }
	    break;

	case 'h':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "hausa";
		break;
	    case 'e':
		name = "hebrew";
		break;
	    case 'i':
		name = "hindi";
		break;
	    case 'r':
		name = "croatian";
		break;
	    case 'u':
		name = "hungarian";
		break;
	    case 'y':
		name = "armenian";
		break;
	    }
	    break;

	case 'i':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "interlingua";
		break;
	    case 'd':
		name = "indonesian";
		break;
	    case 'e':
		name = "interlingue";
		break;
	    case 'k':
		name = "inupiak";
		break;
	    case 's':
		name = "icelandic";
		break;
	    case 't':
		name = "italian";
		break;
	    case 'u':
		name = "inuktitut";
		break;
	    }
	    break;

	case 'j':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "japanese";
		break;
	    case 'w':
		name = "javanese";
		break;
	    }
	    break;

	case 'k':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "georgian";
		break;
	    case 'k':
		name = "kazakh";
		break;
	    case 'l':
		name = "greenlandic";
		break;
	    case 'm':
		name = "cambodian";
		break;
	    case 'n':
		name = "kannada";
		break;
	    case 'o':
		name = "korean";
		break;
	    case 's':
		name = "kashmiri";
		break;
	    case 'u':
		name = "kurdish";
		break;
	    case 'w':
		name = "cornish";
		break;
	    case 'y':
		name = "kirghiz";
		break;
	    }
	    break;

	case 'l':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "latin";
		break;
	    case 'b':
		name = "luxemburgish";
		break;
	    case 'n':
		name = "lingala";
		break;
	    case 'o':
		name = "laothian recte laotian";
		break;
	    case 't':
		name = "lithuanian";
		break;
	    case 'v':
		name = "latvian; lettish";
		break;
	    }
	    break;

	case 'm':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'g':
		name = "malagasy";
		break;
	    case 'i':
		name = "maori";
		break;
	    case 'k':
		name = "macedonian";
		break;
	    case 'l':
		name = "malayalam";
		break;
	    case 'n':
		name = "mongolian";
		break;
	    case 'o':
		name = "moldavian";
		break;
	    case 'r':
		name = "marathi";
		break;
	    case 's':
		name = "malay";
		break;
	    case 't':
		name = "maltese";
		break;
	    case 'y':
		name = "burmese";
		break;
	    }
	    break;

	case 'n':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "nauru";
		break;
	    case 'e':
		name = "nepali";
		break;
	    case 'l':
		name = "dutch";
		break;
	    case 'o':
		name = "norwegian";
		break;
	    }
	    break;

	case 'o':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'c':
		name = "occitan";
		break;
	    case 'm':
		name = "afan oromo";
		break;
	    case 'r':
		name = "oriya";
		break;
	    }
	    break;

	case 'p':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "punjabi";
		break;
	    case 'l':
		name = "polish";
		break;
	    case 's':
		name = "pashto, pushto";
		break;
	    case 't':
		name = "portuguese";
		break;

	    }
	    break;

	case 'q':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'u':
		name = "quechua";
		break;
	    }
	    break;

	case 'r':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'm':
		name = "rhaeto romance";
		break;
	    case 'n':
		name = "kirundi";
		break;
	    case 'o':
		name = "romanian";
		break;
	    case 'u':
		name = "russian";
		break;
	    case 'w':
		name = "kinyarwanda";
		break;
	    }
	    break;

	case 's':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "sanskrit";
		break;
	    case 'd':
		name = "sindhi";
		break;
	    case 'e':
		name = "northern sami";
		break;
	    case 'g':
		name = "sangho";
		break;
	    case 'h':
		name = "serbocroatian";
		break;
	    case 'i':
		name = "singhalese";
		break;
	    case 'k':
		name = "slovak";
		break;
	    case 'l':
		name = "slovenian";
		break;
	    case 'm':
		name = "samoan";
		break;
	    case 'n':
		name = "shona";
		break;
	    case 'o':
		name = "somali";
		break;
	    case 'q':
		name = "albanian";
		break;
	    case 'r':
		name = "serbian";
		break;
	    case 's':
		name = "siswati";
		break;
	    case 't':
		name = "sesotho";
		break;
	    case 'u':
		name = "sundanese";
		break;
	    case 'v':
		name = "swedish";
		break;
	    case 'w':
		name = "swahili";
		break;
	    }
	    break;

	case 't':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "tamil";
		break;
	    case 'e':
		name = "telugu";
		break;
	    case 'g':
		name = "tajik";
		break;
	    case 'h':
		name = "thai";
		break;
	    case 'i':
		name = "tigrinya";
		break;
	    case 'k':
		name = "turkmen";
		break;
	    case 'l':
		name = "tagalog";
		break;
	    case 'n':
		name = "setswana";
		break;
	    case 'o':
		name = "tonga";
		break;
	    case 'r':
		name = "turkish";
		break;
	    case 's':
		name = "tsonga";
		break;
	    case 't':
		name = "tatar";
		break;
	    case 'w':
		name = "twi";
		break;
	    }
	    break;

	case 'u':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'g':
		name = "uigur";
		break;
	    case 'k':
		name = "ukrainian";
		break;
	    case 'r':
		name = "urdu";
		break;
	    case 'z':
		name = "uzbek";
		break;
	    }
	    break;

	case 'v':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'i':
		name = "vietnamese";
		break;
	    case 'o':
		name = "volapuk";
		break;
	    }
	    break;

	case 'w':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'o':
		name = "wolof";
		break;
	    }
	    break;
	    
	case 'x':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'h':
		name = "xhosa";
		break;
	    }
	    break;
	    
	case 'y':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'i':
		name = "yiddish";
		break;
	    case 'o':
		name = "yoruba";
		break;
	    }
	    break;
	    
	case 'z':
	    switch((int)word.chars[word.offset + 1])
	    {
	    case 'a':
		name = "zhuang";
		break;
	    case 'h':
		name = "chinese";
		break;
	    case 'u':
		name = "zulu";
		break;
	    }
	    break;
	}

	// Built from the word's current chars before reset replaces them, using the full word.length:
	// 'xx' becomes 'unknown*xx', and 'xyz' ('x' then 'y', which case 'x' lacks) becomes
	// 'unknown*xyz'.
	if (name == null)
	    name =
		"unknown*" +
		new String(word.chars,
			   word.offset, word.length);

	// Hands the chosen name to the Pointer; the trace below reads chars, offset and length again
	// after this call rather than reusing the earlier text.
	word.reset(name);

	if (debug && debugISO639Language)
	    System.out.println("in ISO639Language(" + indexName +
			       ") after cleaning: '" +
			       new String(word.chars,
					  word.offset, word.length) +
			       "'");
    }

    /**
     * Extends the parent's table and sets the field at once from the ini section, defaulting to
     * false.
     */
    public Hashtable getParameters(IniFile ini, IniFileSection section)
    {
        Hashtable ht = super.getParameters(ini, section);
        debugISO639Language =
            section.getBooleanValue("debugISO639Language", false);
        // The key is added only when true, with the string "true"; Init checks only whether the
        // key is present, so its value is never examined.
        if (debugISO639Language)
            ht.put("debugISO639Language", "true");
        return ht;
    }

    /**
     * Expects dataDir to be the first of at least four sibling nodes, with the encoded parameter
     * table under the fourth.
     */
    public void Init(DataDir dataDir, LoadedRules loadedRules, int action[], Hashtable params)
    {
        // the fourth node holds the routine's parameters
        DataDir routine = dataDir.next()
                                 .next()
                                 .next();
        // routine.child() holds the BerHashtable-encoded parameters; getHashtable turns them back
        // into a plain Hashtable.
        BerHashtable routineInfo = new BerHashtable(routine.child());
        Hashtable allParams = routineInfo.getHashtable();
        // Presence alone turns debugging on, and a missing key leaves a value already set by
        // getParameters as it is rather than clearing it.
        if (allParams.get("debugISO639Language") != null)
            debugISO639Language = true;
        // Passes the original first node, not the fourth, with the other arguments unchanged,
        // after the debug flag has been set.
        super.Init(dataDir,
                   loadedRules,
                   action,
                   params);
    }
}
