/*
 * Runs each importer end to end against the test database and checks what it stored by reading
 * joined rows back as text. Organisation, staff and user data arrive as XML resources that a
 * stylesheet turns into delimited text for an importer. Tests build up state through
 * importOrganisation and importPeople, because units of assessment name departments, and staff,
 * users and publications name both. Publication tests feed resource files or edited copies of
 * them, and the SQL Server test first loads rows into the source connection, then runs the
 * import's main.
 */
package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.ac.RAETestCase;
import uk.ac.db.DAOFactory;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;

/**
 * The importers' jobs on the test database, each from a small file under src/test/resources:
 * the XML uploads through ImportFiles and the stylesheets, the publication files, and the legacy
 * SQL Server import through the driver stand-in.
 */
public class ImportTest extends RAETestCase {

    /**
     * Tables handed to resetDatabase before every test; a table an importer writes and a test
     * reads back belongs here, or rows left by another test would appear in the expected strings.
     */
    private static final String[] TABLES = {"departments", "unit_of_assessment", "unit_of_assessment_departments",
        "research_groups", "staff", "staff_unit_of_assessment", "staff_departments", "staff_research_groups",
        "staff_items", "users", "user_roles", "items", "metadata_values", "files"};

    public ImportTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        // Runs after the base setup, so every test starts from the same tables whatever order the
        // runner picks.
        resetDatabase(TABLES);
    }

    public void testHierarchyImport() throws Exception {
        importXml("departments.xml", "hierarchy.xsl", new HierarchyImport());
        // Ordering by d.id means the college must be stored before the school; the college's
        // parent prints as null because of the left join and how rows appends SQL NULL.
        assertEquals("College of Humanities and Social Science|C10|null\nSchool of Law|S11|College of Humanities and Social Science",
            rows("select d.name, d.description, p.name from departments d left join departments p on p.id = d.higher_dept_id order by d.id"));
    }

    public void testHierarchyImportBesideDepartmentWithoutDescription() throws Exception {
        Repository.getInstance().getDepartments().insert(new Department("Admissions", null));
        // No assertion of its own: it passes when importXml sees an empty error list with a
        // department whose description is null already present.
        importXml("departments.xml", "hierarchy.xsl", new HierarchyImport());
    }

    public void testUoaImport() throws Exception {
        importXml("departments.xml", "hierarchy.xsl", new HierarchyImport());
        importXml("uoas.xml", "uoas.xsl", new UOASImport());
        assertEquals("Law|School of Law", rows("select u.description, d.name from unit_of_assessment u"
            + " join unit_of_assessment_departments ud on ud.uoa_id = u.id join departments d on d.id = ud.department_id"));
    }

    public void testUoaReimportWithUnknownDepartment() throws Exception {
        importOrganisation();
        Repository.getInstance().getUoas().resetCache(); // as the web application finds it after a restart
        // One row with an empty first field, the unit Law and a department name that matches
        // nothing; no error is expected, and afterwards the unit still has exactly one department.
        List errors = new UOASImport().importPublications(new ByteArrayInputStream("|Law|No such school\n".getBytes()));
        assertEquals("[]", errors.toString());
        assertEquals(1, Repository.getInstance().getUoas().find("Law").getDepartmentIds().size());
    }

    public void testResearchGroupImport() throws Exception {
        importOrganisation();
        importXml("research.xml", "research.xsl", new ResearchImport());
        assertEquals("Legal Theory|Law", rows("select g.name, u.description from research_groups g join unit_of_assessment u on u.id = g.uoa"));
    }

    public void testStaffImport() throws Exception {
        importOrganisation();
        importXml("staff.xml", "staff.xsl", new StaffImport());
        // Bill Jones has no unit, so the left joins keep his row with a null description; order by
        // s.uun puts asmith first.
        assertEquals("asmith|1001|Anne|Smith|F|1960|A|1|School of Law|Law\n"
            + "bjones|1002|Bill|Jones|M|1970|B|0|College of Humanities and Social Science|null",
            rows("select s.uun, s.staff_no, s.initials, s.surname, s.gender, s.birthyear, s.category, s.rae, d.name, u.description"
                + " from staff s join staff_departments sd on sd.staff_id = s.id join departments d on d.id = sd.department_id"
                + " left join staff_unit_of_assessment su on su.staff_id = s.id left join unit_of_assessment u on u.id = su.uoa_id"
                + " order by s.uun"));
    }

    public void testUserImport() throws Exception {
        importOrganisation();
        importXml("users.xml", "users.xsl", new UserImport());
        // Roles are matched on both user id and username; department_id is expected to stay null.
        assertEquals("jsmith|1001|Jo|Smith|admin|1|0|Law|null|power",
            rows("select u.username, u.staff_no, u.initials, u.surname, u.last_update_by, u.power_user, u.admin_user,"
                + " a.description, u.department_id, r.role from users u join unit_of_assessment a on a.id = u.uoa_id"
                + " join user_roles r on r.user_id = u.id and r.username = u.username"));
    }

    public void testPublicationsImport() throws Exception {
        importPeople();
        // Arguments are the staff file, the publication file, the field separator and the
        // submitting user, who becomes each item's submitter.
        List errors = new PublicationsImportTool().importPublications(resource("publication-staff.txt"),
            resource("publications.txt"), "|", Repository.getInstance().getUsers().find("jsmith"));
        assertEquals("[]", errors.toString());
        assertEquals("jsmith|Journal Article", rows("select u.username, p.name from items i join users u on u.id = i.submitter"
            + " join publication_types p on p.id = i.publication_type_id"));
        // itemMetadata sorts by type name, then v.id, so the two authors keep their order from the
        // file.
        assertEquals("contributor.author|Smith A\ncontributor.author|Jones B\ndescription.titleOfJournal|Law Quarterly\n"
            + "description.volumeNo|3\nidentifier.issn|1234-5678\nlanguage.iso|EN\ntitle|A Theory of Law",
            itemMetadata("title", "author", "titleOfJournal", "volumeNo", "issn", "iso"));
        assertEquals("asmith|1|1|Main output", staffItems());
    }

    /** A title with a comma is stored as one title. */
    public void testPublicationsImportKeepsCommaInTitle() throws Exception {
        importPeople();
        // With | as the separator, the comma added to the title must stay inside the title field.
        String publication = new String(read("publications.txt"), StandardCharsets.UTF_8)
            .replace("A Theory of Law|Smith", "Law, a Theory|Smith");
        List errors = new PublicationsImportTool().importPublications(resource("publication-staff.txt"),
            new ByteArrayInputStream(publication.getBytes(StandardCharsets.UTF_8)), "|",
            Repository.getInstance().getUsers().find("jsmith"));
        assertEquals("[]", errors.toString());
        assertEquals("title|Law, a Theory", itemMetadata("title"));
    }

    /** A comma file's staff row without a statement takes none from the row before. */
    public void testPublicationsImportFromCommaFiles() throws Exception {
        importPeople();
        // The author field is quoted first because it holds a comma; only then is every | turned
        // into a comma, giving a comma-separated file.
        String publication = new String(read("publications.txt"), StandardCharsets.UTF_8)
            .replace("Smith A, Jones B", "\"Smith A, Jones B\"").replace('|', ',');
        // The file is doubled, with the second copy's first P1 renamed P2, giving two items; staff
        // row P2 has no fourth field.
        List errors = new PublicationsImportTool().importPublications(
            new ByteArrayInputStream("P1,1001,1,Main output\nP2,1002,2\n".getBytes(StandardCharsets.UTF_8)),
            new ByteArrayInputStream((publication + publication.replaceFirst("P1", "P2")).getBytes(StandardCharsets.UTF_8)),
            ",", Repository.getInstance().getUsers().find("jsmith"));
        assertEquals("[]", errors.toString());
        // bjones gets number 2 from his row's third field and a null statement, not P1's Main
        // output.
        assertEquals("asmith|1|1|Main output\nbjones|2|1|null", staffItems());
    }

    /** A staff row with an empty sequence is reported, and the rows after it are still linked. */
    public void testPublicationsImportWithEmptySequence() throws Exception {
        importPeople();
        String publication = new String(read("publications.txt"), StandardCharsets.UTF_8);
        // The first staff row has an empty sequence field; the second is complete and names the
        // renamed copy P2.
        List errors = new PublicationsImportTool().importPublications(
            new ByteArrayInputStream("P1|1001||Main output\nP2|1002|1|Second output\n".getBytes(StandardCharsets.UTF_8)),
            new ByteArrayInputStream((publication + publication.replaceFirst("P1", "P2")).getBytes(StandardCharsets.UTF_8)),
            "|", Repository.getInstance().getUsers().find("jsmith"));
        // The error list is the failure message, so an unexpected count shows its entries.
        assertEquals(errors.toString(), 1, errors.size());
        // Only the second row's link exists, so the bad row made no staff item.
        assertEquals("bjones|1|1|Second output", staffItems());
    }

    public void testStaffAndPublicationsImport() throws Exception {
        importPeople();
        // One combined file, with the user before the separator, unlike PublicationsImportTool.
        List errors = new StaffAndPublicationsImportTool().importPublications(resource("staff-and-publications.txt"),
            Repository.getInstance().getUsers().find("jsmith"), "|");
        assertEquals("[]", errors.toString());
        assertEquals("Book", rows("select p.name from items i join publication_types p on p.id = i.publication_type_id"));
        assertEquals("contributor.author|Jones B\nformat.extent|1\nidentifier.isbn|978-0-00-000000-2\ntitle|Law and Society",
            itemMetadata("title", "author", "extent", "isbn"));
        assertEquals("bjones|2|1|Written in 2004", staffItems());
        // staff.xml left bjones without a unit, so this link comes from the combined file.
        assertEquals("Law", rows("select u.description from staff s join staff_unit_of_assessment su on su.staff_id = s.id"
            + " join unit_of_assessment u on u.id = su.uoa_id where s.uun = 'bjones'"));
    }

    public void testPubsFromSqlServerDb() throws Exception {
        importPeople();
        // The source rows are loaded and the connection closed before main runs, so main reads
        // committed data.
        Connection source = PubsFromSqlServerDb.getSqlServerConnection();
        try {
            runSql(source, new String(read("hss_pubs_rows.sql"), StandardCharsets.UTF_8));
        } finally {
            source.close();
        }
        PubsFromSqlServerDb.main(new String[0]);
        assertEquals("jsmith|Book", rows("select u.username, p.name from items i join users u on u.id = i.submitter"
            + " join publication_types p on p.id = i.publication_type_id"));
        // titleOfJournal is in the filter so that any journal title stored for a book would show
        // up.
        assertEquals("contributor.author|Anne Smith\ncontributor.author|Carl Outer (external)\n"
            + "description.titleOfBook|Legal Essays\nlanguage.iso|EN\ntitle|Legal Essays",
            itemMetadata("title", "author", "titleOfBook", "iso", "titleOfJournal"));
        assertEquals("asmith|1|1|Collected essays.", staffItems());
    }

    /** Departments and units of assessment, through their XML uploads. */
    private void importOrganisation() throws Exception {
        importXml("departments.xml", "hierarchy.xsl", new HierarchyImport());
        importXml("uoas.xml", "uoas.xsl", new UOASImport());
    }

    /** The organisation, then staff and users, through their XML uploads. */
    private void importPeople() throws Exception {
        importOrganisation();
        importXml("staff.xml", "staff.xsl", new StaffImport());
        importXml("users.xml", "users.xsl", new UserImport());
    }

    /** The path of admin/AddXmlFiles for an XML upload: stylesheet, then importer. */
    private void importXml(String file, String xsl, DataImport importer) throws Exception {
        // The stylesheet turns the XML resource into delimited text held in memory.
        ByteArrayInputStream csv = new ImportFiles().createCSVFromXML(resource(file), xsl);
        // The file name is the failure message, so a failing upload names its resource.
        assertEquals(file, "[]", importer.importPublications(csv).toString());
    }

    /** Metadata of all items, type name|value, for the given element or qualifier names. */
    private String itemMetadata(String... names) throws Exception {
        // The type prints as element or element.qualifier; the filter matches the qualifier, or
        // the element when there is none. Three names give the placeholder list "?, ?, ?", bound
        // in order by rows.
        return rows("select concat(t.element, ifnull(concat('.', t.qualifier), '')), v.value from metadata_values v"
            + " join items i on i.id = v.item_id join metadata_types t on t.id = v.type_id"
            + " where ifnull(t.qualifier, t.element) in (" + String.join(", ", Collections.nCopies(names.length, "?")) + ") order by 1, v.id", names);
    }

    /**
     * Columns: staff uun, the link's number, rae flag and statement, one line per staff item.
     */
    private String staffItems() throws Exception {
        return rows("select s.uun, si.number, si.rae, si.statement from staff_items si join staff s on s.id = si.staff_id"
            + " join items i on i.id = si.item_id");
    }

    private ByteArrayInputStream resource(String name) throws Exception {
        return new ByteArrayInputStream(read(name));
    }

    private byte[] read(String name) throws Exception {
        // The name has no leading slash, so it resolves against this class's package; a missing
        // resource gives null and the first read throws NullPointerException.
        InputStream in = getClass().getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Each row's columns joined by |, rows by new lines; the parameters bind the ? of the SQL. */
    private static String rows(String sql, String... parameters) throws Exception {
        // The connection comes from the shared factory and goes back to it in the finally block,
        // even when the query fails.
        Connection conn = DAOFactory.getFactory().getConnection();
        try {
            PreparedStatement st = conn.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameters count from 1, so parameters[0] binds the first ?.
                st.setString(i + 1, parameters[i]);
            }
            ResultSet rs = st.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            List rows = new ArrayList();
            while (rs.next()) {
                StringBuffer row = new StringBuffer();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // getString gives null for SQL NULL, and append writes it as the text null,
                    // which the expected strings rely on.
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
            st.close();
            // No rows gives the empty string; rows never end with a trailing newline.
            return String.join("\n", rows);
        } finally {
            DAOFactory.getFactory().returnConnection(conn);
        }
    }
}
