/*
 * Checks UnitOfAssessment storage through the Repository singleton. One test inserts a department
 * and then a unit and checks the returned ids. Another links two staff members to a stored unit
 * and checks the unit's staff lists. tearDown empties the staff, unit and department stores after
 * every test so that no rows carry into the next. Most test methods are empty and pass without
 * checks.
 */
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
     * Staff, then UOAs, then departments are removed, the reverse of insertion order.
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
            // Only deptId is used after this, as the value handed to the unit constructor below.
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

    /**
     * getStaff(boolean) filters the unit's staff by their RAE flag, whichever call comes first.
     */
    public void testGetStaffByRae() throws Exception {
        UnitOfAssessment uoa = new UnitOfAssessment("Test UOA");
        Repository.getInstance().getUoas().insert(uoa);
        StaffMember raeStaff = new StaffMember(new Integer(12250), "jdoe", "Doe", "J.D.", 'F', new Integer(1976), 'C', true);
        // The unit's id is read back from uoa itself after the insert, not taken from insert's
        // return value. It is attached before the staff insert so that the stored row carries it.
        raeStaff.addUoaId(uoa.getId());
        Repository.getInstance().getStaff().insert(raeStaff);
        StaffMember otherStaff = new StaffMember(new Integer(12251), "rroe", "Roe", "R.", 'M', new Integer(1970), 'C', false);
        otherStaff.addUoaId(uoa.getId());
        Repository.getInstance().getStaff().insert(otherStaff);
        // raeStaff is built with true and otherStaff with false as the last constructor argument,
        // so each filter should see one of the two members.
        assertEquals(1, uoa.getStaff(false).size());
        assertEquals("jdoe", ((StaffMember) uoa.getStaff(true).get(0)).getUun());
        // The no-argument getStaff is unfiltered, so both inserted members count, giving 2.
        assertEquals(2, uoa.getStaff().size());
    }

    /**
     * TestSuite picks up every public test method of this class by reflection, the empty
     * placeholders included.
     */
    public static Test suite() {
        return new TestSuite(UnitOfAssessmentTest.class);
    }
}
