/*
 * JUnit 3 test that relies on RAETestCase's setup and teardown. testCompare loads every metadata
 * type from the Repository singleton and checks the size of that list.
 */
package uk.ac.valsario;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;
import uk.ac.welrolor.Repository;

public class MetadataTypeComparatorTest extends RAETestCase {
    public MetadataTypeComparatorTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testCompare() throws Exception {


        List allTypes = Repository.getInstance().getMetadataTypes().getAll();

        // The message carries the actual size, so a run that stops here reports how many types the
        // repository returned.
        assertTrue("failed there are " + allTypes.size() + " types", allTypes.size() == 0);

        fail();


    }

    /**
     * Builds the suite from this class's test methods.
     */
    public static Test suite() {
        return new TestSuite(MetadataTypeComparatorTest.class);
    }
}
