package uk.ac;

import junit.framework.TestCase;

import uk.ac.db.DAOFactory;

/**
 * Base of the tests that run against the test database: setUp selects it (key test.database of
 * ConnectionPool.properties) before the first DAOFactory use.
 */
public abstract class RAETestCase extends TestCase {

    public RAETestCase(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        DAOFactory.setTest(true);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
