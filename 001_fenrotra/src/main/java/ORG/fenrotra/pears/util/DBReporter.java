/*
 * Reports size and content statistics for a database made of one or more file sets held in a map,
 * each bundling freespace, fragment, header, postings and index files. Each getter walks every
 * file set: counts are summed, while file name, block size and largest record ID come from the
 * file set whose indexID is 0. toString(verbose, regressionTest) gathers all counts in one pass,
 * then writes them as dotted lines, and Report prints that text. main opens a named .pdb database
 * as a single file set and prints a verbose report.
 */
package ORG.fenrotra.pears.util;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * pears.util.DBReporter
 * <br><br>
 * This class will report the following information about the database specified:
 * <ul>
 * <li>
 * Database name
 * </li>
 * <li>
 * Total number of regions
 * </li>
 * <li>
 * Blocksize of regions/blocks
 * </li>
 * <li>
 * Total database size
 * </li>
 * <li>
 * Number of data regions
 * </li>
 * <li>
 * Number of index regions
 * </li>
 * <li>
 * Number of miscellaneous regions
 * </li>
 * <li>
 * Number of indirection regions (verbose only)
 * </li>
 * <li>
 * Number of indirection map regions (verbose only)
 * </li>
 * <li>
 * Number of freespace regions (verbose only)
 * </li>
 * <li>
 * Number of records
 * </li>
 * <li>
 * Number of terms
 * </li>
 * <li>
 * Number of postings lists
 * </li>
 * </ul>
 */
public class DBReporter {
  /**
   * Set to "###.00" in every constructor, so sizes are shown with two decimals.
   */
  DecimalFormat df = new DecimalFormat();
  FastIteratingHashMap files;
  /**
   * Threshold for moving to the next size unit; units step by 1000, not 1024.
   */
  int oneMeg = 1000000;
  
  /**
   * Wraps the files in a file set with index ID 0, taking the freespace file from ff.fsf, so the
   * lookups that search for indexID 0 find it.
   */
  public DBReporter(FragmentFile ff, HedrFile hedr, IndxFile indx, PostFile post) {
    FileSet fs = new FileSet(0,ff.fsf,ff,hedr,post,indx);
    FastIteratingHashMap files = new FastIteratingHashMap();
    files.put(new Integer(0),fs);
    this.files = files;
    df.applyPattern("###.00");
  }
  
  public DBReporter(FileSet fs) {
    FastIteratingHashMap files = new FastIteratingHashMap();
    files.put(new Integer(0),fs);
    this.files = files;
    df.applyPattern("###.00");
  }
  
  /**
   * The map is used as given; if no entry has indexID 0, the file name is null and the block size
   * 0.
   */
  public DBReporter(FastIteratingHashMap files) {
    this.files = files;
    df.applyPattern("###.00");
  }

