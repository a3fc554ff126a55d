package uk.ac.valsario;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;
import uk.ac.welrolor.Repository;

/**
 * Runs against the shared Repository singleton set up by RAETestCase.
 */
public class MetadataTypeComparatorTest extends RAETestCase {
    static Class classLiteral;

    public MetadataTypeComparatorTest(String string) {
        super(string);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testCompare() throws Exception {


        List allTypes = Repository.getInstance().getMetadataTypes().getAll();

        assertTrue("failed there are " + allTypes.size() + " types", allTypes.size() == 0);

        fail();


    }

    /**
     * Builds the suite from this class's test methods. The Class is looked up by name once and
     * cached in classLiteral.
     */
    public static Test suite() {
        return new TestSuite(classLiteral == null ? (classLiteral = loadClass("uk.ac.valsario.MetadataTypeComparatorTest")) : classLiteral);
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can be
     * called from expressions and field initialisers.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
