/*
 * JUnit 3 tests for inserting departments through the repository's Departments collection.
 * tearDown runs the base tearDown and then deletes every department, which also empties the
 * department cache, so each test starts with no departments left behind. suite builds the suite by
 * reflection from every public test method.
 */
package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

public class DepartmentTest extends RAETestCase {

    public DepartmentTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
        Repository.getInstance().getDepartments().deleteAll();
    }

    public void testGetId() throws Exception {
    }

    public void testSetId() throws Exception {
    }

    public void testGetDescription() throws Exception {
    }

    public void testSetDescription() throws Exception {
    }

    public void testGetName() throws Exception {
    }

    public void testSetName() throws Exception {
    }

    public void testGetHigherDeptId() throws Exception {
    }

    public void testSetHigherDeptId() throws Exception {
    }

    public void testInsert() throws Exception {
    }

    public void testUpdate() throws Exception {
    }

    public void testDelete() throws Exception {
    }

    public void testDeleteAll() throws Exception {
    }

    public void testToString() throws Exception {
    }

    /************************************************************************
     * Test insert success
     *************************************************************************/

    public void testInsertSuccess() throws Exception {
        // insert throws DBException when the DAO answers -1, so reaching the assertions means a
        // row was created; any exception is turned into a failure carrying its message.
        try {
            Department acceptableDepartment = new Department("Test Dept", "Test Dept Desc");
            Integer deptId = Repository.getInstance().getDepartments().insert(acceptableDepartment);
            assertNotNull("deptId", deptId);
            assertNotSame("deptId != -1", deptId, new Integer(-1));
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    public static Test suite() {
        return new TestSuite(DepartmentTest.class);
    }

}
