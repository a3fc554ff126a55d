package ORG.fenrotra.pears;

import ORG.fenrotra.util.IniFile;

import java.util.Vector;

/**
 * Don't load any synonyms
 */
class nosyns extends synonyms {
  private static final boolean debug=false;

  /** nothing to load **/
  void init(IniFile inifile, String section) {
  }

  /** returns the term unchanged **/
  String findSubstituteTerms(String term, char indexId) {
    // Chosen by pears.open when the ini file has no synonyms section, so lookups pass through
    // unchanged.
    return term;
  }

  /** returns the terms unchanged **/
  Vector findAdditionalTerms(Vector terms) {
    return terms;
  }
}
