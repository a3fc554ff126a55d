/*
 * Holds a database's description: indexing rules, data rules, block size, record ID index, largest
 * index ID, name and optional RecordModifier classes. It is built either by decoding a BER record
 * whose child fields are keyed by field IDs 1 to 8, or from an ini file, in which case Save
 * encodes the result at once so dbdesc holds the encoded form. Problems found while building are
 * printed and clear isOK rather than throwing, and OK combines that flag with the indexing rules'
 * own check. toString renders the description as ini-style text, and main prints one built from
 * either a .pdb database or an ini file.
 */
package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.ber.BerString;
import ORG.fenrotra.ber.DataDir;
import ORG.fenrotra.util.IniFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *  This class is used to hold all database descriptive information, including
 *  index and data rules and a variety of control information.
 *
 * @see         DBReporter
 * @see         IndexingRules
 * @see         DataRules
 */
public class DBDesc {

  /**
   * Field ID of the indexing rules in the BER directory; the other fields use the literal IDs 2 to
   * 8 in the constructor and Save.
   */
  public final static short		INDEXING_RULES = 1;
  public final static String	none = "No Database Name Provided";
  /**
   * Starts true and is only ever set to false, by either constructor, when a class cannot be
   * loaded or the settings conflict.
   */
  boolean						isOK = true;
  IndexingRules					indexingRules;
  DataRules						dataRules;
  BerString						dbdesc;
  public int					blocksize;
  public int					largestIndexID;
  /**
   * A negative value means no record ID index: Save then omits field 3, and toString omits the
   * line when the value is -1.
   */
  public int					recordIDIndex = -1;
  public String					dbname = none;
  public String                 ignoreFieldsInComparisonClassName = null;
  public String                 recordModifierClassName = null;
  public RecordModifier         ignoreFieldsInComparison = null;
  public RecordModifier         recordModifier = null;
  
  /**
   * Walks each child of the top-level directory and dispatches on its field ID. Unknown IDs are
   * skipped, and fields absent from the record keep their defaults, so recordIDIndex stays -1 and
   * dbname stays equal to none.
   */
  public DBDesc(byte[] dbdesc) {
    Class c = null;
    this.dbdesc = new BerString(dbdesc);
    DataDir dir = new DataDir(this.dbdesc);
    for (DataDir subdir=dir.child(); subdir!=null; subdir=subdir.next()) {
      switch (subdir.fldid()) {
        case	INDEXING_RULES:
          indexingRules = new IndexingRules(subdir.getBytes());
          break;
        case	2:	// blocksize
          blocksize = subdir.getInt();
          break;
        case	3: // recordIDIndex
          recordIDIndex = subdir.getInt();
          break;
        case	4:	// largestIndexID
          largestIndexID = subdir.getInt();
          break;
        case	5: // data rules
          dataRules = new DataRules(subdir.getBytes());	// data rules
          break;
        case	6: // DBname
          dbname = subdir.getString();
          break;
        // The class is looked up by name and created through its no-argument constructor; failures
        // are printed and clear isOK instead of stopping the parse.
        case    7: // RecordModifier class
          recordModifierClassName = subdir.getString();
          try {
            c = Class.forName(recordModifierClassName);
          } catch (ClassNotFoundException e) {
            System.out.println("RecordModifier class not found: "+e);
            isOK = false;
          }
          try {
            recordModifier = (RecordModifier)c.newInstance();
          } catch (Exception e) {
            System.out.println("Unable to load RecordModifier class: "+e);
            isOK = false;
          }
          break;
        case    8: // IgnoreFieldsInComparison class
          ignoreFieldsInComparisonClassName = subdir.getString();
          // Reset so that a class found earlier for field 7 is not reused when this lookup fails.
          c = null;
          try {
            c = Class.forName(ignoreFieldsInComparisonClassName);
          } catch (ClassNotFoundException e) {
            System.out.println("Ignore Fields In Comparison class not found: "+e);
            isOK = false;
          }
          try {
            ignoreFieldsInComparison = (RecordModifier)c.newInstance();
          } catch (Exception e) {
            System.out.println("Unable to load Ignore Fields In Comparison class: "+e);
            isOK = false;
          }
          break;
      }
    }
  }

