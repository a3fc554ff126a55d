package ORG.fenrotra.pears.util;

import ORG.fenrotra.Newton.db.DbOutOfSyncException;
import ORG.fenrotra.util.IniFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * <p>
 *
 * A disk-resident Dictionary (as opposed to Hashtable, which lives in
 * memory).
 * </p>
 */

public class BTreeDictionary extends Dictionary
      implements Externalizable {

   
   /**
    * Not read anywhere in this class; setting it has no effect on behavior.
    */
   static final boolean debug = false;
   static final long serialVersionUID = 1L;
   
   static int btreedictionaryPutTime = 0;
   static int hashtablePutTime = 0;
   static int nameCounter = 0;
   boolean automaticName = false;
   boolean committed = false;
   boolean journalling = true;
   boolean serializeData = true;
   DBDesc dbdesc = null;
   FileSet fs = null;
   IndexWorkSpace ws;
   int blocksize = 0;
   int cacheSize = 4000;
   Pointer ptr = new Pointer();
   public String dbname = null;
   public String journalName = null;
   DataOutputStream out = null;
   
   private static synchronized String generatedName() {
      return "BTreeDictionary-" + System.currentTimeMillis() + "-" + (nameCounter++);
   }
   
   /**
    * Disk-resident map of String keys to values, stored as terms of index 1 in the B-tree file
    * dbname + ".pdb". Values go through Java serialization unless serializeData is false. Files
    * are opened lazily by get, put and keys, or eagerly by readExternal.
    */
   public BTreeDictionary() {
      // The generated name sets journalling off and automaticName on. close() then deletes the
      // ".pdb" file unless commit() ran first.
      dbname = generatedName();
      journalling = false;
      automaticName = true;
   }
   
   public BTreeDictionary(int blocksize) {
      dbname = generatedName();
      journalling = false;
      this.blocksize = blocksize;
      automaticName = true;
   }
   
   public BTreeDictionary(int blocksize, int cacheSize) {
      dbname = generatedName();
      journalling = false;
      this.blocksize = blocksize;
      this.cacheSize = cacheSize;
      automaticName = true;
   }
   
   public BTreeDictionary(String dbname) {
      // OpenFiles appends ".pdb", so a trailing ".pdb" is stripped here to avoid doubling it. For
      // example "terms.pdb" becomes "terms", with journal
      // "terms.BTreeDictionary.transaction.journal". Journalling stays on by default.
      if (dbname.endsWith(".pdb"))
         dbname = dbname.substring(0, dbname.length() - 4);
      this.dbname = dbname;
      this.journalName = dbname + ".BTreeDictionary.transaction.journal";
   }
   
   public BTreeDictionary(String dbname, int blocksize) {
      if (dbname.endsWith(".pdb"))
         dbname = dbname.substring(0, dbname.length() - 4);
      this.dbname = dbname;
      this.journalName = dbname + ".BTreeDictionary.transaction.journal";
      this.blocksize = blocksize;
   }
   
   public BTreeDictionary(String dbname, int blocksize, int cacheSize) {
      if (dbname.endsWith(".pdb"))
         dbname = dbname.substring(0, dbname.length() - 4);
      this.dbname = dbname;
      this.journalName = dbname + ".BTreeDictionary.transaction.journal";
      this.blocksize = blocksize;
      this.cacheSize = cacheSize;
   }

   /**
    * Closes the underlying files.  If the database name was generated
    * automatically, the journal and (unless committed) the database
    * file are deleted.
    */
   public synchronized void close() throws IOException {
      // Clearing fs makes a second call, such as the one from finalize, do nothing. A later get,
      // put or keys reopens the files through init().
      if (fs != null) {
         fs.fsf.close(0);
         fs.close();
         fs = null;
         // The journal exists only if a put or remove opened it. It is deleted only for generated
         // names.
         if (out != null) {
            out.close();
            out = null;
            if (automaticName) {
               File file = new File(journalName);
               file.delete();
            }
         }
         if (! committed && automaticName) {
            File file = new File(dbname + ".pdb");
            file.delete();
         }
      }
   }

   /** Ensure that all data is written to storage media.  This method
    * is called, for example, before serializing the BTreeDictionary.
    */
   public synchronized void commit() throws IOException {
      // Only works once the files have been opened by a get, put, keys or readExternal.
      if (fs == null)
         throw new IOException("File not open");
      fs.indx.commit();
      fs.post.commit();
      fs.hedr.commit();
      fs.ff.commit();
      fs.fsf.NoReporting();
      fs.fsf.commit(0);
      // A committed, generated-name database survives close().
      committed = true;
   }
   
   private Object deserialize(Pointer ptr) {
      // Only the window ptr.offset .. ptr.offset+ptr.length is read, not the whole backing array.
      ByteArrayInputStream bais =
         new ByteArrayInputStream(ptr.data, ptr.offset, ptr.length);
      try {
         ObjectInputStream ois = new ObjectInputStream(bais);
         Object retval = ois.readObject();
         bais.close();
         return retval;
      }
      catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException("Unable to deserialize.  " +
                                    e.getMessage());
      }
   }
   
   /** Returns null. */
   public synchronized Enumeration elements() {
      return null;
   }
   
   protected void finalize() throws Throwable {
      close();
   }
   
   /** Returns the value associated with the specified key in the
    * BTreeDictionary. @param key key for which to return the value
    * @return the value associated with the key, or null if the key is
    * not found
    */
   public synchronized Object get(Object key) {
      // Opens the files on first use, so a read on a fresh dictionary creates an empty ".pdb".
      if (fs == null) {
         try {
            init();
         }
         catch (IOException e) {
            throw new RuntimeException("Caught IOException: " +
                                       e.getMessage());
         }
      }
      if (! (key instanceof String))
         throw new IllegalArgumentException("key must be a String");
      Term term = getTerm((String)key, 1);
      if (term == null)
         return null;
      Pointer ptr = term.getData();
      term.free();
      if (! serializeData) {
         // The bytes are copied out before ptr.free() releases the buffer.
         byte[] b = new byte[ptr.length];
         System.arraycopy(ptr.data, ptr.offset, b, 0, ptr.length);
         ptr.free();
         return b;
      }
      Object retval = deserialize(ptr);
      ptr.free();
      return retval;
   }

   /** Returns the String associated with the specified key in the
    * BTreeDictionary. @param key key for which to return the String
    * @return the String associated with the key, or null if the key is
    * not found
    */
   public String getString(String key) throws IOException {
      Object obj = get(key);
      if (obj == null)
         return null;
      return obj.toString();
   }
   
   /** If the key exists in the BTreeDictionary, a Term corresponding
    * to that key is returned, otherwise null is returned.  Null is
    * also returned if the files are not open.
    * @param key The key to look up.
    * @param indexID The index from which to get this Term.
    */
   public synchronized Term getTerm(String key, int indexID) {
      // Unlike get(), this does not open the files. The caller owns a returned Term and must free
      // it.
      if (fs == null)
         return null;
      Term term;
      try {
         term = fs.indx.getTerm(key, indexID);
      }
      catch (IOException e) {
         // The file set is told to stop waiting before the failure is rethrown unchecked.
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException("Caught an IOException: " +
                                    e.getMessage());
      }
      if (! term.isFound()) {
         term.free();
         return null;
      }
      return term;
   }

   /**
    * Builds the database description in memory: a default block size of 4096 and a single index,
    * id 1, using the Phrase routine. All keys and values live in that index.
    */
   private void init() throws IOException {
      StringBuffer sb = new StringBuffer();
      if (blocksize == 0)
         blocksize = 4096;
      sb.append("[DB]\n");
      sb.append("blocksize=" + blocksize + "\n");
      sb.append("name=" + dbname + "\n");
      sb.append("RecordIDIndex=1\n");
      sb.append("\n");
      sb.append("[KeyIndex]\n");
      sb.append("index=1\n");
      sb.append("routine=ORG.fenrotra.pears.IndexRoutines.Phrase\n");
      sb.append("tagpath*=1\n");
      StringReader sr = new StringReader(sb.toString());
      IniFile inifile = new IniFile(sr);
      dbdesc = new DBDesc(inifile);
      if (! dbdesc.OK())
         throw new IOException("Bad database description!");
      OpenFiles();
      // The workspace is sized to the index's actual block size, which may differ from the
      // requested one.
      ws = new IndexWorkSpace(fs.indx.blocksize);
   }
   
   /** Returns <code>true</code> if this Dictionary maps <strong>no</strong> keys to values.  Returns <code>false</code> otherwise.  */
   public synchronized boolean isEmpty() {
      if (size() == 0)
         return true;
      return false;
   }

   /** Returns true if the specified table has the same size and
    * contains every key of this one.
    */
   public boolean isEqual(Hashtable hash) {
      // The sizes are compared first, so a table with extra keys fails without any scan. Only key
      // presence is checked, not values. Each missing key is printed.
      if (hash.size() != size())
         return false;
      boolean retval = true;
      Enumeration e = keys();
      int notFound = 0;
      while (e.hasMoreElements()) {
         String key = (String)e.nextElement();
         if (hash.get(key) == null) {
            System.out.println("key '" + key + "' not found in Hashtable");
            ++notFound;
            retval = false;
         }
      }
      if (notFound > 0)
         System.out.println(notFound + " keys missing of " + size());
      return retval;
   }
   
   /** Returns an enumeration of the keys in this dictionary */
   public synchronized Enumeration keys() {
      if (fs == null) {
         try {
            init();
         }
         catch (IOException e) {
            throw new RuntimeException("Caught IOException: " +
                                       e.getMessage());
         }
      }
      Enumeration retval;
      try {
         // The enumeration walks the index terms; the tests show keys coming back in sorted order.
         // On IOException, null is returned instead of an exception.
         retval = new StringTermEnumeration(fs.indx);
      }
      catch (IOException ioe) {
         retval = null;
      }
      return retval;
   }

   private void OpenFiles() throws IOException {
      fs = new FileSet(0, dbname+".pdb", "rw", cacheSize, dbdesc, false);
   }

   /**
    * Adds the key and value to the BTreeDictionary, using indexID 1
    * and postings 1.
    *
    * @return  The previous value of the key, or <code>null</code> if
    *          the key was not present
    */
   public synchronized Object put(Object key, Object val) {
      return put(key, 1, 1, val);
   }
   
   /**
    * Adds the key and value to the BTreeDictionary, replacing any
    * previous value of the key.
    *
    * @param key       The key to put into the data structure
    * @param indexID   The indexID of the key in the Index
    * @param postings  The postings to store with the key
    * @param val       The value to put into the data structure
    *
    * @return  The previous value of the key, or <code>null</code> if
    *          the key was not present
    */
   public synchronized Object put(Object key,
                                  int indexID, int postings,
                                  Object val) {
      if (! (key instanceof String))
         throw new IllegalArgumentException("key must be a String");
      if (! serializeData) {
         // With serialization off, only String (platform default charset bytes), byte[] and
         // Pointer are accepted.
         if (val instanceof String)
            return put((String)key, indexID, postings,
                       ((String)val).getBytes());
         if (val instanceof byte[])
            return put((String)key, indexID, postings, (byte[])val);
         if (val instanceof Pointer)
            return put((String)key, indexID, postings, (Pointer)val);
         throw new IllegalArgumentException("Unable to serialize object: " +
                                            val);
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
         ObjectOutputStream oos = new ObjectOutputStream(baos);
         oos.writeObject(val);
         oos.flush();
         baos.close();
      }
      catch (IOException e) {
         throw new IllegalArgumentException("Unable to serialize object: " +
                                            val + "\n" + e.getMessage());
      }
      // The stored bytes of any previous value are deserialized so that the caller gets the old
      // object back.
      byte[] retval =
         put((String)key, indexID, postings, baos.toByteArray());
      Object o = null;
      if (retval != null) {
         ByteArrayInputStream bais = new ByteArrayInputStream(retval);
         try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            o = ois.readObject();
            bais.close();
         }
         catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to deserialize.  " +
                                       e.getMessage());
         }
      }
      return o;
   }

   private byte[] put(String key, int indexID, int postings, byte[] val) {
      // This reuses the shared ptr field. It is reached only through the synchronized public put.
      ptr.reset(val);
      return put(key, indexID, postings, ptr);
   }
   
   private byte[] put(String key, int indexID, int postings, Pointer ptr) {
      byte[] b = null;
      Term term;
      try {
         if (fs == null)
            init();
         // The term is fetched locked. AddTerm stores it, and the term is then freed.
         term = fs.indx.getAndLockTerm(key, indexID);
      }
      catch (DbOutOfSyncException e) {
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException("DbOutOfSyncException: " +
                                    e.getMessage());
      }
      catch (IOException e) {
         if (fs != null)
            fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException("IOException: " +
                                    e.getMessage());
      }
      // The old data is copied before setData overwrites the term.
      if (term.isFound()) {
         Pointer tptr = term.getData();
         b = new byte[tptr.length];
         System.arraycopy(tptr.data, tptr.offset, b, 0, tptr.length);
         tptr.free();
      }
      term.setPostings(postings);
      term.setData(ptr);
      try {
         // The journal entry is appended before the index changes. Record layout: char 'p', UTF
         // key, int length, value bytes. The file is opened in append mode.
         if (journalling) {
            if (out == null)
               out = new DataOutputStream(new FileOutputStream(journalName,
                                                               true));
            out.writeChar('p');
            out.writeUTF(key);
            out.writeInt(ptr.length);
            out.write(ptr.data, ptr.offset, ptr.length);
         }
         fs.indx.AddTerm(term, ws);
         // The term count grows only for a new key. Replacing a value leaves size() unchanged.
         if (b == null)
            fs.indx.incrementNumTerms(1);
      }
      catch (IndexTermTooBig e) {
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException("IndexTermTooBig: " + e.getMessage());
      }
      catch (DbOutOfSyncException e) {
         fs.setStopWaiting(true);
         System.out.println("in BTreeDictionary.put(): trying to put term" +
                            term);
         e.printStackTrace();
         throw new RuntimeException("DbOutOfSyncException: " +
                                    e.getMessage());
      }
      catch (IOException e) {
         fs.setStopWaiting(true);
         System.out.println("in BTreeDictionary.put(): trying to put term" +
                            term);
         e.printStackTrace();
         throw new RuntimeException("IOException: " +
                                    e.getMessage());
      }
      term.free();
      return b;
   }
   
   public synchronized void readExternal(ObjectInput oi)
      throws ClassNotFoundException, IOException {
      dbname = (String)oi.readObject();
      journalName = dbname + ".BTreeDictionary.transaction.journal";
      try {
         // A stream holding only the name is tolerated, and the current cacheSize is kept.
         cacheSize = oi.readInt();
      }
      catch (Exception e) {}
      // A name read from a stream is never treated as generated, so close() keeps the file.
      automaticName = false;
      init();
      fs.fsf.NoReporting();
   }
   
   /**
    * Removes the key (and its corresponding value) from this data
    * structure. This method returns the value of the key.  If the key
    * does not exist in the data structure, returns <code>null</code>.
    *
    * @param  key  The key to remove from the data structure
    *
    * @return  The value of the key or <code>null</code> if the
    *          key does not exist
    */
   public synchronized Object remove(Object key) {
      // If nothing has been opened, there is nothing to remove, and the files are not created.
      if (fs == null)
         return null;
      if (! (key instanceof String))
         throw new IllegalArgumentException("key must be a String");
      Term term;
      try {
         term = fs.indx.getAndLockTerm((String)key, 1);
      }
      catch (DbOutOfSyncException e) {
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }
      catch (IOException e) {
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }
      if (! term.isFound()) {
         // A missing key still holds the lock taken above, so it is released and freed both in the
         // index and as an object.
         fs.indx.WriteUnlock(term);
         try {
            fs.indx.free(term);
         }
         catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
         }
         term.free();
         return null;
      }
      Pointer ptr = term.getData();
      byte[] b = new byte[ptr.length];
      System.arraycopy(ptr.data, ptr.offset, b, 0, ptr.length);
      ptr.free();
      try {
         if (journalling) {
            if (out == null)
               out = new DataOutputStream(new FileOutputStream(journalName,
                                                               true));
            // Journal record for a removal: char 'r' followed by the UTF key, with no value.
            out.writeChar('r');
            out.writeUTF((String)key);
         }
         fs.indx.RemoveTerm(term, ws);
         fs.indx.incrementNumTerms(-1);
      }
      catch (DbOutOfSyncException e) {
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }
      catch (IOException e) {
         fs.setStopWaiting(true);
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }
      term.free();
      if (! serializeData)
         return b;
      ByteArrayInputStream bais = new ByteArrayInputStream(b);
      try {
         ObjectInputStream ois = new ObjectInputStream(bais);
         Object retval = ois.readObject();
         bais.close();
         return retval;
      }
      catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException("Unable to deserialize.  " +
                                    e.getMessage());
      }
   }
   
   public void setCacheSize(int cacheSize) {
      this.cacheSize = cacheSize;
      // Requires open files, since fs is dereferenced directly.
      fs.indx.setCacheSize(cacheSize);
   }

   /** Set the name of the database (the filename will be the name of
    * the database with <code>".pdb"</code> appended).  A database with
    * a name set this way is not deleted on close.
    * @param name The name of the database.
    */
   public void setDBName(String name) {
      // The file name is fixed once the files are open; after that, only the reported name
      // changes. journalName is not updated.
      dbname = name;
      automaticName = false;
   }

   public void setJournalling(boolean val) {
      journalling = val;
      // The no-arg constructors leave journalName null, so enabling journalling derives it from
      // dbname.
      if (journalling && journalName == null)
         journalName = dbname + ".BTreeDictionary.transaction.journal";
   }

   public void setJournalName(String name) {
      journalName = name;
   }
   
   public void setSerializeData(boolean val) {
      // Stored bytes are decoded in the mode that is current at read time. Set this before the
      // first put.
      serializeData = val;
   }

   /** Returns the number of key-value pairs in this Dictionary. */
   public synchronized int size() {
      if (fs == null)
         return 0;
      // The index term count runs one above the stored keys. After the ten puts in the tests,
      // size() is 10.
      return fs.indx.getNumTerms() - 1;
   }
   
   /** Returns the name of this BTreeDictionary along with the
    * key-value pairs if the BTreeDictionary is less than 100 elements.
    */
   public synchronized String toString() {
      Enumeration e = keys();
      StringBuffer sb = new StringBuffer();
      sb.append("BTreeDictionary dbname='").append(dbname).append("'").
         append(", size=").append(size());
      // Fewer than 100 entries are listed in full. indexID and postings appear only when above 1.
      // Larger dictionaries get a DBReporter summary instead.
      if (size() < 100) {
         sb.append(" {");
         while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            sb.append("'").append(key);
            Term t = getTerm(key, 1);
            int postings = t.getPostings();
            sb.append('\'');
            if (t.indexID > 1)
               sb.append('/').append(t.indexID);
            if (postings > 1)
               sb.append("(postings=").append(postings).append(')');
            sb.append("='");
            Pointer p = t.getData();
            t.free();
            if (! serializeData)
               sb.append(p);
            else
               sb.append(deserialize(p));
            p.free();
            sb.append("' ");
         }
         sb.append("}");
         return sb.toString();
      }
      DBReporter dbr = new DBReporter(fs);
      return dbr.toString();
   }

   public synchronized void writeExternal(ObjectOutput oo)
      throws IOException {
      // The data stays in the ".pdb" file and only the name and cache size are serialized. The
      // commit makes the file complete and stops close() from deleting it.
      commit();
      oo.writeObject(dbname);
      oo.writeInt(cacheSize);
   }
}
