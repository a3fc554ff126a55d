/*
 * JUnit 3 tests for BTreeDictionary that store String values as serialized objects, or as raw
 * bytes when serialization is off, and check them through get, keys, remove, size, toString and
 * Externalizable round trips. setUp builds a fresh dictionary with ten keys for every test. Its
 * generated name makes close delete the .pdb file unless commit ran.
 */
package ORG.fenrotra.pears.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import junit.framework.TestCase;

public class BTreeDictionaryTest extends TestCase {
    
    BTreeDictionary btd;
    
    public BTreeDictionaryTest(String testName) {
        super(testName);
    }
    
    protected void setUp() {
        // The no-argument constructor turns journalling off, and the first put opens the files
        // lazily through init.
        btd = new BTreeDictionary();
        btd.put("asimov",  "isaac");
        btd.put("budrys",  "algis");
        btd.put("cherryh", "c.j.");
        btd.put("delany",  "samuel");
        btd.put("ellison", "harlan");
        btd.put("foster",  "alan dean");
        btd.put("goulart", "ron");
        btd.put("heinlein", "robert");
        btd.put("ing",      "dean");
        btd.put("jakes",    "john");
    }
    
    protected void tearDown() throws Exception
    {
        // Closing is what removes the auto-named database, so each test starts with an empty
        // store.
        btd.close();
    }
    
    public void testGet() throws Exception {
        
        assertEquals("ron", (String)btd.get("goulart"));
        // A key that is absent makes getTerm free its Term and return null, which get passes
        // straight through.
        assertNull(btd.get("bogus"));
    }

    public void testGetString() throws Exception {
        
        assertEquals("robert", btd.getString("heinlein"));
        assertNull(btd.getString("bogus"));
    }

    public void testGetTerm() throws Exception {
        
        Term term = btd.getTerm("asimov", 1);
        assertEquals("asimov", term.getTerm());
        assertTrue(term.isFound());
        // getTerm returns a found Term for a stored key, but null, not an unfound Term, for a
        // missing one.
        assertNull(btd.getTerm("bogus", 1));
    }

    public void testIsEmpty() {
        assertFalse(btd.isEmpty());
    }

    public void testIsEqual() {
        
        Hashtable h = new Hashtable();
        // isEqual compares sizes first, so every table short of all ten keys fails. Adding an
        // eleventh key fails again on size alone.
        assertFalse(btd.isEqual(h));
        h.put("asimov",  "isaac");
        assertFalse(btd.isEqual(h));
        h.put("budrys", "algis");
        assertFalse(btd.isEqual(h));
        h.put("cherryh", "c.j.");
        assertFalse(btd.isEqual(h));
        h.put("delany", "samuel");
        assertFalse(btd.isEqual(h));
        h.put("ellison", "harlan");
        assertFalse(btd.isEqual(h));
        h.put("foster", "alan dean");
        assertFalse(btd.isEqual(h));
        h.put("goulart", "ron");
        assertFalse(btd.isEqual(h));
        h.put("heinlein", "robert");
        assertFalse(btd.isEqual(h));
        h.put("ing", "dean");
        assertFalse(btd.isEqual(h));
        h.put("jakes", "john");
        assertTrue(btd.isEqual(h));
        h.put("kuttner", "henry");
        assertFalse(btd.isEqual(h));
    }

    public void testKeys() {
        
        Enumeration enumer = btd.keys();
        // The expected order matches both the insertion order and the alphabetical order of these
        // keys.
        assertEquals("asimov", (String)enumer.nextElement());
        assertEquals("budrys", (String)enumer.nextElement());
        assertEquals("cherryh", (String)enumer.nextElement());
        assertEquals("delany", (String)enumer.nextElement());
        assertEquals("ellison", (String)enumer.nextElement());
        assertEquals("foster", (String)enumer.nextElement());
        assertEquals("goulart", (String)enumer.nextElement());
        assertEquals("heinlein", (String)enumer.nextElement());
        assertEquals("ing", (String)enumer.nextElement());
        assertEquals("jakes", (String)enumer.nextElement());
        assertFalse(enumer.hasMoreElements());
    }

    public void testPut() throws IOException {
        
        btd.put("kuttner", "henry");
        // size is getNumTerms() minus one, and put counts a term only when the key is new: 10 + 1
        // = 11.
        assertEquals(11, btd.size());
        assertEquals("henry", btd.getString("kuttner"));
    }

    public void testSerialization() throws Exception {
        ObjectOutputStream oos =
            new ObjectOutputStream(new FileOutputStream("test.ser"));
        // writeExternal commits first, which marks the dictionary committed, so the close below
        // keeps the .pdb file that readExternal reopens.
        btd.writeExternal(oos);
        oos.close();
        btd.close();
        btd = new BTreeDictionary();
        ObjectInputStream ois =
            new ObjectInputStream(new FileInputStream("test.ser"));
        // readExternal swaps in the stored dbname and clears automaticName, so init opens the
        // existing file rather than a new one.
        btd.readExternal(ois);
        ois.close();
        testKeys();
        File file = new File("test.ser");
        file.delete();
    }