  /**
   * Reads the DB section with defaults: blocksize 16*1024 = 16384, RecordIDIndex -1 and Name equal
   * to none. largestIndexID is copied from the indexing rules rather than read from the file.
   */
  public DBDesc(IniFile inifile) throws IOException {
    Class c = null;
    indexingRules = new IndexingRules(inifile);
    dataRules = new DataRules(inifile);
    largestIndexID = indexingRules.largestIndexID;
    blocksize = inifile.getIntValue("DB", "blocksize", 16*1024);
    recordIDIndex = inifile.getIntValue("DB","RecordIDIndex", -1);

    recordModifierClassName = inifile.getValue("DB", "RecordModifierClass");
    // The modifier is optional; with no RecordModifierClass key none of the checks below run.
    if (recordModifierClassName != null) {

      /*
       * Can't both replace recordIDs and use recordIDIndex
       */
      if (recordIDIndex >= 0) {
        System.out.println("RecordModifiers and RecordIDIndexes are not compatible");
        isOK = false;
      }

      try {
        c = Class.forName(recordModifierClassName);
      } catch (ClassNotFoundException e) {
        System.out.println("RecordModifier class not found: "+e);
        isOK = false;
      }

      try {
        recordModifier = (RecordModifier)c.newInstance();
      } catch (Exception e) {
        System.out.println("Unable to load RecordModifier class: "+e);
        isOK = false;
      }

      // The whole ini file is passed in so the modifier can read its own settings from it.
      try {
        recordModifier.init(inifile);
      } catch (Exception e) {
        System.out.println("Unable to initialize RecordModifier: "+e);
        isOK = false;
      }
    }

    // This class name comes from the Bartlett section, not the DB section.
    ignoreFieldsInComparisonClassName = inifile.getValue("Bartlett", "IgnoreFieldsInComparisonClass");
    if (ignoreFieldsInComparisonClassName != null) {
      c = null;

      try {
        c = Class.forName(ignoreFieldsInComparisonClassName);
      } catch (ClassNotFoundException e) {
        System.out.println("ignoreFieldsInComparison class not found: "+e);
        isOK = false;
      }

      try {
        ignoreFieldsInComparison = (RecordModifier)c.newInstance();
      } catch (Exception e) {
        System.out.println("Unable to load ignoreFieldsInComparison class: "+e);
        isOK = false;
      }

      try {
        ignoreFieldsInComparison.init(inifile);
      } catch (Exception e) {
        System.out.println("Unable to initialize ignoreFieldsInComparison: "+e);
        isOK = false;
      }
    }

    // A record ID index must name an index defined by the indexing rules; for example
    // RecordIDIndex=3 with no index 3 defined clears isOK.
    if (recordIDIndex >= 0 && !indexingRules.isAnIndex(recordIDIndex)) {
      System.out.println("RecordIDIndex "+recordIDIndex+" not defined");
      isOK = false;
    }
    dbname = inifile.getValue("DB","Name", none);
    // Encodes the new description right away, so dbdesc holds its BER form as soon as construction
    // ends.
    Save();
  }

  public IndexingRules getIndexingRules() {
    return indexingRules;
  }

  public DataRules getDataRules() {
    return dataRules;
  }

  /**
   * Needs indexingRules to be set, since its own OK result is part of the answer.
   */
  final public boolean OK() {
    return isOK && indexingRules.OK();
  }

  /**
   * Builds a fresh directory each time. Field 3 is added only when recordIDIndex is non-negative
   * and field 7 only when a class name is set; dbdesc is replaced and its bytes returned.
   */
  public byte[] Save() {
    DataDir dir = new DataDir(0,1);
    dir.add(INDEXING_RULES,1,indexingRules.Save());
    dir.add(2,1,blocksize);
    if (recordIDIndex >= 0) dir.add(3,1,recordIDIndex);
    dir.add(4,1,largestIndexID);
    dir.add(5,1,dataRules.Save());
    dir.add(6,1,dbname);		// DBname
    if (recordModifierClassName != null)
      dir.add(7,1,recordModifierClassName);	// RecordModifier class
    dbdesc = new BerString(dir);
    return dbdesc.record();
  }

  /**
   * Counts only the two rule sets; block size, name and the other fields add nothing.
   */
  public int sizeOf() {
    return indexingRules.sizeOf() + dataRules.sizeOf();
  }
  
