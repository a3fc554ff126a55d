/*
 * Exercises item storage through the repository singleton, writing real records through Items and
 * the other repository collections. tearDown deletes all items, users, staff, units of assessment
 * and departments after every test. testInsertSuccess builds the chain of records an item is
 * created against. The publication-type test checks a round trip through the DAO by clearing the
 * item cache between write and read.
 */
package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

/**
 * JUnit tests for Item class.
 *
 */

public class ItemTest extends RAETestCase {

    /**
     * Constructor for ItemTest.
     * @param name the test name
     */
    public ItemTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
        // Items are deleted before the users, staff, units and departments created alongside them;
        // Items.deleteAll also resets the item cache, so the singleton keeps no stale items for
        // the next test.
        Repository.getInstance().getItems().deleteAll();
        Repository.getInstance().getUsers().deleteAll();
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

    public void testGetFile() throws Exception {
    }

    public void testSetFile() throws Exception {
    }

    public void testGetCreated() throws Exception {
    }

    public void testSetCreated() throws Exception {
    }

    public void testGetLastModified() throws Exception {
    }

    public void testSetLastModified() throws Exception {
    }

    public void testGetSubmitter() throws Exception {
    }

    public void testSetSubmitter() throws Exception {
    }

    public void testGetNumber() throws Exception {
    }

    public void testSetNumber() throws Exception {
    }

    public void testInsert() throws Exception {
        //todo: Test checks for item
    }

    public void testUpdate() throws Exception {
        //todo: Test update
    }

    public void testDelete() throws Exception {
        //todo: Test delete
    }

    public void testToString() throws Exception {
    }

    public void testInsertSuccess() throws Exception {
        try {
            // Each record is inserted before the next one that uses its id: the department, then a
            // user and a unit of assessment in it, then a staff member linked to the unit, and
            // finally an item constructed with the user id.
            Department newDepartment = new Department("Test Dept", "Test Dept Desc");
            Integer departmentId = Repository.getInstance().getDepartments().insert(newDepartment);
            assertNotNull("deptId", departmentId);
            assertNotSame("deptId != -1", departmentId, new Integer(-1));

            User newUser = new User();
            newUser.setPowerUser(true);
            newUser.setAdminUser(true);
            newUser.setDepartmentId(departmentId);
            newUser.setUun("jdoe");
            Integer userId = Repository.getInstance().getUsers().insert(newUser);
            assertNotNull("userId", userId);
            assertNotSame("userId != -1", userId, new Integer(-1));

            UnitOfAssessment newUOA = new UnitOfAssessment(departmentId, "Test UOA");
            Integer uoaId = Repository.getInstance().getUoas().insert(newUOA);
            assertNotNull("uoaID", uoaId);
            assertNotSame("uoaID != -1", uoaId, new Integer(-1));

            StaffMember newStaff = new StaffMember(new Integer(12250), "jdoe", "Doe", "J.D.", 'F', new Integer(1976), 'C', true);
            newStaff.addUoaId(uoaId);
            Integer staffId = Repository.getInstance().getStaff().insert(newStaff);
            assertNotNull("staffId", staffId);
            assertNotSame("staffId != -1", staffId, new Integer(-1));

            Item item = new Item(userId);
            Integer itemId = Repository.getInstance().getItems().insert(item);
            assertNotNull("itemId", itemId);
            assertNotSame("itemId != -1", itemId, new Integer(-1));
        } catch (Exception e) {
            // Any exception from the chain is reported as a test failure carrying its message
            // rather than as an error.
            fail(e.getMessage());
        }
    }

    /**
     * An item stored without a publication type reads back without one, and an update leaves the
     * column NULL.
     */
    public void testNoPublicationTypeReadsBackNull() throws Exception {
        Item item = new Item(new Integer(1));
        Integer itemId = Repository.getInstance().getItems().insert(item);
        // Clearing the cache makes find reload from the DAO, so the assertion checks what was
        // stored rather than the object just inserted.
        Repository.getInstance().getItems().resetCache();
        Item stored = Repository.getInstance().getItems().find(itemId);
        assertNull(stored.getPublicationTypeId());
        // update resets the cache as well, so the second find reads the row again after the
        // update.
        Repository.getInstance().getItems().update(stored);
        assertNull(Repository.getInstance().getItems().find(itemId).getPublicationTypeId());
    }

    public static Test suite() {
        // Builds the suite by reflection from every public test method in this class.
        return new TestSuite(ItemTest.class);
    }
}