  /**
   * Returns 0 when no file set has indexID 0.
   */
  public int getBlocksize() {
    Enumeration enumer = files.elements();
    int blocksize = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      if (fs.indexID == 0) {
        blocksize = fs.fsf.getBlocksize();
        break;
      }
    }
    return blocksize;
  }

  public String getFilename() {
    Enumeration enumer = files.elements();
    String filename = null;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      if (fs.indexID == 0) {
        filename = fs.fsf.getFilename();
        break;
      }
    }
    return filename;
  }

  /**
   * Returns -1 when no file set has indexID 0.
   */
  public int getLargestRecordID() {
    Enumeration enumer = files.elements();
    int recordID = -1;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      if (fs.indexID == 0) {
        recordID = fs.ff.getLargestFragmentID();
        break;
      }
    }
    return recordID;
  }

  public int getNumDataRegions() {
    Enumeration enumer = files.elements();
    int numFragRegions = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      numFragRegions += fs.ff.numFragRegions;
    }
    return numFragRegions;
  }

  public int getNumIndxRegions() {
    Enumeration enumer = files.elements();
    int numIndxRegions = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      // Only the first element of each numIndxRegions array is counted.
      numIndxRegions += fs.indx.numIndxRegions[0];
    }
    return numIndxRegions;
  }

  public int getNumMiscRegions() {
    Enumeration enumer = files.elements();
    int numMiscRegions = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      // Each file set adds indirection, map and freespace regions plus one for its HEDR file; for
      // example 2 + 1 + 3 + 1 = 7.
      numMiscRegions += fs.ff.idir.numRegions +
                        fs.ff.idir.numMapRegions +
                        fs.fsf.getNumFreespaceRegions() +
                        1;	/* for the HEDR file */ 
    }
    return numMiscRegions;
  }

  public int getNumPostingsLists() {
    Enumeration enumer = files.elements();
    int numLists = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      numLists += fs.post.numLists;
    }
    return numLists;
  }

  public int getNumRecs() {
    Enumeration enumer = files.elements();
    int numRecs = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      numRecs += fs.hedr.numRecs;
    }
    return numRecs;
  }
  
  public int getNumRegions() {
    Enumeration enumer = files.elements();
    int numRegions = 0;
    String filename = null;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      numRegions += fs.fsf.getNumRegions();
    }
    return numRegions;
  }

  public int getNumTerms() {
    Enumeration enumer = files.elements();
    int numTerms = 0;
    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      numTerms += fs.indx.numTerms;
    }
    return numTerms;
  }

  /**
   * Non-verbose, and stamped with the current date.
   */
  public void Report() { Report(false,false); }
  
  public void Report(boolean verbose, boolean regressionTest) {
    System.out.println(toString(verbose,regressionTest));
  }
  
  public String toString() {return toString(false,false);}
  
  /**
   * Gathers every count in one pass over the file sets instead of calling each getter, then
   * formats them.
   */
  public String toString(boolean verbose, boolean regressionTest) {
    Enumeration enumer = files.elements();
    int blocksize = 0;
    int numFragRegions = 0;
    int numFreespaceRegions = 0;
    int numIdirRegions = 0;
    int numIndxRegions = 0;
    int numLists = 0;
    int numMapRegions = 0;
    int numMiscRegions = 0;
    int numRecs = 0;
    int numRegions = 0;
    int numTerms = 0;
    String filename = null;
    StringBuffer sb = new StringBuffer();

    while (enumer.hasMoreElements()) {
      FileSet fs = (FileSet)enumer.nextElement();
      // Name and block size stay null and 0 unless a file set has indexID 0.
      if (fs.indexID == 0) {
        filename = fs.fsf.getFilename();
        blocksize = fs.fsf.getBlocksize();
      }
      numIndxRegions += fs.indx.numIndxRegions[0];
      numIdirRegions += fs.ff.idir.numRegions;
      numFragRegions += fs.ff.numFragRegions;
      numFreespaceRegions += fs.fsf.getNumFreespaceRegions();
      numLists += fs.post.numLists;
      numMapRegions += fs.ff.idir.numMapRegions;
      numMiscRegions += fs.ff.idir.numRegions +
                        fs.ff.idir.numMapRegions +
                        fs.fsf.getNumFreespaceRegions() +
                        1;	/* for the HEDR file */ 
      numRecs += fs.hedr.numRecs;
      numRegions += fs.fsf.getNumRegions();
      numTerms += fs.indx.numTerms;
    }

    sb.append("\nReport generated on ");
    // A fixed phrase replaces the date so regression output can be compared from run to run.
    if (regressionTest)
      sb.append("a regression test\n");
    else
      sb.append(new Date().toString()).append('\n');
    
    sb.append("Database name:..................................").append(filename)
      .append('\n')
      .append("Number of regions in database:..................").append(numRegions)
      .append('\n')
      .append("Blocksize of regions:...........................").append(blocksize)
      .append('\n')
      .append("Total database size:............................");
    // Multiplied as longs because the product of two ints can exceed the int range for large
    // databases.
    long filesize = (long)blocksize*(long)numRegions;
    // Each step divides by 1000 with integer truncation before the final division gives the
    // fraction. For example, 16384 * 10 = 163840 prints 163.84KB, while 16384 * 100 = 1638400
    // becomes 1638 and prints 1.64MB.
    if (filesize<oneMeg) {
      sb.append(df.format(filesize/1000.))
        .append("KB");
    } else {
      filesize = filesize/1000;
      if (filesize<oneMeg) {
        sb.append(df.format(filesize/1000.))
          .append("MB");
      } else {
        filesize = filesize/1000;
        if (filesize<oneMeg) {
          sb.append(df.format(filesize/1000.))
            .append("GB");
        } else {
          // TB is the last unit; larger sizes simply show more digits.
          filesize = filesize/1000;
          sb.append(df.format(filesize/1000.))
            .append("TB");
        }
      }
    }
    sb.append('\n');
    sb.append("Number of data regions in database:.............").append(numFragRegions)
      .append('\n')
      .append("Number of index regions in database:............").append(numIndxRegions)
      .append('\n');
    // In verbose mode, indirection, map and freespace regions get their own lines, so the
    // miscellaneous line shows only the HEDR regions, one per file set.
    if (verbose)
      sb.append("Number of indirection regions in database:......").append(numIdirRegions)
        .append('\n')
        .append("Number of indirection map regions in database:..").append(numMapRegions)
        .append('\n')
        .append("Number of freespace regions in database:........").append(numFreespaceRegions)
        .append('\n')
        .append("Number of miscellaneous regions in database:....")
        .append(numMiscRegions - numIdirRegions - numMapRegions - numFreespaceRegions)
        .append('\n')
        ;
    else
    sb.append("Number of miscellaneous regions in database:....").append(numMiscRegions)
      .append('\n');
    sb.append("Number of records in database:..................").append(numRecs)
      .append('\n')
      .append("Number of index terms in database:..............").append(numTerms)
      .append('\n')
      .append("Number of postings lists in database:...........").append(numLists);
    return sb.toString();
  }

  private static void usage() {
    System.out.println("usage: java DBReporter dbname");
    System.exit(16);
  }

  /**
   * Main is given the name of an existing database and that database is
   * then examined and a verbose report is written to <b>System.out</b>.
   */
  public static void main(String[] args) {
    // Every plain argument opens a database and is stored under key 0, so later names replace
    // earlier ones and only the last is reported. A failed open prints the error and exits with
    // 16.
    DBReporter dbr = null;
    FastIteratingHashMap files = new FastIteratingHashMap();
    FreespaceFile fsf = null;
    for (int i=0; i<args.length; i++) {
      // Every option is rejected, since the switch has only a default branch that calls usage.
      if (args[i].charAt(0)=='-') {
        switch (args[i].length() > 1 ? args[i].charAt(1) : ' ') {
          default:
            System.out.println("unrecognized argument!");
            usage();
        }
      } else {
        String dbname = args[i]+".pdb";
        try {
          fsf = new FreespaceFile(dbname);
          FragmentFile ff = new FragmentFile(fsf);
          HedrFile hedr = new HedrFile(ff);
          IndxFile indx = new IndxFile(fsf);
          PostFile post = new PostFile(ff);
          FileSet fs = new FileSet(0,fsf,ff,hedr,post,indx);
          files.put(new Integer(0),fs);
          dbr = new DBReporter(files);
        } catch (IOException e) {
          System.out.println("Can't open database \""+dbname+"\"");
          e.printStackTrace();
          System.exit(16);
        }
      }
    }
    // fsf is still null only when no name was given, because a failed open has already exited.
    if (fsf == null) {
      System.out.println("No database specified!");
      usage();
    }
    dbr.Report(true,false);
  }
}
