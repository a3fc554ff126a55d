/*
 * JUnit 3 test case for User persistence through the Repository. Most methods are empty; only
 * testInsertSuccess does any work, inserting a department and then a user linked to it and
 * checking both returned ids. tearDown deletes every user and then every department, so each test
 * starts against empty tables.
 */
package uk.ac.welrolor;

import junit.framework.Test;
import junit.framework.TestSuite;

import uk.ac.RAETestCase;

public class UserTest extends RAETestCase {

    public UserTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
        // Users are removed before departments, the reverse of the insert order in
        // testInsertSuccess.
        Repository.getInstance().getUsers().deleteAll();
        Repository.getInstance().getDepartments().deleteAll();
    }

    public void testGetId() throws Exception {
    }

    public void testSetId() throws Exception {
    }

    public void testGetLastModified() throws Exception {
    }

    public void testSetLastModified() throws Exception {
    }

    public void testGetCreated() throws Exception {
    }

    public void testSetCreated() throws Exception {
    }

    public void testIsAdminUser() throws Exception {
    }

    public void testSetAdminUser() throws Exception {
    }

    public void testIsPowerUser() throws Exception {
    }

    public void testSetPowerUser() throws Exception {
    }

    public void testGetDepartmentId() throws Exception {
    }

    public void testSetDepartmentId() throws Exception {
    }

    public void testGetUun() throws Exception {
    }

    public void testSetUun() throws Exception {
    }

    public void testInsert() throws Exception {
    }

    public void testUpdate() throws Exception {
    }

    public void testDelete() throws Exception {
    }

    public void testToString() throws Exception {
    }

    public void testInsertSuccess() throws Exception {
        // Any exception becomes a test failure carrying its message instead of a JUnit error.
        try {
            // Create a managing department and add it
            Department department = new Department("Test Dept", "Test Dept Desc");
            Integer deptId = Repository.getInstance().getDepartments().insert(department);
            assertNotNull("deptId", deptId);
            assertNotSame("deptId != -1", deptId, new Integer(-1));
            User user = new User();
            // User powerUser and adminUser set to true for get permissions test
            user.setPowerUser(true);
            user.setAdminUser(true);
            user.setDepartmentId(deptId);
            user.setUun("testuser1");
            // Users.insert sets the returned key on the user and writes its roles before returning
            // the id.
            Integer userId = Repository.getInstance().getUsers().insert(user);
            assertNotNull("userID", userId);
            assertNotSame("userID != -1", userId, new Integer(-1));
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    /**
     * TestSuite(Class) collects every public method whose name starts with "test" by reflection,
     * so the empty placeholders also run and pass.
     */
    public static Test suite() {
        return new TestSuite(UserTest.class);
    }
}
