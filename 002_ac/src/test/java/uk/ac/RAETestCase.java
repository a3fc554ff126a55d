package uk.ac;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import junit.framework.TestCase;

import uk.ac.db.DAOFactory;
import uk.ac.welrolor.Repository;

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

    /**
     * Loads src/main/sql/schema.sql again (tables and seed rows, so that seed rows another test
     * wiped come back), empties the given tables and drops the Repository caches.
     */
    protected static void resetDatabase(String[] tables) throws Exception {
        Connection conn = DAOFactory.getFactory().getConnection();
        try {
            runSql(conn, new String(Files.readAllBytes(Paths.get("src/main/sql/schema.sql")), StandardCharsets.UTF_8));
            for (int i = 0; i < tables.length; i++) {
                runSql(conn, "delete from " + tables[i]);
            }
        } finally {
            DAOFactory.getFactory().returnConnection(conn);
        }
        Repository repository = Repository.getInstance();
        repository.getDepartments().resetCache();
        repository.getUoas().resetCache();
        repository.getResearchGroups().resetCache();
        repository.getStaff().resetCache();
        repository.getUsers().resetCache();
        repository.getItems().resetCache();
    }

    /** Runs a script: statements end with ; at the end of a line, lines starting with -- are dropped. */
    protected static void runSql(Connection conn, String script) throws Exception {
        Statement st = conn.createStatement();
        StringBuffer sql = new StringBuffer();
        String[] lines = script.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("--")) {
                continue;
            }
            sql.append(line).append('\n');
            if (line.endsWith(";") || i == lines.length - 1) {
                String statement = sql.toString().trim().replaceAll(";$", "");
                if (statement.length() > 0) {
                    st.execute(statement);
                }
                sql.setLength(0);
            }
        }
        st.close();
    }

    /** Sets a key of uk/conf/application.properties as loaded, e.g. to a stand-in server's port. */
    protected static void setProperty(String key, String value) throws Exception {
        Field field = Repository.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(Repository.getInstance())).setProperty(key, value);
    }
}
