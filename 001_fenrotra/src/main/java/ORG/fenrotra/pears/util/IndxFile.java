package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.util.Util;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

/**
 * This class does the actual management of the B-tree, so most of the work that
 * get()s, etc. perform must be done here.
 */
public class IndxFile {
  /**
   * n.b. the debug flag has to be set here and then you have to manually
   * recompile the source
   */
  final static boolean debug = false;
  static Pointer nullPtr = new Pointer((byte[]) null, 0, 0);
  public boolean fillOnlyHalfFull = false;
  boolean debugFlag = false;
  boolean evenNodeSplits = true;
  boolean isClosed = false;
  Cache cache;
  DBDesc dbdesc = null;
  FreespaceFile fsf;
  int blocksize;
  int[] leftHandTruncationIndex = null;
  int[] numIndxRegions = new int[1];
  int rootNodeType;
  Integer rootNodeNum;
  Integer indxLockObject = new Integer(
      0);
  int numTerms;
  Pool terms;
  int[] postingsDistribution;
  Thread debugThread = null;
  int numValidatedTerms;
  int numLeafNodes = 0;
  long totalFreebytes = 0;

  /**
   * Constructor for IndxFile.
   */
  public IndxFile(FreespaceFile fsf) throws IOException {
    this(fsf, null);
  }

  /**
   * Constructor for IndxFile.
   */
  public IndxFile(FreespaceFile fsf, DBDesc dbdesc) throws IOException {
    this(fsf, dbdesc, 100);
  }

  /**
   * Constructor for IndxFile.
   */
  public IndxFile(FreespaceFile fsf, DBDesc dbdesc, int cacheSize)
      throws IOException {
    this.fsf = fsf;
    this.dbdesc = dbdesc;
    postingsDistribution = new int[1000];
    if (null != dbdesc) {
      leftHandTruncationIndex = dbdesc.indexingRules.leftHandTruncationIndex;
    }
    blocksize = fsf.getBlocksize();
    cache = new Cache(new IndexNode(blocksize), fsf, cacheSize);
    cache.indx = this;
    // read the FreespaceFile stuff necessary for Indexing
    rootNodeNum = new Integer(fsf.getInt("IndxFile", "rootNodeNum", //$NON-NLS-1$ //$NON-NLS-2$
        -1));
    numIndxRegions[0] = fsf.getInt("IndxFile", "numIndxRegions", 1); //$NON-NLS-1$ //$NON-NLS-2$
    numTerms = fsf.getInt("IndxFile", "numTerms", 1); //$NON-NLS-1$ //$NON-NLS-2$
    if (rootNodeNum.intValue() == -1) {
      IndexNode root = (IndexNode) cache.getEmptyRegion();
      rootNodeType = 0;
      root.init((short) rootNodeType);
      rootNodeNum = new Integer(root.intRegionNum);
      Pointer p = new Pointer(Region.getIntData(-1), 0, 4);
      // the following term must sort *after* all possible terms
      byte[] utf8Bytes = Util.getUTF8Bytes("End Of Index"); //$NON-NLS-1$
      try {
        root.AddTerm(
            /* term */utf8Bytes,
            /* indexID */Integer.MAX_VALUE,
                   /* postings */0,
                   /* data */p,
                   /* termNum */1,
         false);
        cache.writeQuietly(root);
      } catch (IndexNodeFull e) {
      } catch (IndexTermTooBig e) {
      }
    }
    terms = new Pool(new Term(), 10);
    IndexNode root = (IndexNode) cache.readAndKeep(rootNodeNum);
    rootNodeType = root.getType();
    cache.free(root);
      if (numIndxRegions[0] == 1) {
        fillOnlyHalfFull = true;
        evenNodeSplits = false;
      }
  }

  /**
   * Add a Term to the index.
   */
  public void AddTerm(Term term, IndexWorkSpace workspace)
      throws DbOutOfSyncException, IOException, IndexTermTooBig {
    short type = term.node.getType();
    if (term.getTermNum() > term.node.getNumTerms()) {
      System.out.println("Oops!  Adding term " + term //$NON-NLS-1$
          + " beyond the last term in the node:\n" + term.node); //$NON-NLS-1$
      throw new IOException("Oops!  Adding term " + term //$NON-NLS-1$
          + " beyond the last term in the node"); //$NON-NLS-1$
    }
    int postings = term.getPostings();
    if (postings > 999) {
      ++postingsDistribution[999];
    } else {
      ++postingsDistribution[postings];
    }
    if (term.fExactMatch) {
      replaceTerm(term, workspace);
      return;
    }
    try {
      term.node.AddTerm(term.utf8Term, term.indexID, term.postings, term.data,
          term.termNum, fillOnlyHalfFull);
      cache.writeQuietly(term.node);
      term.node = null;
    } catch (IndexNodeFull nf) {
      // split at the point of the new term if it lies to the left of the
      // node's last term, otherwise at half+1
      int median = term.node.getNumTerms();
      int half = median / 2 + 1;
      if (term.getTermNum() < term.node.getNumTerms()) {
        median = term.getTermNum();
      }
      // with even node splits, override the median calculation with the
      // traditional half+1; similarly, if this is not a leaf node, force an
      // even split
      if (evenNodeSplits || type > 0 || median < half) {
        median = half;
      }
      splitNodeAndAddTerm(term, median, workspace);
      term.node = null;
      // a leaf term that split its node gets its rotations below, like any other
    } catch (IndexTermTooBig e) {
      cache.writeQuietly(term.node);
      term.node = null;
      throw e;
    }
    if ((type == 0)
        && (leftHandTruncationIndex != null)
        && (leftHandTruncationIndex[term.indexID] != 0)) {
      int indexID = leftHandTruncationIndex[term.indexID];
      // Index all rotations of this term, joined by a '\4' separator
      String wildCardTerm = new String(term.utf8Term, "UTF8");
        int truncLength = wildCardTerm.length();
        char[] newTermChars = new char[truncLength * 2 + 1];
        wildCardTerm.getChars(0, truncLength, newTermChars, 0);
        newTermChars[truncLength] = (char)4;
        wildCardTerm.getChars(0, truncLength, newTermChars, truncLength + 1);
        for (int i = 0; i < truncLength; i++) {
          String partialTerm = new String(newTermChars, i, truncLength + 1);
          Term newTerm = getAndLockTerm(partialTerm, indexID);
          newTerm.data = term.data;
          newTerm.postings = term.postings;
          if (!newTerm.fExactMatch) {
            newTerm.setTerm(partialTerm);
            newTerm.indexID = indexID;
            incrementNumTerms(1);
          }
          AddTerm(newTerm, workspace);
          newTerm.data = null;
          newTerm.free();
        }
      }
  }