    public void testRemove() throws Exception {
        
        // The removed key must vanish from both the count and the key enumeration, while the other
        // nine stay readable.
        btd.remove("cherryh");
        assertEquals(9, btd.size());
        assertNull(btd.get("cherryh"));
        
        Enumeration enumer = btd.keys();
        assertEquals("asimov", (String)enumer.nextElement());
        assertEquals("budrys", (String)enumer.nextElement());
        assertEquals("delany", (String)enumer.nextElement());
        assertEquals("ellison", (String)enumer.nextElement());
        assertEquals("foster", (String)enumer.nextElement());
        assertEquals("goulart", (String)enumer.nextElement());
        assertEquals("heinlein", (String)enumer.nextElement());
        assertEquals("ing", (String)enumer.nextElement());
        assertEquals("jakes", (String)enumer.nextElement());
        assertFalse(enumer.hasMoreElements());
        
        testGet();
        testGetString();
    }

    public void testRemoveWithoutSerializationReturnsTheRawBytes() throws Exception {
        BTreeDictionary raw = new BTreeDictionary();
        // With serialization off, put stores a String's getBytes() and remove returns those bytes
        // unchanged, so new String rebuilds "isaac".
        raw.setSerializeData(false);
        raw.put("asimov", "isaac");
        assertEquals("isaac", new String((byte[])raw.remove("asimov")));
        assertEquals(0, raw.size());
        raw.close();
    }

    public void testPutThatCannotFitKeepsTheOldValue() throws Exception {
        BTreeDictionary raw = new BTreeDictionary();
        raw.setSerializeData(false);
        raw.put("asimov", new byte[10]);
        // getAndLockTerm leaves the term locked. It must be unlocked and freed, as remove does for
        // a missing key, before the next put locks it again.
        Term term = raw.fs.indx.getAndLockTerm("asimov", 1);
        int freebytes = term.node.getFreebytes();
        raw.fs.indx.WriteUnlock(term);
        raw.fs.indx.free(term);
        term.free();
        // The value is one byte shorter than the node's free space, but its length takes one byte
        // more than before, so the entry no longer fits.
        try {
            // For example, with freebytes = 20 the new value is 29 bytes, up from 10. put wraps
            // the index failure in a RuntimeException.
            raw.put("asimov", new byte[10 + freebytes - 1]);
            fail("a value filling the whole node was stored");
        }
        catch (RuntimeException e) {
        }
        // The failed put must leave the earlier 10-byte value in place.
        assertEquals(10, ((byte[])raw.get("asimov")).length);
        raw.close();
    }

    public void testSize() {
        assertEquals(10, btd.size());
    }

    public void testToString() {
        // setDBName changes only the name shown in the header, because the files are already open.
        btd.setDBName("test");
        // Under 100 entries, toString lists each key with its deserialized value. IndexID 1 and
        // postings 1 add no suffix.
        assertEquals("BTreeDictionary dbname='test', size=10 {'asimov'='isaac' 'budrys'='algis' 'cherryh'='c.j.' 'delany'='samuel' 'ellison'='harlan' 'foster'='alan dean' 'goulart'='ron' 'heinlein'='robert' 'ing'='dean' 'jakes'='john' }",
                     btd.toString());
    }

    /**
     * The name lacks the "test" prefix, so JUnit 3 does not run this method automatically.
     */
    public void bigTest() throws Exception {
        
        btd.close();
        btd = new BTreeDictionary();
        Hashtable h = new Hashtable();
        int[] intKeys = new int[5000];
        int seed = -1;
        Random r = new Random();
        try {
            seed = r.nextInt();
            r = new Random(seed);
            
            int intKey;
            String key;
            
            for (int i=0; i < 5000; ++i) {
                intKeys[i] = intKey = Math.abs(r.nextInt());
                key = Integer.toString(intKey);
                btd.put(key, key);
                h.put(key, key);
                // The verifyNumLocked(1) check is asserted after every put and remove.
                assertTrue(btd.fs.indx.verifyNumLocked(1));
            }
            
            for (int i=0; i < 5000; ++i) {
                if (i % 1000 == 0)
                    System.out.print("\r" + i);
                // Random keys may repeat. A repeated put replaces the value in both structures, so
                // they stay in step.
                intKey = Math.abs(r.nextInt());
                key = Integer.toString(intKey);
                btd.put(key, key);
                h.put(key, key);
                assertTrue(btd.fs.indx.verifyNumLocked(1));
                // intKey % 5000 chooses a key from the first batch, which may already be gone.
                // Then both removes are no-ops.
                int k = intKeys[intKey % 5000];
                key = Integer.toString(k);
                btd.remove(key);
                h.remove(key);
                assertTrue(btd.fs.indx.verifyNumLocked(1));
            }
            // After 5000 rounds of mixed puts and removes, the dictionary must hold exactly the
            // keys in the Hashtable.
            assertTrue(btd.isEqual(h));
        }
        catch (Exception e) {
            System.out.println("in bigTest1: seed=" + seed);
            throw e;
        }
    }
}
