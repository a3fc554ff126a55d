/*
 * Copies publication records from a local SQL Server database into the repository. The main method
 * opens one JDBC connection and runs one query for the distinct publications. For each publication
 * row it runs three more queries keyed by the publication id: ordered authors, ordered editors and
 * linked staff. Each publication becomes an Item whose type comes from its category through a
 * lookup table, gets its Metadata rows through addMetadata, and is attached to matched staff
 * members as StaffItems. Staff who cannot be matched are gathered in a sorted set and printed
 * after the connection is closed.
 */
package uk.ac.taltevik;

import com.microsoft.jdbc.sqlserver.SQLServerDriver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import uk.ac.db.DBException;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.User;

public class PubsFromSqlServerDb {

    /**
     * Used here only from main, to stamp the start message.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");

    /**
     * Registers the driver, connects to the local hss_pubs database, and prints driver and product
     * details read from the connection metadata before returning the open connection; the caller
     * owns the connection and must close it.
     */
    public static Connection getSqlServerConnection() throws Exception {
        DriverManager.registerDriver(new SQLServerDriver());
        Connection c = DriverManager.getConnection("jdbc:microsoft:sqlserver://localhost:1433;databasename=hss_pubs", "sa", "<password>");

        if (c != null) {
            System.out.println();
            System.out.println("Successfully connected");
            System.out.println();

            DatabaseMetaData meta = c.getMetaData();
            System.out.println();
            System.out.println("Driver Information");
            System.out.println("Driver Name: " + meta.getDriverName());
            System.out.println("Driver Version: " + meta.getDriverVersion());

            System.out.println();
            System.out.println("Database Information ");
            System.out.println("Database Name: " + meta.getDatabaseProductName());
            System.out.println("Database Version: " + meta.getDatabaseProductVersion());
        }

        return c;
    }