  public void cacheStatus() {
    cache.cacheStatus();
    System.out.println("Root node is in region " + rootNodeNum); //$NON-NLS-1$
  }

  /**
   * Stores the index bookkeeping in the freespace file and commits the cache.
   */
  public void commit() throws IOException {
    fsf.put("IndxFile", "rootNodeNum", rootNodeNum); //$NON-NLS-1$ //$NON-NLS-2$
    fsf.put("IndxFile", "numIndxRegions", numIndxRegions[0]); //$NON-NLS-1$ //$NON-NLS-2$
    fsf.put("IndxFile", "numTerms", numTerms); //$NON-NLS-1$ //$NON-NLS-2$
    cache.commit();
  }

  public void close() throws IOException {
    // write out the outstanding updates
    commit();
    // close up the pools
    terms.close();
    // close up the cache
    cache.close();
  }

  /**
   * Unlinks the node from its siblings and returns its region to the
   * freespace file.
   */
  private void detachFromSiblingNodes(IndexNode node) throws IOException {
    int nextnum = node.nextNode;
    int prevnum = node.prevNode;
    // fix up the pointers of the nodes on the left and right
    if (nextnum > 0) {
      IndexNode n = (IndexNode) cache.readAndLock(nextnum);
      n.setPrevNum(prevnum);
      cache.writeQuietly(n);
    }
    if (prevnum > 0) {
      IndexNode n = (IndexNode) cache.readAndLock(prevnum);
      n.setNextNum(nextnum);
      cache.writeQuietly(n);
    }
    fsf.returnEmptyRegion(node);
    --numIndxRegions[0];
  }

  /**
   * This is only intended for debugging.
   */
  public void dumpParents(IndexNode node) throws IOException {
    IndexNode parent = findParentNode(node);
    if (parent != null) {
      System.out.println(parent);
      dumpParents(parent);
      parent.WriteUnlock();
      cache.free(parent);
    }
  }

  /**
   * Lists how many added terms had each postings count (999 counts 999 or
   * more).
   */
  public String dumpPostingsDistribution() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < 1000; i++) {
      if (postingsDistribution[i] > 0) {
        buf.append(i).append('=').append(postingsDistribution[i]).append('\n');
      }
    }
    return buf.toString();
  }

  /**
   * Finds the beginning of a '*' pattern
   */
  private String findBeginning(char[] pattern) {
    if (pattern.length == 0) {
      System.out.print("in IndxFile.findBeginning: zero length pattern"); //$NON-NLS-1$
      return null; // zero length pattern?!?
    }
    for (int i = 0; i < pattern.length; i++) {
      switch (pattern[i]) {
        case '\5':
        case '\3':
        case '\2':
        case '\1': {
          // wildcards have no place so early in the pattern
          if (i == 0) {
            System.out.print("in IndxFile.findBeginning: bad pattern: "); //$NON-NLS-1$
            for (int j = 0; j < pattern.length; j++) {
              System.out.print("'" + pattern[j] + "'(0x" //$NON-NLS-1$,  //$NON-NLS-2$
                  + Integer.toHexString(pattern[j]) + ")"); //$NON-NLS-1$
            };
            System.out.println();
            return null;
          }
          return new String(pattern, 0, i);
        }
        default: {
          // not a wildcard - this may be part of the literal text
          continue;
        }
      }
    }
    // if we get this far, we must have processed the entire pattern without
    // finding a wildcard
    return new String(pattern);
  }

  /**
   * Finds the end of a '*' pattern
   */
   private String findEnd(char[] beginning) {
     if (beginning.length == 0) {
       System.out.print("in IndxFile.findEnd: zero length pattern"); //$NON-NLS-1$
       return null; // zero length pattern?!?
    }
    beginning[beginning.length - 1]++;
    return new String(beginning);
  }

  /**
   * Given a term, find the node that should contain it. If level > 0, this
   * method will find a node of the requested type, even though it may not
   * contain the given term. If level == 0, this will find the leaf node
   * containing the given term, if any, and if there is no such term, it will
   * find the leaf node that *should* contain the term.
   */
private IndexNode findContainingNode(int level, byte[] utf8Term, int indexID,
                                       boolean write) throws DbOutOfSyncException,
      IOException {
    return findContainingNode(level, utf8Term, indexID, write, null, false);
  }

  /**
   * Similar to the above method, but takes a debug tracing parameter.
   */
