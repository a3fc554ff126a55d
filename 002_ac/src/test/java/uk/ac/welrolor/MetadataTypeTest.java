/*
 * Checks that a metadata type can be stored through the repository's metadata type collection,
 * deleting all types after each test.
 */
package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

/**
 * JUnit tests for MetadataType class.
 *
 */

public class MetadataTypeTest extends RAETestCase {

    /**
     * Constructor for MetadataTypeTest.
     * @param name the test name
     */
    public MetadataTypeTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
        // All types are removed after every test, so each insert runs without types left from
        // earlier tests.
        Repository.getInstance().getMetadataTypes().deleteAll();
    }

    public void testGetId() throws Exception {
    }

    public void testSetId() throws Exception {
    }

    public void testGetElement() throws Exception {
    }

    public void testSetElement() throws Exception {
    }

    public void testGetComment() throws Exception {
    }

    public void testSetComment() throws Exception {
    }

    public void testInsert() throws Exception {
        //todo: Test metadatatype insert
    }

    public void testUpdate() throws Exception {
        //todo: Test metadatatype update
    }

    public void testDelete() throws Exception {
        //todo: Test metadatatype delete
    }

    public void testToString() throws Exception {
    }

    public void testInsertSuccess() throws Exception {
        try {
            // Only element and comment are set; the id stays null until insert returns one.
            MetadataType mType = new MetadataType("Test.Element", "Test Comment");
            Integer mTypeId = Repository.getInstance().getMetadataTypes().insert(mType);
            assertNotNull("typeId", mTypeId);
            assertNotSame("typeId != -1", mTypeId, new Integer(-1));

        } catch (Exception e) {
            // Turns any exception into a test failure carrying its message.
            fail(e.getMessage());
        }
    }

    public static Test suite() {
        return new TestSuite(MetadataTypeTest.class);
    }
}