    /**
     * Runs the whole import in one pass. A failure inside the row loop is printed and ends the
     * import early; a failure outside it, including a failed connection, is rethrown wrapped in
     * DBException.
     */
    public static void main(String[] system) throws Exception {

        // Maps each source category description to a repository publication type name, for example
        // Books Edited to Edited Work. A category missing from this map gives a null name, and if
        // the type lookup then returns null the item falls back to Journal Article.
        HashMap typesMap = new HashMap();
        typesMap.put("Books Authored", "Book");
        typesMap.put("Books Edited", "Edited Work");
        typesMap.put("Short Works", "Edited Work");
        typesMap.put("Conference Contributions - Refereed", "Conference Paper");
        typesMap.put("Conference Contributions - Other", "Conference Paper");
        typesMap.put("Departmental Work Papers", "Other");
        typesMap.put("Edited Works Contributions - eg chapters in books", "Edited Work");
        typesMap.put("Editorships Journal", "Journal Article");
        typesMap.put("Editorships Newsletter", "Journal Article");
        typesMap.put("Journal Letters -- use this for \"IEE Electronic Letters\"", "Journal Article");
        typesMap.put("Journal Papers in Academic, ie Learned, Journals", "Journal Article");
        typesMap.put("Journal Papers in Professional Journals", "Journal Article");
        typesMap.put("Journal Papers in Popular Journals", "Journal Article");
        typesMap.put("Official Reports", "Other");
        typesMap.put("Review Articles in Academic Publications", "Other");
        typesMap.put("Reviews of Single Adademic Books", "Other");
        typesMap.put("Other Publications Research (inc PhD Theses)", "Other");
        typesMap.put("Other Publications Research Equivalent", "Other");

        typesMap.put("Other Media Research: Patents", "Other");
        typesMap.put("Other Media Research: Copyrights", "Other");
        typesMap.put("Other Media Research: Licence Agreements", "Other");
        typesMap.put("Other Media Research: Computer Software/Languages", "Software");
        typesMap.put("Other Media Research: Engineering Designs", "Other");
        typesMap.put("Other Media Research: Painting/Sculpture", "Other");
        typesMap.put("Other Media Research: Performance", "Other");
        typesMap.put("Other Media Research: Other", "Other");
        typesMap.put("Other Media Research Equivalent: Patents", "Other");
        typesMap.put("Other Media Research Equivalent: Copyrights", "Other");
        typesMap.put("Other Media Research Equivalent: Licence Agreements", "Other");
        typesMap.put("Other Media Research Equivalent: Computer Software/Languages", "Other");
        typesMap.put("Other Media Research Equivalent: Engineering Designs", "Other");
        typesMap.put("Other Media Research Equivalent: Painting/Sculpture", "Other");
        typesMap.put("Other Media Research Equivalent: Performance", "Other");
        typesMap.put("Other Media Research Equivalent: Other", "Other");

        // Maps source school descriptions to repository department names. Schools beginning with
        // outwith are skipped before this map is read, so the empty value here is never looked up
        // by the staff step; a school absent from the map gives a null name for the department
        // lookup.
        HashMap departments = new HashMap();
        departments.put("College of HSS(non specific)", "College of Humanities and Social Sciences");
        departments.put("outwith Edinburgh University", "");
        departments.put("School of Arts, Culture and the Environment", "School of Arts, Culture and Environment");
        departments.put("School of Divinity", "School of Divinity");
        departments.put("School of Education", "Moray House School of Education");
        departments.put("School of Health", "School of Health in Social Science");
        departments.put("School of Law", "School of Law");
        departments.put("School of MS&E", "Management School and Economics");
        departments.put("School of LLC", "School of Literatures, Languages and Cultures");
        departments.put("School of PPLS", "School of Philosophy, Psychology and Language Sciences");
        departments.put("School of SSPS", "School of Social and Political Studies");
        departments.put("College of Science and Engineering", "College of Science and Engineering");
        departments.put("College of Medicine", "College of Medicine and Veterinary Medicine");
        departments.put("School of History &amp; Classics", "School of History and Classics");
        departments.put("School of Engineering and Electronics", "School of Engineering and Electronics");
        departments.put("College of Humanities", "College of Humanities and Social Science");
        departments.put("School of Chemistry", "School of Chemistry");
        departments.put("School of Geosciences", "School of Geosciences");
        departments.put("School of Physics", "School of Physics");
        departments.put("School of Mathematics", "School of Mathematics");
        departments.put("School of Informatics", "School of Informatics");
        departments.put("School of Biology", "School of Biological Sciences");

        try {
            // TreeSet keeps the messages sorted and drops exact duplicates, so a person missing
            // from several publications is reported once for each department name.
            Set missingStaff = new TreeSet();
            Date start = new Date();
            System.out.println("ImportHSSPublications.importPublications START @ " + DATE_FORMAT.format(start));

            Connection conn = getSqlServerConnection();

            // Because of the inner joins, only publications that have at least one author linked
            // to a staff row and that have matching category, status and publisher rows are
            // returned. DISTINCT collapses the one-row-per-author repeats, since every selected
            // column depends only on the publication.
            String sql = "SELECT DISTINCT p.id, pc.[desc] as category, p.title, p.pages, p.publisher as journal, p.year, ps.status, pb.publisher, p.volno, p.issue, p.issn, p.abstract as statement, p.weblink FROM rae_authors ra, pub_authorlink pa, pub_newtable p, rae_authorstype rat, staff s, pub_cvcp_category pc, pub_status ps, publisher pb WHERE pa.authorid = ra.id and ra.ext = rat.id and ra.staffid = s.id and pa.pubid = p.id and p.category = pc.id and p.status = ps.id and p.jbtitle = pb.id ";

            PreparedStatement ps = conn.prepareStatement(sql);

            try {
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    int id = rs.getInt("id");
                    String outputType = rs.getString("category");
                    String title = rs.getString("title");
                    String pageNos = rs.getString("pages");
                    String journal = rs.getString("journal");
                    String year = rs.getString("year");
                    String status = rs.getString("status");
                    String publisher = rs.getString("publisher");
                    // JDBC column labels are matched without regard to case, so volNo reads the
                    // volno column.
                    String volNo = rs.getString("volNo");
                    String issue = rs.getString("issue");
                    String issn = rs.getString("issn");
                    String statement = rs.getString("statement");
                    String url = rs.getString("weblink");

                    // Authors come back in sequence order, which fixes the order of the
                    // contributor.author metadata below. This query has no staff join, so authors
                    // without a staff record are included here as well.
                    String authorSql = "SELECT ra.name, pa.sequence, rat.description as school FROM RAE_authors ra, pub_authorlink pa, pub_newtable p, rae_authorstype rat WHERE pa.authorid = ra.id and ra.ext = rat.id and pa.pubid = p.id and p.id = ? and pa.relation = 'Author' order by pa.sequence";
                    List<AuthorDetails> authors = new ArrayList<AuthorDetails>();
                    PreparedStatement ps2 = conn.prepareStatement(authorSql);
                    ps2.setInt(1, id);
                    ResultSet rs2 = ps2.executeQuery();
                    while (rs2.next()) {
                        String name = rs2.getString("name");
                        String sequence = rs2.getString("sequence");
                        boolean external = false;
                        String department = rs2.getString("school");
                        // A school description starting with outwith marks an outside author,
                        // whose name later gets an (external) suffix. A null school throws
                        // NullPointerException, which the catch below treats as the end of the
                        // import.
                        if (department.startsWith("outwith")) {
                            external = true;
                        }
                        authors.add(new AuthorDetails(name, sequence, external));
                    }
                    // Each per-publication result set and statement is closed before the next
                    // query on the shared connection.
                    rs2.close();
                    ps2.close();

                    // Uses the same joins as the author query but with the Editor relation, and
                    // keeps only names, in sequence order.
                    String editorSql = "SELECT ra.name, pa.sequence FROM rae_authors ra, pub_authorlink pa, pub_newtable p, rae_authorstype rat WHERE pa.authorid = ra.id and ra.ext = rat.id and pa.pubid = p.id and p.id = ? and pa.relation = 'Editor' order by pa.sequence";
                    List<String> editors = new ArrayList<String>();
                    PreparedStatement ps3 = conn.prepareStatement(editorSql);
                    ps3.setInt(1, id);
                    ResultSet rs3 = ps3.executeQuery();
                    while (rs3.next()) {
                        String name = rs3.getString("name");

                        editors.add(name);
                    }
                    rs3.close();
                    ps3.close();

                    // Every item is created under one fixed user account; if that lookup returns
                    // null, getId throws and the import stops.
                    User user = Repository.getInstance().getUsers().find("jsmith");
                    PublicationType pubType = Repository.getInstance().getPublicationTypes().findByName((String) typesMap.get(outputType));
                    if (pubType == null) {
                        pubType = Repository.getInstance().getPublicationTypes().findByName("Journal Article");
                    }
                    // The item is inserted first, because every metadata row and staff link below
                    // refers to item.getId().
                    Item item = new Item(user.getId());
                    item.setPublicationTypeId(pubType.getId());
                    Repository.getInstance().getItems().insert(item);

                    // Add author(s)
                    for (AuthorDetails author : authors) {
                        // Names are trimmed after the suffix is added, so an external author
                        // stored as "X " becomes "X  (external)" before trimming removes only the
                        // outer spaces.
                        String name = author.getName();
                        if (author.isExternal()) {
                            name = name + " (external)";
                        }
                        addMetadata(name.trim(), item, "contributor.author");
                    }

                    // Add main details
                    addMetadata(title, item, "title");
                    // addMetadata skips null or empty values, so optional columns need no checks
                    // here.
                    addMetadata(issn, item, "identifier.issn");
                    addMetadata(pageNos, item, "description.pageNumbers");
                    addMetadata(volNo, item, "description.volumeNo");
                    addMetadata(issue, item, "description.issue");
                    addMetadata(publisher, item, "publisher");
                    addMetadata(year, item, "date.yearPublished");
                    addMetadata(status, item, "description.publicationStatus");
                    addMetadata("EN", item, "language.iso");
                    addMetadata(url, item, "description.uri");

                    // Adds titles that depend on the type. Book repeats the title as the book
                    // title. Journal Article pairs the journal column with the title as the
                    // article title. Edited Work uses the journal column as the book title and the
                    // title as the chapter. Software and Other get none.
                    if (pubType.equals(Repository.getInstance().getPublicationTypes().findByName("Book"))) {
                        addMetadata(title, item, "description.titleOfBook");
                    } else if (pubType.equals(Repository.getInstance().getPublicationTypes().findByName("Journal Article"))) {
                        addMetadata(journal, item, "description.titleOfJournal");
                        addMetadata(title, item, "description.titleOfArticle");
                    } else if (pubType.equals(Repository.getInstance().getPublicationTypes().findByName("Edited Work"))) {
                        addMetadata(journal, item, "description.titleOfBook");
                        addMetadata(title, item, "description.titleOfChapter");
                    }

                    // add editor(s)
                    for (final String name : editors) {
                        addMetadata(name, item, "contributor.editors");
                    }

                    // Has no relation filter, so editors who have staff records are linked too.
                    // The inner join on staff drops anyone without a staff row.
                    String staffSql = "SELECT DISTINCT ra.name, s.staffNo, ra.surname as surname, s.initials as initials, rat.description as school FROM rae_authors ra, rae_authorstype rat, staff s, pub_newtable p, pub_authorlink pa WHERE pa.authorid = ra.id and ra.ext = rat.id and ra.staffid = s.id and pa.pubid = p.id and p.id = ?";
                    PreparedStatement ps4 = conn.prepareStatement(staffSql);
                    ps4.setInt(1, id);
                    ResultSet rs4 = ps4.executeQuery();
                    while (rs4.next()) {
                        String fullname = rs4.getString("name");
                        String staffNo = rs4.getString("staffNo");
                        String surname = rs4.getString("surname");
                        String initials = rs4.getString("initials");
                        String school = rs4.getString("school");
                        // People from outside are not linked to staff; a null school throws here
                        // just as it does in the author loop.
                        if (!school.startsWith("outwith")) {
                            String deptName = (String) departments.get(school);
                            // The department is used both to narrow the surname matches and in the
                            // missing-staff message.
                            Department dept = Repository.getInstance().getDepartments().find(deptName);

                            StaffMember staff = null;
                            // A staff number takes precedence. It is parsed as an integer, where a
                            // non-numeric value throws NumberFormatException and ends the import,
                            // and is then looked up directly.
                            if (staffNo != null && staffNo.length() > 0) {
                                Integer staffNumber = new Integer(staffNo);
                                staff = Repository.getInstance().getStaff().findByStaffNo(staffNumber);
                            } else {
                                // Without a staff number, a unique full-name match is taken first.
                                // Then any surname match that belongs to the same department and
                                // whose forename starts with the same letter as the initials
                                // replaces it, and the last such match in the list wins.
                                List possibleStaff = Repository.getInstance().getStaff().findFullName(fullname);
                                if (possibleStaff != null && !possibleStaff.isEmpty() && possibleStaff.size() == 1) {
                                    staff = (StaffMember) possibleStaff.get(0);
                                }
                                possibleStaff = Repository.getInstance().getStaff().find(surname);
                                if (possibleStaff != null && !possibleStaff.isEmpty()) {
                                    // check if member of dept etc
                                    for (final Iterator staffIterator = possibleStaff.iterator(); staffIterator.hasNext();) {
                                        StaffMember staffMember = (StaffMember) staffIterator.next();
                                        // substring(0, 1) throws if the forename or the initials
                                        // are empty.
                                        if (staffMember.getDepartments().contains(dept) && staffMember.getForename().substring(0, 1).equals(initials.substring(0, 1))) {
                                            staff = staffMember;
                                        }
                                    }
                                }
                            }
                            // Only people who could not be matched by either path are recorded,
                            // with their source name and department.
                            if (staff == null) {
                                missingStaff.add("Staff " + fullname + " " + dept.getName() + " does not exist");
                            }

                            // Add items to staff
                            if (staff != null && !item.getAllStaff().contains(staff)) {
                                // check number of existing publications
                                int noPubs = 0;
                                // noPubs is the number of items the staff member already holds
                                // plus one for this publication.
                                if (!staff.getStaffItems().isEmpty()) {
                                    noPubs = staff.getStaffItems().size();
                                }
                                noPubs++;
                                // Positions 1 to 4 are stored as the position with a true flag,
                                // and any later item gets position 0 with false. For example, a
                                // member with 3 earlier items gets 4 and true, and a member with 4
                                // gets 0 and false. The publication's abstract goes on the link as
                                // its statement.
                                StaffItem si = new StaffItem(staff.getId(), item.getId(), (noPubs <= 4 ? new Integer(noPubs) : new Integer(0)), (noPubs <= 4 ? true : false), statement);
                                staff.addStaffItem(si);
                                staff.updateItems();
                            }
                        }
                    }
                    rs4.close();
                    ps4.close();

                } // end of list of papers
            } catch (Exception e) {
                // Any exception inside the loop ends up here. Items and metadata written so far
                // stay in the repository, the remaining publications are not imported, and the
                // completion message below still prints afterwards.
                Date end = new Date();
                System.err.println("ERROR ImportHSSPublications.importPublications INCOMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
                System.err.println("PubsFromSqlServerDb.main EXCEPTION " + e);
                e.printStackTrace();
            } finally {
                // Runs on both success and failure. The missing-staff list is printed only after
                // the statement and connection are closed.
                ps.close();
                conn.close();
                for (final Iterator iterator = missingStaff.iterator(); iterator.hasNext();) {
                    System.out.println("PubsFromSqlServerDb.main" + iterator.next());

                }
            }
            Date end = new Date();
            System.out.println("ImportHSSPublications.importPublications COMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
        } catch (Exception e) {
            // Failures before the loop, such as connecting or preparing the query, and failures
            // while closing, are rethrown as DBException.
            throw new DBException(e);
        }
    }

    /**
     * Adds one metadata value to an item. Null or empty tokens are ignored and give null.
     * Otherwise the named metadata type must exist, or else an Exception is thrown, which ends the
     * import. The new row is inserted at once and returned, though the callers here ignore the
     * return value.
     */
    private static Metadata addMetadata(final String token, final Item item, final String typeName) throws Exception {
        Metadata metadata;
        if (token != null && token.length() > 0) {
            MetadataType type = Repository.getInstance().getMetadataTypes().findType(typeName);
            if (type == null) {
                throw new Exception("no metadata type called " + typeName);
            }
            metadata = new Metadata(token, item.getId(), type.getId());
            metadata.insert();

            return metadata;
        }

        return null;
    }
}
