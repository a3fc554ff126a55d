package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

public class UnitOfAssessmentTest extends RAETestCase {

    public UnitOfAssessmentTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * UOAs are removed before departments, the reverse of insertion order.
     */
    public void tearDown() throws Exception {
        super.tearDown();
        Repository.getInstance().getUoas().deleteAll();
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

    public void testGetDepartmentId() throws Exception {
    }

    public void testSetDepartmentId() throws Exception {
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

    public void testInsertSuccess() throws Exception {
        try {
            Department dept = new Department("Test Dept", "Test Dept Desc");
            Integer deptId = Repository.getInstance().getDepartments().insert(dept);
            assertNotNull("deptId", deptId);
            assertNotSame("deptId != -1", deptId, new Integer(-1)); // error state
            // The two-argument constructor takes deptId as the UOA's own id, not as a department
            // link.
            UnitOfAssessment uoa = new UnitOfAssessment(deptId, "Test UOA");
            Integer uoaId = Repository.getInstance().getUoas().insert(uoa);
            assertNotNull("uoaID", uoaId);
            assertNotSame("uoaID != -1", uoaId, new Integer(-1));
        }
        catch (Exception e) {
            // Any exception from the inserts becomes a test failure carrying the exception's
            // message.
            fail(e.getMessage());
        }
    }

    public static Test suite() {
        return new TestSuite(UnitOfAssessmentTest.class);
    }
}
