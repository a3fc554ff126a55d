package ORG.fenrotra.pears;

import ORG.fenrotra.util.IniFile;
import ORG.fenrotra.util.IniFileSection;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Synonyms from the ini file's [synonyms] section, one "variant=preferred" line each, in the form
 * the index holds terms. A search for a variant looks up the preferred term, and a search that
 * finds the preferred term also finds the records indexed under its variants.
 */
class synonyms {
  /** variant to preferred term */
  IniFileSection substitutes;

  void init(IniFile inifile, String section) {
    substitutes = inifile.getSection(section);
    if (substitutes == null) substitutes = new IniFileSection(section);
  }

  /** the preferred term of a variant, else the term **/
  String findSubstituteTerms(String term, char indexId) {
    String s = substitutes.getValue(term);
    return s == null ? term : s;
  }

  /** the terms found, followed by the variants of each that the same index holds **/
  Vector findAdditionalTerms(Vector terms) {
    Vector all = (Vector) terms.clone();
    for (int i = 0; i < terms.size(); i++) {
      pearsTerm t = (pearsTerm) terms.elementAt(i);
      for (Enumeration e = substitutes.keys(); e.hasMoreElements();) {
        String variant = (String) e.nextElement();
        if (!t.term.equalsIgnoreCase((String) substitutes.get(variant)) || t.term.equalsIgnoreCase(variant)) continue;
        try {
          pearsTerm v = pearsTerm.find(variant, t.indexID, t.fs);
          if (v != null && v.matched()) all.addElement(v);
        } catch (IOException ex) {
          System.out.println("synonyms: unable to look up " + variant + ": " + ex);
        }
      }
    }
    return all;
  }
}