  /**
   * Renders the description as ini-style text. The rule lines are sorted so that lines for the
   * same index sit next to each other. A new [RuleN] or [DocRuleN] section starts whenever the
   * index or the kind of rule changes. Only indexingRules is tested for null, yet dataRules is used
   * as well.
   */
  public String toString() {
    boolean docRule=false;
    boolean routineDone = false;
    int docRuleNum = 1;
    int ruleNum = 1;
    String lastIndex = "";
    boolean lastDocRule = false;
    StringBuffer sb = new StringBuffer();
      sb.append("[DB]\n");
      sb.append("Name=").append(dbname).append('\n');
      sb.append("Blocksize=").append(blocksize).append('\n');
      if (recordIDIndex != -1)
        sb.append("RecordIDIndex=").append(recordIDIndex).append('\n');
      if (indexingRules != null) {
        StringTokenizer st = new StringTokenizer(indexingRules.toString()+dataRules.toString(),"\n");
        String[] lines = new String[st.countTokens()];
        int i;
        // Copies the tokens into an array so they can be sorted before sections are built.
        for (i=0; i<lines.length; i++) lines[i] = st.nextToken();
        Arrays.sort(lines);
        for (i=0; i<lines.length; i++) {
          // Tokens are split on '=' and ','; "index" or "docindex" is followed by the index value,
          // and any other token is a type followed by its value. A line that tokenises to index,
          // 2, Routine, X gives index 2, type Routine and value X.
          st = new StringTokenizer(lines[i],"=,\n");
          String value=null, type=null, index=null;
          while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.equals("index")) {
              index = st.nextToken();
              docRule=false;
            } else if (t.equals("docindex")) {
              index = st.nextToken();
              docRule=true;
            } else {
              type = t;
              value = st.nextToken();
            }
          }
          // Rule and DocRule sections are numbered by separate counters, and routineDone is
          // cleared for each new section.
          if (!index.equals(lastIndex) || docRule != lastDocRule) {
            if (docRule)
              sb.append("\n[DocRule").append(docRuleNum++).append("]\n");
            else
              sb.append("\n[Rule").append(ruleNum++).append("]\n");
            // Parsing normalises the index text, so "007" is written as Index=7.
            sb.append("Index=").append(Integer.parseInt(index)).append('\n');
            routineDone = false;
          }
          lastIndex = index;
          lastDocRule = docRule;
          // Only the first Routine line in a section is written; later ones in the same section
          // are skipped.
          if (type.equals("Routine")) {
            if (routineDone) continue;
            routineDone = true;
          }
          sb.append(type).append('=').append(value).append('\n');
        }
      } else
        sb.append("# No IndexingRules specified\n");
    return sb.toString();
  }

  /**
   * Exits with status 16 after printing, so callers never continue past it.
   */
  static void usage() {
    System.out.println("usage: java DBDesc [-i<dbdesc.ini>] [-d<dbname>]");
    System.out.println("\tEither a database description or a database must be provided.");
    System.exit(16);
  }

  /**
   * Each -d or -i argument builds a new DBDesc that replaces the previous one, so only the last is
   * printed. -d opens name+".pdb" and decodes record 0 of its header file as the description.
   */
  public static void main(String[] args) throws DbOutOfSyncException, IOException {
    DBDesc d = null;
    System.out.println("\nDBDesc run starting on "+new Date());
    for (int i=0; i<args.length; i++) {
      System.out.println("\t"+args[i]);
      if (args[i].charAt(0)=='-') {
        // A bare "-" maps to a space so that it reaches the default branch.
        switch (args[i].length() > 1 ? args[i].charAt(1) : ' ') {
          case	'd':
            try {
              FreespaceFile fsf = new FreespaceFile(args[i].substring(2)+".pdb");
              FragmentFile ff = new FragmentFile(fsf);
              HedrFile hedr = new HedrFile(ff);
              d = new DBDesc(hedr.ReadByteRecord(0));
            } catch (IOException e) {
              System.out.println("Unable to open file "+args[i].substring(2));
              System.out.println(e);
              System.exit(16);
            } catch (NoSuchRecordException e) {
              System.out.println("Unable to load dbdesc for file "+args[i].substring(2));
              e.printStackTrace();
              System.exit(16);
            }
            break;
          case	'i':
            d = new DBDesc(new IniFile(args[i].substring(2)));
            break;
          default:
            System.out.println("unrecognized argument!");
            usage();
        }
      } else usage();
    }
    System.out.println(d);
  }
}
