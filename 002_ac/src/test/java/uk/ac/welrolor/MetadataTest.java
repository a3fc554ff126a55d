/*
 * Exercises storing metadata values against items through the repository singleton, with tearDown
 * removing all metadata types and items after each test. testInsertSuccess creates a metadata type
 * and the same department, user, unit, staff and item chain as the item tests, then inserts a
 * value for that item. Metadata.insert must find the item through the repository to refresh its
 * metadata list. testEmptyMetadataListBelongsToItem checks that an item's list carries the item id
 * even when it holds nothing.
 */
package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

/**
 * JUnit tests for Metadata class.
 *
 */

public class MetadataTest extends RAETestCase {
    /**
     * Constructor for MetadataTest.
     * @param name the test name
     */
    public MetadataTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
        Repository.getInstance().getMetadataTypes().deleteAll();
        // Items.deleteAll resets the item cache; metadata values are not deleted here directly.
        Repository.getInstance().getItems().deleteAll();
    }

    public void testGetId() throws Exception {
    }

    public void testSetId() throws Exception {
    }

    public void testGetValue() throws Exception {
    }

    public void testSetValue() throws Exception {
    }

    public void testGetItemId() throws Exception {
    }

    public void testSetItemId() throws Exception {
    }

    public void testGetType() throws Exception {
    }

    public void testSetType() throws Exception {
    }

    public void testGetTypeId() throws Exception {
    }

    public void testSetTypeId() throws Exception {
    }

    public void testInsert() throws Exception {
        //todo: Test metadata insert
    }

    public void testUpdate() throws Exception {
        //todo: Test metadata update
    }

    public void testDelete() throws Exception {
        //todo: Test metadata delete
    }

    public void testToString() throws Exception {
    }

    public void testInsertSuccess() throws Exception {
        try {
            // The two-argument constructor sets only element and comment, so the whole string, dot
            // included, is the element and getName returns it unchanged.
            MetadataType mType = new MetadataType("Test.Element", "Test Comment");
            Integer mTypeId = Repository.getInstance().getMetadataTypes().insert(mType);
            assertNotNull("typeId", mTypeId);
            assertNotSame("typeId != -1", mTypeId, new Integer(-1));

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
            assertNotNull("userID", userId);
            assertNotSame("userID != -1", userId, new Integer(-1));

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

            // The three-argument constructor sets the item and type ids, leaving the id and value
            // id null until insert.
            Metadata metadata = new Metadata("value", itemId, mTypeId);
            // insert refreshes the item found through Items.find; Items.insert above appended the
            // item to the cache if it was loaded, and otherwise the cache loads from the DAO.
            Integer id = metadata.insert();
            assertNotNull("id", id);
            assertNotSame("id != -1", id, new Integer(-1));
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    /**
     * The metadata list of an item that has no metadata yet still belongs to that item.
     */
    public void testEmptyMetadataListBelongsToItem() throws Exception {
        Item item = new Item(new Integer(1));
        Integer itemId = Repository.getInstance().getItems().insert(item);
        // The list is read after insert, so it is expected to carry the id assigned then.
        MetadataList list = item.getMetadataList();
        assertEquals(0, list.size());
        // Both ids are checked because MetadataList.setItemId sets them together, replacing the
        // time-based id a new list starts with.
        assertEquals(itemId, list.getItemId());
        assertEquals(itemId, list.getId());
    }

    public static Test suite() {
        return new TestSuite(MetadataTest.class);
    }
}
