/*
 * JUnit 3 tests for saving StaffMember records through the Repository, with the Department and
 * UnitOfAssessment records a member refers to. The insert tests each build a department and a UOA
 * first, link the UOA id to an unsaved member and insert the member. Two tests pass only when
 * insert throws. tearDown wipes the shared repository tables after each test, so every test starts
 * from an empty store.
 */
package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

/**
 * StaffMember test class
 */

public class StaffTest extends RAETestCase {

    /**
     * JUnit 3 uses the name to select which test method this instance runs.
     */
    public StaffTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Deletes run after the base teardown, staff first, since members hold the UOA ids added by
     * addUoaId, then UOAs, then departments.
     */
    public void tearDown() throws Exception {
        super.tearDown();
        Repository.getInstance().getStaff().deleteAll();
        Repository.getInstance().getUoas().deleteAll();
        Repository.getInstance().getDepartments().deleteAll();
    }

    public void testGetId() throws Exception {
    }

    public void testSetId() throws Exception {
    }

    public void testIsRae() throws Exception {
    }

    public void testSetRae() throws Exception {
    }

    public void testGetCircumstances() throws Exception {
    }

    public void testSetCircumstances() throws Exception {
    }

    public void testGetCategory() throws Exception {
    }

    public void testSetCategory() throws Exception {
    }

    public void testGetUoa() throws Exception {
    }

    public void testSetUoa() throws Exception {
    }

    public void testGetBirthyear() throws Exception {
    }

    public void testSetBirthyear() throws Exception {
    }

    public void testGetGender() throws Exception {
    }

    public void testSetGender() throws Exception {
    }

    public void testGetInitials() throws Exception {
    }

    public void testSetInitials() throws Exception {
    }

    public void testGetSurname() throws Exception {
    }

    public void testSetSurname() throws Exception {
    }

    public void testGetUun() throws Exception {
    }

    public void testSetUun() throws Exception {
    }

    public void testGetStaffNo() throws Exception {
    }

    public void testSetStaffNo() throws Exception {
    }

    public void testGetResearchGroups() throws Exception {
    }

    public void testSetResearchGroups() throws Exception {
    }

    /**
     * Any exception from the inserts becomes a test failure that carries its message, rather than
     * a test error.
     */
    public void testInsertSuccess() throws Exception {
        try {
            Department dept = new Department("Test Dept", "Test Dept Desc");
            Integer deptId = Repository.getInstance().getDepartments().insert(dept);
            assertNotNull("deptId", deptId);
            assertNotSame("deptId != -1", deptId, new Integer(-1)); // error state
            UnitOfAssessment uoa = new UnitOfAssessment(deptId, "Test UOA");
            Integer uoaId = Repository.getInstance().getUoas().insert(uoa);
            assertNotNull("uoaID", uoaId);
            assertNotSame("uoaID != -1", uoaId, new Integer(-1));
            // Built with the constructor that takes no id, so the member is unsaved and its id is
            // null.
            StaffMember sm = new StaffMember(new Integer(12250), "tsample", "Sample",
                "T.S.", 'F', new Integer(1976), 'C', true);
            // With a null id, addUoaId starts from an empty list and skips the database read, so
            // the member holds exactly this one UOA id when it is inserted.
            sm.addUoaId(uoaId);
            Integer staffId = Repository.getInstance().getStaff().insert(sm);
            assertNotNull("staffId", staffId);
            assertNotSame("staffId != -1", staffId, new Integer(-1));
        }
        catch (Exception e) {
            fail(e.getMessage());
        }
    }

    /**
     * Passes only if inserting a member with no department or UOA links throws.
     */
    public void testInsertNoDepartmentOrUOA() throws Exception {
        try {
            StaffMember sm = new StaffMember(new Integer(12250), "tsample", "Sample",
                "T.S.", 'F', new Integer(1976), 'C', true);
            // If insert returns normally, the asserts below fail whether or not staffId is null;
            // their AssertionFailedError is an Error, not an Exception, so the catch below does
            // not swallow it.
            Integer staffId = Repository.getInstance().getStaff().insert(sm);
            assertNull("staffId", staffId);
            assertEquals("staffId == 1", staffId, new Integer(1));
            fail("An exception should have been thrown");
        }
        catch (Exception e) {
            // expected
        }
    }

    /**
     * Inserts a second member with the same staff number, uun and names as the first and passes
     * only if that second insert throws.
     */
    public void testInsertSameStaff() throws Exception {
        try {
            Department dept = new Department("Test Dept", "Test Dept Desc");
            Integer deptId = Repository.getInstance().getDepartments().insert(dept);
            assertNotNull("deptId", deptId);
            assertNotSame("deptId != -1", deptId, new Integer(-1)); // error state
            UnitOfAssessment uoa = new UnitOfAssessment(deptId, "Test UOA");
            Integer uoaId = Repository.getInstance().getUoas().insert(uoa);
            assertNotNull("uoaID", uoaId);
            assertNotSame("uoaID != -1", uoaId, new Integer(-1));
            StaffMember sm = new StaffMember(new Integer(12250), "tsample", "Sample",
                "T.S.", 'F', new Integer(1976), 'C', true);
            sm.addUoaId(uoaId);
            Integer staffId = Repository.getInstance().getStaff().insert(sm);
            assertNotNull("staffId", staffId);
            assertNotSame("staffId != -1", staffId, new Integer(-1));
            Department dept2 = new Department("Test Dept2", "Test Dept Desc2");
            Integer deptId2 = Repository.getInstance().getDepartments().insert(dept2);
            assertNotNull("deptId2", deptId2);
            assertNotSame("deptId2 != -1", deptId2, new Integer(-1)); // error state
            UnitOfAssessment uoa2 = new UnitOfAssessment(deptId, "Test UOA2");
            Integer uoaId2 = Repository.getInstance().getUoas().insert(uoa2);
            assertNotNull("uoaID2", uoaId2);
            assertNotSame("uoaID2 != -1", uoaId2, new Integer(-1));
            StaffMember sm2 = new StaffMember(new Integer(12250), "tsample", "Sample",
                "T.S.", 'F', new Integer(1976), 'C', true);
            sm.addUoaId(uoaId);
            // The exception is expected here; the earlier inserts return normally, and an
            // exception thrown by any of them would also be swallowed by the catch.
            Integer staffId2 = Repository.getInstance().getStaff().insert(sm2);
            assertNull("staffId", staffId2);
            assertEquals("staffId == 1", staffId2, new Integer(1));        
            fail("An exception should have been thrown");
        }
        catch (Exception e) {
            // expected
        }
    }

    /**
     * Builds a suite from every public method whose name starts with "test", so each one runs with
     * its own setUp and tearDown.
     */
    public static Test suite() {
        return new TestSuite(StaffTest.class);
    }
}