private IndexNode findContainingNode(int level, byte[] utf8Term, int indexID,
                                       boolean write, boolean debug)
      throws DbOutOfSyncException, IOException {
    return findContainingNode(level, utf8Term, indexID, write, null, debug);
  }

  /**
   * Descends from the root to a node of the requested level; with write set,
   * the returned node is write-locked.
   */
private IndexNode findContainingNode(int level, byte[] utf8Term, int indexID,
                                       boolean write,
                                       String theTermOnly, boolean debug) throws DbOutOfSyncException,
      IOException {
    int numRight = 0; // performance tuning only
    // we cannot possibly be looking for a node above the current root node
    if (level > rootNodeType) {
      return null;
    }
    // if level == rootNodeType, then return the actual root node
    if (level == rootNodeType) {
      return (IndexNode) cache.read(rootNodeNum, write);
    }
    IndexNode node = (IndexNode) cache.read(rootNodeNum);
    IndexNode newNode;
    if (debug) {
      String term;
      try {
        term = new String(utf8Term, "UTF8"); //$NON-NLS-1$
      } catch (Exception e) {
        term = "(" + e.getMessage() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      System.out.println(name() + ": in findContainingNode: looking for term " //$NON-NLS-1$
          + term + "/" + indexID + " in a node of type " + level); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println(name() + ": root node:" + node); //$NON-NLS-1$
    }
    short nodetype = node.getType();
    // "level" is our final return point, but as we descend the tree, the type
    // of the node decrements, so start with the current node type
    while (nodetype > level) {
      // make sure we found a node of the expected type
      if (node.getType() != nodetype) {
        System.out.println(name() + ": in findContainingNode: throwing DbOutOfSyncException"); //$NON-NLS-1$
        StringBuffer buf = new StringBuffer();
        buf.append(name()).append(": Expected a node of type ") //$NON-NLS-1$
            .append(nodetype).append(" but got ") //$NON-NLS-1$
            .append(node.getType()).append(" instead"); //$NON-NLS-1$
        System.out.println(name() + ": looking for term " //$NON-NLS-1$
            + new String(utf8Term) + "/" + indexID); //$NON-NLS-1$
        System.out.println(name() + ": got this node by mistake: " + node); //$NON-NLS-1$
        System.out.println(buf.toString());
        // Make sure to unlock and free node
        if (node.isWriteLocked() && (node.getOwner() == Thread.currentThread())) {
          node.WriteUnlock();
        }
        cache.free(node);
        throw new DbOutOfSyncException(buf.toString());
      }
      // find the term in this node pointing to the next node to read
      int termNum = node.findTerm(utf8Term, indexID);
      if (debug) {
        System.out.println("found term " + termNum + " in node " + node); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // a negative result means the term was not found; its magnitude is
      // the position the term would take
      if (termNum < 0) {
        termNum = -termNum;
      }
      // check for right movement into the sibling before we drop down a level
      while (termNum > node.getNumTerms()) {
        if (write && (node.getType() == level)) {
          node.WriteUnlock();
          newNode = (IndexNode) cache.readAndLock(node.nextNode);
        } else {
          newNode = (IndexNode) cache.read(node.nextNode);
        }
        cache.free(node);
        node = newNode;
        ++numRight;
        if (numRight % 10 == 3) {
          System.out.println(name() + ": in findContainingNode: " + //$NON-NLS-1$
              "looking right " + numRight); //$NON-NLS-1$
        }
        termNum = node.findTerm(utf8Term, indexID);
        if (termNum < 0) {
          termNum = -termNum;
        }
      }
      int regionnum = node.getChildRegionNum(termNum);
      short parentType = node.getType(); // type of the node we are leaving
      cache.free(node);
      if (write && (parentType == level + 1)) {
        node = (IndexNode) cache.readAndLock(regionnum);
      } else {
        node = (IndexNode) cache.read(regionnum);
      }
      nodetype--;
    }
    if (node.getType() != level) {
      if (write) {
        node.WriteUnlock();
      }
      cache.free(node);
      throw new DbOutOfSyncException("Expected a node of type " + level //$NON-NLS-1$
          + " but got " + node.getType() + " instead"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (debug) {
      System.out.println("in findContaingNode: returning node " + node); //$NON-NLS-1$
    }
    return node;
  }

  /**
   * Descends the tree to the write-locked parent of the given node, using
   * the node's last term as the key.
   */
  private IndexNode findParentNode(IndexNode node) throws IOException {
    byte[] term = node.getUTF8Term(node.getNumTerms());
    int indexID = node.getIndexID(node.getNumTerms());
    return findContainingNode(node.type + 1, term, indexID, true);
  }

  public void free(Term term) throws IOException {
    cache.free(term.node);
  }

  public void WriteUnlock(Term term) {
    term.node.WriteUnlock();
  }

  public Term getAndLockTerm(String termStr, int indexID)
      throws DbOutOfSyncException, IOException {
    return getAndLockTerm(termStr, Util.getUTF8Bytes(termStr), indexID,
        0);
  }

  public Term getAndLockTerm(String termStr, byte[] utf8Term, int indexID,
                             int level) throws DbOutOfSyncException,
      IOException {
    Term theTerm = getTerm(termStr, utf8Term, indexID, level, true);
    if (!theTerm.fTermFound) {
      theTerm.term = termStr;
      theTerm.utf8Term = utf8Term;
      theTerm.indexID = indexID;
    }
    return theTerm;
  }

  public int getNumTerms() {
    return numTerms;
  }

  public int getRootNodeNum() {
    return rootNodeNum.intValue();
  }

  public Term getFirstTerm() throws DbOutOfSyncException, IOException {
    Term firstTerm = getTerm("\u0000", 0); //$NON-NLS-1$
    if ((firstTerm.getPostings() == 0)
        && (firstTerm.getIndexID() < Integer.MAX_VALUE)) {
      Term nextTerm = nextTerm(firstTerm);
      firstTerm.free();
      return nextTerm;
    }
    return firstTerm;
  }

  /** Like getFirstTerm but takes a write lock on the node containing the term.
   */
  public Term getFirstTerm(boolean write) throws DbOutOfSyncException,
      IOException {
    Term firstTerm = getTerm("\u0000", 0, write); //$NON-NLS-1$
    if ((firstTerm.getPostings() == 0)
        && (firstTerm.getIndexID() < Integer.MAX_VALUE)) {
      if (write) {
        WriteUnlock(firstTerm);
        free(firstTerm);
        firstTerm.node = null;
      }
      Term nextTerm = nextTerm(firstTerm, write);
      firstTerm.free();
      return nextTerm;
    }
    return firstTerm;
  }

  public Term getTerm(String term, int indexID) throws DbOutOfSyncException,
      IOException {
    return getTerm(term, Util.getUTF8Bytes(term), indexID, 0, false);
  }

  /** Like getTerm but takes a write lock on the node containing the term. The
   * caller must explicitly unlock the node via a call to term.node.WriteUnlock.
   */
  public Term getTerm(String term, int indexID, boolean write)
      throws DbOutOfSyncException, IOException {
    return getTerm(term, Util.getUTF8Bytes(term), indexID, 0, write);
  }

  public Term getTerm(String termStr, byte[] utf8Term, int indexID,
                      int level, boolean write) throws DbOutOfSyncException,
      IOException {
    Term term;
    int numRight = 0; // performance tuning only
    // descend the tree to the node that should contain the term
    IndexNode node = findContainingNode(level, utf8Term, indexID, write);
    int termNum;
    try {
      termNum = node.findTerm(utf8Term, indexID);
    } catch (Exception e) {
      System.out.println("trying to find term " + termStr //$NON-NLS-1$
          + "/" + indexID + " in node " + node); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println("parents are:"); //$NON-NLS-1$
      dumpParents(node);
      throw new RuntimeException(e.getMessage());
    }
    boolean fTermFound = true;
    // a negative result means the term was not found; its magnitude is the
    // position the term would take
    if (termNum < 0) {
      termNum = -termNum;
      fTermFound = false;
    }
    // the term may not be in this node after all
    while (termNum > node.getNumTerms()) {
      IndexNode newNode;
      if (write) {
        node.WriteUnlock();
        newNode = (IndexNode) cache.readAndLock(node.nextNode);
      } else {
        newNode = (IndexNode) cache.read(node.nextNode);
      }
      cache.free(node);
      node = newNode;
      ++numRight;
      if (numRight % 10 == 3) {
        System.out.println(name() + ": in getTerm: " + "looking right " + numRight); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("looking for term " + termStr //$NON-NLS-1$
            + "/" + indexID + " in node " + node); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("parents are:"); //$NON-NLS-1$
        dumpParents(node);
      }
      termNum = node.findTerm(utf8Term, indexID);
      if (termNum < 0) {
        termNum = -termNum;
        fTermFound = false;
      } else {
        fTermFound = true;
      }
    }
    if (fTermFound) {
      term = node.getTerm(this, termStr, utf8Term, indexID, termNum);
      if (term.getPostings() > 0) {
        term.setIsFound(true);
      }
      term.setExactMatch(true);
    } else {
      term = node.getTerm(this, termNum);
    }
    if (write) {
      term.node = node;
    } else {
      cache.free(node);
    }
    return term;
  }

  public Term[] getTerms(String expression, int indexID, int numTerms)
      throws DbOutOfSyncException, IOException {
    Vector terms = new Vector(100);
    char[] theExpression = new char[expression.length() + 1];
    expression.getChars(0, expression.length(), theExpression, 0);
    theExpression[expression.length()] = SimplePatternMatcher.EOL;
    String beginning = findBeginning(theExpression);
    if (beginning == null) {
      return null; // no search term was parsed rather than 0 terms found
    }
    if (beginning.length() == expression.length()) {
      Term term = getTerm(expression, indexID);
      terms.addElement(term);
    } else {
      String end = findEnd(beginning.toCharArray());
      if (end == null) {
        return null; // no search term was parsed rather than 0 terms found
      }
      Term term = getTerm(beginning, indexID);
      byte[] endUTF8 = Util.getUTF8Bytes(end);
      while (term.compareTo(endUTF8, indexID) < 0) {
        if (Thread.interrupted()) {
          throw new IOException();
        }
        if (SimplePatternMatcher.matches(term.getTerm(), theExpression)) {
          term.fTermFound = true;
          terms.addElement(term);
          if (terms.size() > numTerms) {
            break;
          }
        } else {
          term.free();
        }
        term = nextTerm(term);
      }
    }
    Term[] theMatches = new Term[terms.size()];
    terms.copyInto(theMatches);
    return theMatches;
  }

  synchronized public int incrementNumTerms(int i) {
    numTerms += i;
    return numTerms;
  }

  /**
   * Name of the current thread, used in log messages.
   */
  final static String name() {
    return Thread.currentThread().getName();
  }

  public Term nextTerm(Term thisterm) throws IOException {
    return nextTerm(thisterm, false);
  }

  public Term nextTerm(Term thisterm, boolean write) throws IOException {
    IndexNode node;
    Term nextterm;
    int termnum = thisterm.getTermNum();
    node = (IndexNode) cache.read(new Integer(thisterm.getRegionNum()), write);
    if (termnum < node.getNumTerms()) {
      nextterm = node.getTerm(this, termnum + 1);
      if ((nextterm.getPostings() == 0)
          && (nextterm.getIndexID() < Integer.MAX_VALUE)) {
        if (write) {
          node.WriteUnlock();
        }
        cache.free(node);
        Term nt = nextTerm(nextterm, write);
        nextterm.free();
        return nt;
      }
      if (write) {
        nextterm.node = node;
      } else {
        cache.free(node);
      }
      return nextterm;
    }
    int regionnum = node.nextNode;
    if (write) {
      node.WriteUnlock();
    }
    cache.free(node);
    if (regionnum == 0) {
      return null;
    }
    IndexNode newNode = (IndexNode) cache.read(new Integer(regionnum), write);
    node = newNode;
    nextterm = node.getTerm(this, 1);
    while ((nextterm.getPostings() == 0)
        && (nextterm.getIndexID() < Integer.MAX_VALUE)) {
      int nextnum = node.nextNode;
      if (write) {
        node.WriteUnlock();
      }
      cache.free(node);
      if (nextnum == 0) {
        return null;
      }
      node = (IndexNode) cache.read(new Integer(nextnum), write);
      nextterm.free();
      nextterm = node.getTerm(this, 1);
    }
    if (write) {
      nextterm.node = node;
    } else {
      cache.free(node);
    }
    return nextterm;
  }

  public Term prevTerm(Term thisterm) throws IOException {
    IndexNode node = (IndexNode) cache.read(thisterm.getRegionNum());
    Term nextterm;
    int termnum = thisterm.getTermNum();
    if (termnum > 1) {
      nextterm = node.getTerm(this, termnum - 1);
      cache.free(node);
      return nextterm;
    }
    int prevnum = node.prevNode;
    cache.free(node);
    if (prevnum == 0) {
      return null;
    }
    node = (IndexNode) cache.read(prevnum);
    if (node.intRegionNum == 0) {
      return null;
    }
    nextterm = node.getTerm(this, node.getNumTerms());
    cache.free(node);
    return nextterm;
  }

  public void RemoveTerm(Term term, IndexWorkSpace workspace)
      throws IOException {
    IndexNode node = term.node;
    if (term.getTermNum() == node.getNumTerms()) {
      try {
        node.replaceTerm(0, nullPtr, term.getTermNum());
      } catch (IndexNodeFull inf) {
        inf.printStackTrace();
      } catch (IndexTermTooBig itt) {
        itt.printStackTrace();
      }
    } else {
      node.RemoveTerm(term.getTermNum());
    }
    if (node.getNumTerms() == 1) {
      int thepostings = node.getPostings(1);
      if ((thepostings == 0)
          && (node.getIndexID(1) < Integer.MAX_VALUE)) {
        try {
          deleteOnlyTermFromLeafNode(node, workspace);
        } catch (IndexTermTooBig itt) {
          throw new RuntimeException("IndexTermTooBig! " + itt.getMessage());
        }
      }
    }
    cache.writeQuietly(node);
  }

  public void replaceTerm(Term term, IndexWorkSpace workspace)
      throws DbOutOfSyncException, IOException, IndexTermTooBig {
    try {
      term.node.replaceTerm(term.postings, term.data, term.getTermNum());
      cache.writeQuietly(term.node);
      term.node = null;
    } catch (IndexNodeFull nf) {
      // split at the point of the term if it lies to the left of the node's
      // last term, otherwise at half+1
      int median = term.node.getNumTerms();
      int half = median / 2 + 1;
      if (term.getTermNum() < term.node.getNumTerms()) {
        median = term.getTermNum();
      }
      // with even node splits, override the median calculation with the
      // traditional half+1; similarly, if this is not a leaf node, force an
      // even split
      if (evenNodeSplits || (term.node.type > 0) || (median < half)) {
        median = half;
      }
      splitNodeAndAddTerm(term, median, workspace);
      term.node = null;
    } catch (IndexTermTooBig e) {
      cache.writeQuietly(term.node);
      term.node = null;
      throw e;
    }
  }

  public void resync() throws IOException {
    cache.resync();
    rootNodeNum = new Integer(fsf.getInt("IndxFile", "rootNodeNum", //$NON-NLS-1$ //$NON-NLS-2$
        -1));
    IndexNode root = (IndexNode) cache.readAndKeep(rootNodeNum);
    rootNodeType = root.getType();
    cache.free(root);
    numIndxRegions[0] = fsf.getInt("IndxFile", "numIndxRegions", -1); //$NON-NLS-1$ //$NON-NLS-2$
    numTerms = fsf.getInt("IndxFile", "numTerms", -1); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void setCacheSize(int size) {
    cache.setCacheSize(size);
  }

  /** Selects whether full nodes are always split in the middle (even node
   * splits) or at the point of the term being added.
   */
  public void setEvenNodeSplits(boolean fEven) {
    evenNodeSplits = fEven;
  }

  /** Tell the write lock manager to wait indefinitely for locks or give up after
   *  a timeout
   */
  public void setWaitForever(boolean waitForever) {
    Cache.waitForever = waitForever;
  }

  public void setWaitTime(int waitTime) {
    Cache.waitTime = waitTime;
  }

  /**
   * This method is called when the node the term belongs in is full; the
   * node is locked.
   */
  private void splitNodeAndAddTerm(Term term, int median, IndexWorkSpace workspace)
      throws IOException, IndexTermTooBig {
    // the last term of the full node identifies it in its parent
    byte[] thisterm = term.node.getUTF8Term(term.node.getNumTerms());
    IndexNode newNode = (IndexNode) cache.getEmptyRegion(numIndxRegions);
    IndexNode node = term.node;
    int numRight = 0; // performance tuning only
    int indexID = node.getIndexID(node.getNumTerms());
    short nType = node.getType();
    int nextNum = node.nextNode;
    int rioffs = -1;
    Integer thisnewnum = new Integer(newNode.intRegionNum);
    Integer prevNum = node.getINum();
    // the old right sibling now follows the new node
    if (nextNum != 0) {
      IndexNode n = (IndexNode) cache.readAndLock(nextNum);
      n.setPrevNum(thisnewnum);
      cache.writeQuietly(n);
    }
    IndexNode parent = findContainingNode(node.type + 1, thisterm, indexID, true);
    if (parent != null) {
      boolean fExactMatch;
      rioffs = parent.findTerm(thisterm, indexID);
      if (rioffs < 0) {
        rioffs = -rioffs;
        fExactMatch = false;
      } else {
        fExactMatch = true;
      }
      // check for right movement into the sibling before we make the change
      while (rioffs > parent.getNumTerms()) {
        IndexNode newnode = (IndexNode) cache.readAndLock(parent.nextNode);
        parent.WriteUnlock();
        cache.free(parent);
        parent = newnode;
        ++numRight;
        if (numRight % 10 == 3) {
          System.out.println(name() + ": in splitNode: " + "looking right " //$NON-NLS-1$ //$NON-NLS-2$
              + numRight);
        }
        rioffs = parent.findTerm(thisterm, indexID);
        if (rioffs < 0) {
          rioffs = -rioffs;
          fExactMatch = false;
        } else {
          fExactMatch = true;
        }
      }
      if (!fExactMatch) {
        System.out.println("Node " + parent.intRegionNum //$NON-NLS-1$
            + " should have pointed at node " + node.intRegionNum //$NON-NLS-1$
            + " with term " + new String(thisterm) //$NON-NLS-1$
            + "/" + indexID); //$NON-NLS-1$
        System.out.println(parent);
        throw new IOException("Node " + parent.intRegionNum //$NON-NLS-1$
            + " should have pointed at node " + node.intRegionNum //$NON-NLS-1$
            + " with term " + new String(thisterm) + "/" + indexID); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    newNode.init(nType);
    // Split the node; newNode receives the right hand side
    node.splitNode(median, newNode, workspace.tempWorkNode);
    newNode.setNextNum(nextNum);
    newNode.setPrevNum(prevNum);
    node.setNextNum(thisnewnum);
    // find where the term goes now: the left node or the new right node
    term.termNum = node.findTerm(term.utf8Term, term.indexID);
    if (term.termNum < 0) {
      term.termNum = -term.termNum;
      term.fTermFound = false;
    } else {
      term.fTermFound = true;
    }
    if (term.termNum > node.getNumTerms()) {
      term.termNum = newNode.findTerm(term.utf8Term, term.indexID);
      if (term.termNum < 0) {
        term.termNum = -term.termNum;
        term.fTermFound = false;
      } else {
        term.fTermFound = true;
      }
      term.node = newNode;
    } else {
      term.node = node;
    }
    try {
      if (term.fTermFound) {
        term.node.replaceTerm(term.postings, term.data, term.termNum);
      } else {
        term.node.AddTerm(term.utf8Term, term.indexID, term.postings,
            term.data, term.termNum, false);
      }
      term.node = null;
    } catch (IndexNodeFull inf) {
      System.out.println(name() + ": IndexNodeFull during split???"); //$NON-NLS-1$
      System.out.println(term);
      System.out.println(term.node);
      throw new IndexTermTooBig(term.toString());
    }
    byte[] lastTerm = node.getUTF8Term(node.getNumTerms());
    int lastIndexID = node.getIndexID(node.getNumTerms());
    int thisnum = newNode.intRegionNum;
    int nodenum = node.intRegionNum;
    if (parent == null) {
      // the split node was the root, so build a new root above it
      node.setKeep(false);
      IndexNode root = (IndexNode) cache.getEmptyRegion(numIndxRegions);
      rootNodeNum = new Integer(root.intRegionNum);
      rootNodeType = node.getType() + 1;
      root.init((short) rootNodeType);
      try {
        root.AddTerm(thisterm, indexID, thisnum, null, 1, false);
        root.AddTerm(lastTerm, lastIndexID, nodenum, null, 1, false);
      } catch (IndexNodeFull inf) {
      }
      root.setKeep(true);
      cache.writeQuietly(node);
      cache.writeQuietly(root);
    } else {
      cache.writeQuietly(node);
      // the parent's entry for the old last term now points at the new node,
      // and the left node's new last term is added to the parent
      parent.setPostings(newNode.intRegionNum, rioffs);
      Term parentTerm = node.getTerm(this, node.getNumTerms());
      parentTerm.node = parent;
      parentTerm.regionNum = parent.intRegionNum;
      parentTerm.termNum = rioffs;
      parentTerm.postings = node.intRegionNum;
      if (parentTerm.data != null) {
        parentTerm.data.free();
        parentTerm.data = null;
      }
      AddTerm(parentTerm, workspace);
      parentTerm.free();
    }
    cache.writeQuietly(newNode);
  }

  public String toString() {
    if (numTerms <= 0) {
      return "No terms have been written yet."; //$NON-NLS-1$
    }
    StringBuffer ret = new StringBuffer();
    ret.append(numTerms).append(" terms have been written.\n") //$NON-NLS-1$
        .append(numIndxRegions[0]).append(" Index regions are in use.\n") //$NON-NLS-1$
        .append("Index cache behavior:\n") //$NON-NLS-1$
        .append(cache);
    return ret.toString();
  }

  /**
   * Removes a leaf node whose only remaining term is an empty placeholder and
   * drops the branch term pointing at it from the parent.
   */
  private void deleteOnlyTermFromLeafNode(IndexNode node, IndexWorkSpace workspace)
      throws IOException, IndexTermTooBig {
    IndexNode parent;
    byte[] utf8Term;
    int termnum;
    int numRight = 0; // performance tuning only
    int indexID;
    utf8Term = node.getUTF8Term(1);
    indexID = node.getIndexID(1);
    // fix up the prev/next pointers of this node
    detachFromSiblingNodes(node);
    parent = findContainingNode(node.type + 1, utf8Term, indexID, true);
    if (parent == null) {
      return;
    }
    termnum = parent.findTerm(utf8Term, indexID);
    if (termnum < 0) {
      termnum = -termnum;
    }
    // check for right movement into the sibling
    while (termnum > parent.getNumTerms()) {
      parent.WriteUnlock();
      IndexNode holder = parent;
      parent = (IndexNode) cache.readAndLock(holder.nextNode);
      cache.free(holder);
      ++numRight;
      if (numRight % 10 == 3) {
        System.out.println(name() + ": in UpdateParent: " //$NON-NLS-1$
            + "looking right " + numRight); //$NON-NLS-1$
      }
      termnum = parent.findTerm(utf8Term, indexID);
      if (termnum < 0) {
        termnum = -termnum;
      }
    }
    deleteTermFromNonLeafNode(parent, termnum, workspace);
    cache.writeQuietly(parent);
  }

  /**
   * Removes a branch term; if it was the node's last term, the node's parent
   * is updated as well.
   */
  private void deleteTermFromNonLeafNode(IndexNode node, int termNum, IndexWorkSpace workspace)
      throws IOException, IndexTermTooBig {
    IndexNode parent;
    byte[] utf8Term;
    int indexID;
    int numRight = 0; // performance tuning only
    utf8Term = node.getUTF8Term(termNum);
    indexID = node.getIndexID(termNum);
    // we always only nuke ONE branch term
    node.RemoveTerm(termNum);
    // only the removal of the last term changes the key in the parent
    if (termNum <= node.getNumTerms()) {
      return;
    }
    parent = findContainingNode(node.type + 1, utf8Term, indexID, true);
    if (parent == null) {
      return;
    }
    termNum = parent.findTerm(utf8Term, indexID);
    if (termNum < 0) {
      termNum = -termNum;
    }
    while (termNum > parent.getNumTerms()) {
      parent.WriteUnlock();
      IndexNode holder = parent;
      parent = (IndexNode) cache.readAndLock(holder.nextNode);
      cache.free(holder);
      ++numRight;
      if (numRight % 10 == 3) {
        System.out.println(name() + ": in UpdateParent: " //$NON-NLS-1$
            + "looking right " + numRight); //$NON-NLS-1$
      }
      termNum = parent.findTerm(utf8Term, indexID);
      if (termNum < 0) {
        termNum = -termNum;
      }
    }
    if (node.getNumTerms() == 0) {
      detachFromSiblingNodes(node);
      deleteTermFromNonLeafNode(parent, termNum, workspace);
    } else {
      replaceTermInNonLeafNode(parent, termNum, node.getUTF8Term(node
          .getNumTerms()), node.getIndexID(node.getNumTerms()), node
          .intRegionNum, workspace);
    }
    cache.writeQuietly(parent);
  }

  /**
   * Replaces a branch term of a non-leaf node, splitting the node if the new
   * term does not fit.
   */
  private void replaceTermInNonLeafNode(IndexNode node,
                                        int termNum,
                                        byte[] term,
                                        int indexID,
                                        int postings,
                                        IndexWorkSpace workspace) throws IOException {
    node.RemoveTerm(termNum);
    try {
      node.AddTerm(term, indexID, postings, null, termNum, false);
    } catch (IndexNodeFull inf) {
      Term theTerm = (Term) terms.retrieve();
      theTerm.reset(null,
          term,
          indexID,
          postings,
          null,
          false,
          false,
          this,
          node.intRegionNum,
          0,
          termNum);
      try {
        splitNodeAndAddTerm(theTerm, node.getNumTerms() / 2, workspace);
      } catch (IndexTermTooBig itb) {
        throw new RuntimeException("IndexTermTooBig! " + itb.getMessage());
      }
      theTerm.free();
    } catch (IndexTermTooBig itb) {
      throw new RuntimeException("IndexTermTooBig! " + itb.getMessage());
    }
  }

  public void validate() throws InvalidDatabaseObjectException, IOException {
    validate(null,
        null, true);
  }

  public void validate(boolean printSummary) throws InvalidDatabaseObjectException,
      IOException {
    validate(null,
        null, printSummary);
  }

  public void validate(BitSet regions, PostFile postFile)
      throws InvalidDatabaseObjectException, IOException {
    validate(regions,
        postFile, true);
  }

  public void validate(BitSet regions, PostFile postFile, boolean printSummary)
      throws InvalidDatabaseObjectException, IOException {
    // check the root node here, then validate the children
    IndexNode root = (IndexNode) cache.read(rootNodeNum);
    try {
    final int totalNumNodes = root.getNumTerms();
    // this method may throw an InvalidDatabaseObjectException
    root.validate(regions, this, postFile);
    if (root.getType() == 0) {
      numValidatedTerms = root.getNumTerms();
      if ((root.getPostings(root.getNumTerms()) == 0)
          && (root.getIndexID(root.getNumTerms()) != Integer.MAX_VALUE)) {
        --numValidatedTerms;
      }
      totalFreebytes = root.getFreebytes();
      numLeafNodes = 1;
    } else {
      numValidatedTerms = 0;
      numLeafNodes = 0;
      totalFreebytes = 0;
      validateChildren(root,
          regions, postFile);
    }
    // the root node must have no siblings
    if (root.prevNode != 0) {
      throw new InvalidDatabaseObjectException("Root node has non-null prev pointer\n" //$NON-NLS-1$
          + root);
    }
    if (root.nextNode != 0) {
      throw new InvalidDatabaseObjectException("Root node has non-null next pointer\n" //$NON-NLS-1$
          + root);
    }
    if (numTerms != numValidatedTerms) {
      throw new InvalidDatabaseObjectException("Expected to find " //$NON-NLS-1$
          + numTerms
          + " terms in the index but actually found " //$NON-NLS-1$
          + numValidatedTerms);
    }
    if (printSummary) {
      System.out.println("Index with " + (root.getType() + 1) + " levels validated"); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println("The root node has " + totalNumNodes + " children."); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println("There are " + numLeafNodes + " leaf nodes"); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println("There is " + totalFreebytes + " freespace"); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println("There is " + ((totalFreebytes * 100) /
          (numLeafNodes * blocksize)) + " percent freespace"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    } finally {
      cache.free(root);
    }
  }

  /**
   * Recursively check all the non-root nodes of the BTree.
   */
  public boolean validateChildren(IndexNode node, BitSet regions,
                                  PostFile postFile)
      throws InvalidDatabaseObjectException, IOException {
    IndexNode child;
    Term firstTerm;
    Term lastTerm = null;
    int numTerms = node.getNumTerms();
    int region;
    short type = node.getType();
    short childType;
    for (int i = 1; i <= numTerms; i++) {
      region = node.getPostings(i);
      child = (IndexNode) cache.read(region);
      childType = child.getType();
      if (childType != type - 1) {
        throw new InvalidDatabaseObjectException("Node of type " + type //$NON-NLS-1$
            + " points at node of type " + childType + "\n" + node + "\n" + child); //$NON-NLS-1$ //$NON-NLS-2$
      }
      Term t = node.getTerm(this, i);
      try {
        firstTerm = child.getTerm(this, 1);
      } catch (RuntimeException re) {
        // print some useful info and then rethrow it
        System.out.println("Blew up trying to get the first term from node " //$NON-NLS-1$
            + child);
        System.out.println("We got to that node from " //$NON-NLS-1$
            + "term[" + i + "]=\"" + t + "\" in node " + node); //$NON-NLS-1$ //$NON-NLS-2$
        throw re;
      }
      // validate the sort order of this level of children first
      if (lastTerm != null) {
        if (lastTerm.compareTo(firstTerm) > 0) {
          throw new InvalidDatabaseObjectException("Node " + child.prev //$NON-NLS-1$
              + " had a last term of " + lastTerm.getTerm() + "/" //$NON-NLS-1$ //$NON-NLS-2$
              + lastTerm.getIndexID() + " but was followed by node " //$NON-NLS-1$
              + node.getNum() + " which had a first term of " //$NON-NLS-1$
              + firstTerm.getTerm() + "/" + firstTerm.getIndexID()); //$NON-NLS-1$
        }
        lastTerm.free();
      }
      firstTerm.free();
      lastTerm = child.getTerm(this, child.getNumTerms());
      if (t.compareTo(lastTerm) != 0) {
        throw new InvalidDatabaseObjectException("Node " + node.getNum() //$NON-NLS-1$
            + " should have pointed at node " + child.getNum() //$NON-NLS-1$
            + " with term " + lastTerm.getTerm() + "/" //$NON-NLS-1$ //$NON-NLS-2$
            + lastTerm.getIndexID() + " but pointed instead with " //$NON-NLS-1$
            + t.getTerm() + "/" + t.getIndexID()); //$NON-NLS-1$
      }
      t.free();
      // let the index structure validate itself
      child.validate(regions,
          this, postFile);
      if (childType == 0) {
        ++numLeafNodes;
        totalFreebytes += child.getFreebytes();
        numValidatedTerms += child.getNumTerms();
        if ((child.getPostings(child.getNumTerms()) == 0)
            && (child.getIndexID(child.getNumTerms()) != Integer.MAX_VALUE)) {
          --numValidatedTerms;
        }
      } else {
        validateChildren(child,
            regions,
            postFile);
      }
      if (child.prevNode != 0) {
      }
      if (child.nextNode != 0) {
      }
      cache.free(child);
    }
    if (lastTerm != null) {
      lastTerm.free();
    }
    return true;
  }

  public boolean verifyNumLocked(int actualNumLocked) {
    if (!cache.verifyNumLocked(actualNumLocked)) {
      System.out.println("Root node is in region " + rootNodeNum); //$NON-NLS-1$
      return false;
    }
    return true;
  }
}
