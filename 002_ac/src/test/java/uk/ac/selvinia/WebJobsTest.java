/*
 * Drives the web application end to end over HTTP, as a browser would. A static start builds a
 * database of this run's own (schema, one admin with two roles, and a unit size row) and writes
 * overriding configuration files into a temporary directory. It then starts a repository server
 * and Jetty on a free port, and a matching stop tears all of them down. Each case gets a fresh
 * cookie-keeping client, logs in through the form login, posts forms and scrapes the returned HTML
 * with regular expressions. A department, unit and staff member are made once and their id is kept
 * statically, so later cases reuse those rows; suite() makes startup run before the first case and
 * teardown after the last.
 */
package uk.ac.selvinia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.security.JDBCLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import stubs.repository.RepositoryServer;

import uk.ac.RepositoryStandIn;
import uk.ac.beldelix.PasswordEncrypter;

/**
 * The jobs a user carries through the screens: the web application (src/main/webapp) runs in Jetty with the
 * realm of src/main/jetty/realm.properties pointed at the test database, and every request goes through
 * the container's FORM login like a browser's.
 */
public class WebJobsTest extends TestCase {

    /**
     * The clock reading in base 36, appended to every name the run creates so its rows and page
     * text can be told apart from other runs; a reading of 1000 ms, for example, gives "rs".
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    /**
     * Goes unquoted into CREATE DATABASE and DROP DATABASE, so it must stay a plain identifier;
     * base-36 digits and the underscore keep it one.
     */
    private static final String DATABASE = "rae_web_" + RUN;
    private static final String ADMIN = "webadmin" + RUN;
    /**
     * Holds a space, which post sends as '+' in the form-encoded login body.
     */
    private static final String PASSWORD = "secret " + RUN;
    /**
     * Both the unit's description in the admin screens and the key of the seeded size row, whose
     * 20 is the word limit testEditItemMetadata runs into.
     */
    private static final String UOA = "Law " + RUN;
    /** EmailSystem sends to port 25 of mail.smtp.host: a loopback address of this run's own. */
    private static final String MAIL_HOST = "127."
            + new Random().ints(3, 1, 255).mapToObj(String::valueOf).collect(Collectors.joining("."));

    /**
     * Started and stopped only through suite(), once for all cases.
     */
    private static Server server;
    private static RepositoryServer repository;
    /**
     * URL prefix of the web application with the port actually bound; null until startJetty has
     * run.
     */
    private static String base;
    /**
     * JDBC URL of this run's database, used both in the realm file and to drop the database at the
     * end.
     */
    private static String url;
    /**
     * The test classpath's connection settings, kept so stopJetty can reconnect with the same
     * account.
     */
    private static Properties pool = new Properties();
    /**
     * Survives from case to case, like the database, so the staff member is made only once per
     * run.
     */
    private static String staffId;

    /**
     * Replaced in setUp and by newBrowser, which throws away its cookies and so its session.
     */
    private HttpClient browser;

    public WebJobsTest(String name) {
        super(name);
    }

    /**
     * The database comes first because the realm and the web application's pool point at it, and
     * every configuration file is written before server.start so the web application reads them
     * when it starts.
     */
    private static void startJetty() throws Exception {
        // The same resource name is later overridden for the web application, while this copy
        // keeps the server-level URL.
        InputStream in = WebJobsTest.class.getClassLoader().getResourceAsStream("uk/conf/ConnectionPool.properties");
        pool.load(in);
        in.close();

        // A database of this run's own, so that other tests (and other runs) do not reach it: created with
        // the schema and its seed rows, and the first admin user added as the README says.
        Connection con = DriverManager.getConnection(pool.getProperty("JDBCConnectionURL"), pool.getProperty("user"), pool.getProperty("password"));
        // Made through the server-level URL; url below is that URL with the name appended, so the
        // property must end where a database name can follow, e.g. ".../" + "rae_web_rs".
        con.createStatement().execute("CREATE DATABASE " + DATABASE + " CHARACTER SET utf8mb4");
        con.close();
        url = pool.getProperty("JDBCConnectionURL") + DATABASE;
        // allowMultiQueries lets the whole schema file, many statements in one string, run in a
        // single execute call.
        con = DriverManager.getConnection(url + "?allowMultiQueries=true", pool.getProperty("user"), pool.getProperty("password"));
        con.createStatement().execute(new String(Files.readAllBytes(new File("src/main/sql/schema.sql").toPath()), StandardCharsets.UTF_8));
        // The admin is both power and admin user; its password is stored as its SHA-1 digest,
        // while the tests type the plain PASSWORD.
        PreparedStatement ps = con.prepareStatement("INSERT INTO users (username, power_user, admin_user, initials, surname, password) VALUES (?, 1, 1, 'Web', 'Admin', ?)");
        ps.setString(1, ADMIN);
        ps.setString(2, PasswordEncrypter.encrypt(PASSWORD, "SHA-1"));
        ps.executeUpdate();
        // Runs twice, giving the admin one row for each of the roles admin and power.
        for (String role : new String[] {"admin", "power"}) {
            // INSERT ... SELECT takes username and id from the users row just added, so each role
            // row gets the right user_id without a separate lookup.
            ps = con.prepareStatement("INSERT INTO user_roles (username, role, user_id) SELECT username, ?, id FROM users WHERE username = ?");
            ps.setString(1, role);
            ps.setString(2, ADMIN);
            ps.executeUpdate();
        }
        // No column list: the two values follow the table's column order as schema.sql defines it.
        ps = con.prepareStatement("INSERT INTO unit_of_assessment_size VALUES (?, 20)");
        ps.setString(1, UOA);
        ps.executeUpdate();
        con.close();

        // The web application's classes load in its own class loader, which reads this connection pool
        // setting (database = the test's) before the one in target/classes.
        File conf = Files.createTempDirectory("rae").toFile();
        new File(conf, "uk/conf").mkdirs();
        // A copy of the pool settings with only the database name changed, so the web application
        // reaches this run's database with the same account.
        Properties webPool = new Properties();
        webPool.putAll(pool);
        webPool.setProperty("database", DATABASE);
        // Written under uk/conf so its resource path is the one the web application loads.
        store(webPool, new File(conf, "uk/conf/ConnectionPool.properties"));
        // and the settings, with the repository at a stand-in of this run and the mail server at MAIL_HOST
        repository = RepositoryStandIn.start();
        Properties settings = new Properties();
        in = WebJobsTest.class.getClassLoader().getResourceAsStream("uk/conf/application.properties");
        settings.load(in);
        in.close();
        // putAll after load lets the repository keys of RepositoryStandIn.settings replace the
        // packaged ones; mail.smtp.host is replaced the same way on the next line.
        settings.putAll(RepositoryStandIn.settings(repository));
        settings.setProperty("mail.smtp.host", MAIL_HOST);
        store(settings, new File(conf, "uk/conf/application.properties"));

        Properties realm = new Properties();
        in = new FileInputStream("src/main/jetty/realm.properties");
        realm.load(in);
        in.close();
        // Points the realm at this run's database, so form logins are checked against the users
        // inserted above.
        realm.setProperty("url", url);
        File realmFile = new File(conf, "realm.properties");
        store(realm, realmFile);

        // Port 0 lets the operating system pick a free port; the one bound is read back after
        // start.
        server = new Server(0);
        // Serves the pages straight from src/main/webapp under the context path /rae.
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/rae");
        // Comma-separated and in order: conf comes before target/classes, so its two property
        // files are found ahead of the packaged copies of the same names.
        webapp.setExtraClasspath(conf.getPath() + "," + new File("target/classes").getAbsolutePath());
        // Only container jars whose file name starts with jstl- are scanned, which makes their tag
        // library descriptors visible to the JSP pages.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/jstl-[^/]*\\.jar$");
        // This line, the instance manager and the initializer starter below together set up and
        // start the JSP engine, so the pages under src/main/webapp can be compiled and served.
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        // The FORM login checks names and passwords through a JDBC login service named RAE,
        // configured from the rewritten realm file.
        webapp.getSecurityHandler().setLoginService(new JDBCLoginService("RAE", realmFile.getPath()));
        server.setHandler(webapp);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rae";
    }

    /**
     * Jetty and the repository stop before the database is dropped, so no request still uses it;
     * the drop goes through a connection to the database itself.
     */
    private static void stopJetty() throws Exception {
        server.stop();
        repository.stop();
        Connection con = DriverManager.getConnection(url, pool.getProperty("user"), pool.getProperty("password"));
        con.createStatement().execute("DROP DATABASE " + DATABASE);
        con.close();
    }

    /**
     * A fresh client per case, so no case inherits another's session; each case that needs one
     * logs in itself.
     */
    protected void setUp() {
        newBrowser();
    }

    /**
     * The CookieManager keeps the session cookie between requests, and NORMAL redirects follow the
     * form login's redirects so callers see the final page.
     */
    private void newBrowser() {
        browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static void store(Properties properties, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        properties.store(out, null);
        out.close();
    }

    /**
     * No status check here: cases that expect an error read statusCode themselves; after redirects
     * the result is the last response.
     */
    private HttpResponse<String> get(String path) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A form post; fields are name, value pairs. */
    private String post(String path, String... fields) throws Exception {
        // Pairs are encoded in order; an odd count throws when fields[i + 1] is read. For example
        // ("a", "x y", "b", "1&2") gives a=x+y&b=1%262.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // Through send, so every form post must be answered with 200.
        return send(path, "application/x-www-form-urlencoded", body);
    }

    /** A multipart/form-data post of text fields, in order. */
    private String postMultipart(String path, String... fields) throws Exception {
        // One boundary for the whole run; it must not occur inside a field value, which holds for
        // the texts these cases send.
        String boundary = "----rae" + RUN;
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Names go in unescaped, so a name such as item1"; filename="notes.txt closes the
            // quote and adds a filename, turning the part into a file upload whose content is the
            // value.
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The closing delimiter, with its trailing "--", ends the body.
        body.append("--").append(boundary).append("--\r\n");
        // send encodes the body as UTF-8, so non-ASCII names and values arrive as UTF-8 bytes.
        return send(path, "multipart/form-data; boundary=" + boundary, body);
    }

    /** Posts the body; the answer must be 200 OK. */
    private String send(String path, String contentType, CharSequence body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        HttpResponse<String> response = browser.send(request, HttpResponse.BodyHandlers.ofString());
        // The path is the failure message, so a failing assertion names the action.
        assertEquals(path, 200, response.statusCode());
        return response.body();
    }

    private String logIn(String user, String password) throws Exception {
        // With j_uri empty, the page returned is where the redirects end; for the admin that is
        // the users page, as testLogInAndOut checks.
        return post("/login", "j_username", user, "j_password", password, "j_uri", "");
    }

    /**
     * Returns group 1 of the first match, so every regex passed in needs one capturing group; a
     * failure prints the regex and the whole page.
     */
    private static String find(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex + " in " + page, m.find());
        return m.group(1);
    }

    /** A department, a unit of assessment and a staff member in both, made through the admin screens. */
    private String staffMember() throws Exception {
        // Only the first call builds the rows; the caller must already be logged in as ADMIN,
        // since the admin screens are used.
        if (staffId == null) {
            // An empty deptId creates a department; higherDeptId 0 puts it at the top level.
            post("/action/editDepartment", "deptId", "", "name", "Law School " + RUN, "description", "Law", "higherDeptId", "0");
            // The new department's id is scraped from the drop-down on the unit page.
            String deptId = find("<option value=\"(\\d+)\">Law School " + RUN, get("/action/viewUoa").body());
            post("/action/editUoa", "uoaId", "", "description", UOA, "deptIds", deptId);
            // The greedy (?s).* cuts everything up to and including the last cell holding the
            // unit's description, so the next Edit link is the one on that row.
            String uoaId = find("uoaId=(\\d+)\">Edit</a>", post("/action/setupUoas").replaceAll("(?s).*<td>" + UOA + "</td>", ""));
            // An empty staffMemberId creates the member; staff number 4711 is what the
            // publications report later shows.
            post("/action/editStaffMember", "staffMemberId", "", "staffNo", "4711", "uun", "doe" + RUN,
                    "forename", "J.", "surname", "Doe" + RUN, "birthyear", "1970", "gender", "F",
                    "deptId", deptId, "uoaId", uoaId, "researchId", "");
            String list = get("/action/setupStaffMembers?uoaId=" + uoaId).body();
            // Same cutting as above, so the Edit link found belongs to the member's row.
            staffId = find("staffId=(\\d+)\">Edit</a>", list.replaceAll("(?s).*<td>Doe" + RUN + ", J.</td>", ""));
            get("/action/staffMemberRAE?staffId=" + staffId);
            // the admin works in the new department from now on, where the member (marked for the RAE) is listed
            String adminId = find("editUserId=(\\d+)[^>]*>Edit</a>", post("/action/setupUsers").replaceAll("(?s).*<td>" + ADMIN + "</td>", ""));
            // Saves the admin's own record with empty passwords; userDeptId moves the admin into
            // the new department, which the users page then shows as the selected option other
            // cases read.
            post("/action/editUser", "editUserId", adminId, "departmentId", "", "uoaId", "", "staffNo", "1", "uun", ADMIN,
                    "forename", "Web", "surname", "Admin", "level", "power", "admin", "admin", "userDeptId", deptId,
                    "userUoaId", "", "password", "", "confirmPassword", "");
            list = get("/action/setupStaffMembers").body();
            // The exact layout expected: name cell, a newline, the unit, then yes for the RAE mark
            // that staffMemberRAE set.
            assertTrue(list, list.contains("<td>Doe" + RUN + ", J.</td>\n<td>" + UOA + "</td><td>yes</td>"));
        }
        return staffId;
    }

    /** A journal article of the staff member, added through the add-publication form; returns its item id. */
    private String addPublication(String title) throws Exception {
        // Type 1, a journal article.
        return addPublication(title, "1");
    }

    /** A publication by the staff member, of the publication type with that id (1 Journal Article, 2 Book). */
    private String addPublication(String title, String type) throws Exception {
        String staff = staffMember();
        // The multipart add form with the title, the member's name in the list's "surname,
        // initial" form, a year, a journal and a statement that reports later show.
        String publications = postMultipart("/action/addPublication", "staffId", staff, "publicationType", type,
                "metadata_1", title, "metadata_7", "Doe" + RUN + ", J.", "metadata_10", "2006", "metadata_24", "Law Journal",
                "statement", "My best paper");
        // The item id is the name of the checkbox on the row whose next cell begins with the
        // title; the title becomes part of the regex, so a title with regex metacharacters would
        // not be found here.
        return find("name=\"(\\d+)\" value=\"on\"[^>]*></td>\\s*<td>" + title, publications);
    }

    /** "Deposit in the repository" on the item's page of the staff member. */
    private void deposit(String item) throws Exception {
        // A GET on the item's page; the answer must confirm the deposit.
        String page = get("/action/addItemToDSpace?staffId=" + staffMember() + "&itemId=" + item).body();
        assertTrue(page, page.contains("In the repository."));
    }

    /**
     * The repository's record of the title, listed among the staff member's publications, selected for the
     * member; returns the page of the item it is copied to.
     */
    private String selectFromRepository(String title) throws Exception {
        String staff = staffMember();
        // The hit's id may carry a minus sign; the row must have the title, any second cell and
        // yes in the third.
        String hit = find("name=\"(-?\\d+)\" value=\"on\"[^>]*></td>\\s*<td>" + title + "</td>\\s*<td>[^<]*</td>\\s*<td>yes</td>",
                get("/action/searchDSpace?staffId=" + staff).body());
        // Posting the hit's id as on selects it; the Details link on the answer gives the id of
        // the new item.
        String copy = find("itemId=(\\d+)\">Details</a>", post("/action/selectPublications", "staffId", staff, hit, "on"));
        // The item's metadata page, on which callers check the copied type or handle.
        return get("/action/viewMetadata?staffId=" + staff + "&itemId=" + copy).body();
    }

    /**
     * Without a session a protected page shows the login form; after /logout it does again, for
     * that page and the next.
     */
    public void testLogInAndOut() throws Exception {
        HttpResponse<String> page = get("/action/setupUsers");
        assertTrue(page.body().contains("name=\"j_password\""));

        // A wrong password leaves the user on the form with its message.
        assertTrue(logIn(ADMIN, "wrong").contains("The username or password is wrong"));
        String users = logIn(ADMIN, PASSWORD);
        assertTrue(users, users.contains("<h1>Users</h1>") && users.contains("<td>" + ADMIN + "</td>"));

        page = get("/logout");
        assertTrue(page.body().contains("name=\"j_password\""));
        assertTrue(get("/action/setupUsers").body().contains("name=\"j_password\""));
    }

    /** Signing out of the central login service expires its service cookie. */
    public void testAccessLogoutExpiresServiceCookie() throws Exception {
        // A separate default client, which follows no redirects and holds no cookies, so the 302
        // itself is seen.
        HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/accessLogout")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(302, page.statusCode());
        // The first COSIGN_SERVICE cookie, or "none" so that the assertion message says it was
        // missing.
        String cookie = page.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("COSIGN_SERVICE="))
                .findFirst().orElse("none");
        // Max-Age=0 tells the browser to delete the cookie at once.
        assertTrue(cookie, cookie.contains("Max-Age=0"));
    }

    /**
     * A read-level user tries three ways in: a bare admin username on /action/login, the admin
     * with a wrong password, and j_security_check with the reader's stored digest as password; the
     * help page must never show the admin's name.
     */
    public void testLogInAsAnotherUserNeedsItsPassword() throws Exception {
        logIn(ADMIN, PASSWORD);
        staffMember();
        // The selected option on the users page is the admin's department, set by staffMember.
        String deptId = find("<option value=\"(\\d+)\" selected>", post("/action/setupUsers"));
        // An empty editUserId creates the reader in that department, with the same password as the
        // admin.
        post("/action/editUser", "editUserId", "", "departmentId", "", "uoaId", "", "staffNo", "2", "uun", "reader" + RUN,
                "forename", "Read", "surname", "Only", "level", "read", "userDeptId", deptId, "userUoaId", "",
                "password", PASSWORD, "confirmPassword", PASSWORD);
        // A new client, so the admin's session is gone before the reader logs in.
        newBrowser();
        logIn("reader" + RUN, PASSWORD);
        get("/action/login?j_username=" + ADMIN);
        assertFalse(get("/action/help").body().contains("Web Admin"));
        logIn(ADMIN, "wrong");
        assertFalse(get("/action/setupUsers").body().contains("<h1>Users</h1>"));
        get("/j_security_check?j_username=reader" + RUN + "&j_password=" + PasswordEncrypter.encrypt(PASSWORD, "SHA-1"));
        assertFalse(get("/action/help").body().contains("Web Admin"));
    }

    /**
     * An unticked checkbox sends no field at all, so unticking is done by leaving the admin pair
     * out of the second post.
     */
    public void testEditUserUntickingAdministrator() throws Exception {
        logIn(ADMIN, PASSWORD);
        staffMember();
        String[] form = {"editUserId", "", "departmentId", "", "uoaId", "", "staffNo", "3", "uun", "boss" + RUN,
                "forename", "Ex", "surname", "Boss", "level", "power", "userDeptId", "", "userUoaId", "",
                "password", "", "confirmPassword", "", "admin", "admin"};
        // Index 17 is the value after userDeptId, set to the admin's department.
        form[17] = find("<option value=\"(\\d+)\" selected>", post("/action/setupUsers"));
        post("/action/editUser", form);
        // Index 1 is editUserId's value: the new user's id from the Edit link on its row.
        form[1] = find("editUserId=(\\d+)[^>]*>Edit</a>", post("/action/setupUsers").replaceAll("(?s).*<td>boss" + RUN + "</td>", ""));
        // Arrays.copyOf drops the last two entries, admin and admin, so after saving the row shows
        // the level Power.
        String users = post("/action/editUser", Arrays.copyOf(form, form.length - 2));
        assertTrue(users, users.contains("<td>boss" + RUN + "</td><td>Ex Boss</td>\n<td>Power</td>"));
    }

    /** The users of a department that has been removed: none. */
    public void testUsersOfRemovedDepartment() throws Exception {
        logIn(ADMIN, PASSWORD);
        staffMember();
        // A department made only to be removed; its Edit link is found after cutting the page at
        // its name cell.
        String depts = post("/action/editDepartment", "deptId", "", "name", "Closed " + RUN, "description", "Gone", "higherDeptId", "0");
        String deptId = find("deptId=(\\d+)\">Edit</a>", depts.replaceAll("(?s).*<td>Closed " + RUN + "</td>", ""));
        get("/action/removeDepartment?deptId=" + deptId);
        // Filtering the users by a removed department's id must still give the users page.
        String users = post("/action/setupUsers", "departmentId", deptId);
        assertTrue(users, users.contains("<h1>Users</h1>"));
    }

    public void testAdminAddsDepartment() throws Exception {
        logIn(ADMIN, PASSWORD);
        // An empty name is refused with the mandatory-field message.
        String page = post("/action/editDepartment", "deptId", "", "name", "", "description", "x", "higherDeptId", "0");
        assertTrue(page, page.contains("Department Name is mandatory"));
        page = post("/action/editDepartment", "deptId", "", "name", "History " + RUN, "description", "Old things", "higherDeptId", "0");
        assertTrue(page, page.contains("<tr><td>History " + RUN + "</td><td>Old things</td>"));
    }

    public void testStaffMemberBirthYearWithLetter() throws Exception {
        logIn(ADMIN, PASSWORD);
        // The birth year ends in the letter O, not a zero.
        String page = post("/action/editStaffMember", "staffMemberId", "", "staffNo", "4713", "uun", "typo" + RUN,
                "forename", "T.", "surname", "Typo", "birthyear", "197O", "gender", "F", "deptId", "", "uoaId", "", "researchId", "");
        assertTrue(page, page.contains("Birth Year must be a year"));
    }

    /** An import of several files reports the errors of each, not only those of the last. */
    public void testImportOfSeveralFilesKeepsEveryError() throws Exception {
        logIn(ADMIN, PASSWORD);
        // Two files, each a part whose name carries an injected filename; the first line has too
        // few values for a department, the second holds a code and a school name.
        String page = postMultipart("/action/addXmlFiles", "importtype", "Departments",
                "item1\"; filename=\"first.csv", "Unit without a name",
                "item2\"; filename=\"second.csv", "U" + RUN + "||Imported School " + RUN);
        assertTrue(page, page.contains("[Unit without a name] does not contain the correct number of values"));
        // An error in any file must keep the success message from showing.
        assertFalse(page, page.contains("File Import Succeeded"));
    }

    public void testSelectStaffPublicationsAndAddOne() throws Exception {
        logIn(ADMIN, PASSWORD);
        String first = addPublication("First paper " + RUN);
        String second = addPublication("Second paper " + RUN);
        // Selecting both numbers them in the order posted: first 1, second 2.
        String page = post("/action/selectPublications", "staffId", staffMember(), first, "on", second, "on");
        assertTrue(page, page.contains("<td>1</td>\n<td>First paper " + RUN + "</td>"));
        assertTrue(page, page.contains("<td>2</td>\n<td>Second paper " + RUN + "</td>"));

        // Moving the second paper up puts it at number 1.
        page = get("/action/moveStaffItem?staffId=" + staffMember() + "&itemId=" + second + "&action=up").body();
        assertTrue(page, page.contains("<td>1</td>\n<td>Second paper " + RUN + "</td>"));
    }

    public void testMultipartFormsKeepNonAsciiText() throws Exception {
        logIn(ADMIN, PASSWORD);
        // A title with letters outside ASCII, sent in a multipart form.
        String item = addPublication("\u010ce\u0161tina a pr\u00e1vo " + RUN);
        // The file name has such letters too; the link text ends with an underscore and that name,
        // so the stored name keeps them.
        String page = postMultipart("/action/addFiles", "itemId", item, "staffId", staffMember(),
                "item1\"; filename=\"\u010ce\u0161tina.txt", "text");
        assertTrue(page, page.contains("_\u010ce\u0161tina.txt</a>"));
    }

    public void testStaffPickerKeepsNonAsciiNames() throws Exception {
        logIn(ADMIN, PASSWORD);
        staffMember();
        String deptId = find("<option value=\"(\\d+)\" selected>", post("/action/setupUsers"));
        post("/action/editStaffMember", "staffMemberId", "", "staffNo", "4712", "uun", "dvorak" + RUN,
                "forename", "A.", "surname", "Dvo\u0159\u00e1k", "birthyear", "1941", "gender", "M",
                "deptId", deptId, "uoaId", "", "researchId", "");
        // The picker lists the department's members as "surname. initial" options.
        String picker = get("/action/getStaffMembers?deptId=" + deptId).body();
        assertTrue(picker, picker.contains(">Dvo\u0159\u00e1k. A.</option>"));
    }

    /** A file is deleted only through the publication it belongs to. */
    public void testDeleteFileOfItsOwnPublication() throws Exception {
        logIn(ADMIN, PASSWORD);
        String item = addPublication("Paper with a file " + RUN);
        String other = addPublication("Paper without files " + RUN);
        // The file's id is taken from the link on the item's page after the upload.
        String file = find("fileId=(\\d+)\">", postMultipart("/action/addFiles", "itemId", item, "staffId", staffMember(),
                "item1\"; filename=\"notes.txt", "text"));
        // Naming the file with another item is answered with 500; the file stays.
        assertEquals(500, get("/action/deleteFile?itemId=" + other + "&fileId=" + file + "&staffId=" + staffMember()).statusCode());
        String page = get("/action/deleteFile?itemId=" + item + "&fileId=" + file + "&staffId=" + staffMember()).body();
        assertFalse(page, page.contains("notes.txt"));
    }

    /** An esteem is edited or taken out of the RAE only through the staff member it belongs to. */
    public void testEsteemOfItsOwnStaffMember() throws Exception {
        logIn(ADMIN, PASSWORD);
        // The new esteem's id comes from its Take out of the RAE link.
        String esteem = find("esteemId=(\\d+)\">Take out of the RAE", post("/action/addEsteem", "staffId", staffMember(), "value", "Keynote"));
        String deptId = find("<option value=\"(\\d+)\" selected>", post("/action/setupUsers"));
        post("/action/editStaffMember", "staffMemberId", "", "staffNo", "4714", "uun", "roe" + RUN, "forename", "R.",
                "surname", "Roe" + RUN, "birthyear", "1960", "gender", "M", "deptId", deptId, "uoaId", "", "researchId", "");
        // A second member in the same department, whose id is paired with the first member's
        // esteem below.
        String other = find("staffId=(\\d+)\">Edit</a>", get("/action/setupStaffMembers").body().replaceAll("(?s).*<td>Roe" + RUN + ", R.</td>", ""));
        // Removing or editing through the wrong member is answered with 500 both times.
        assertEquals(500, get("/action/removeEsteem?staffId=" + other + "&esteemId=" + esteem).statusCode());
        assertEquals(500, get("/action/editEsteem?staffId=" + other + "&esteemId=" + esteem + "&text_" + esteem + "=Changed").statusCode());
        // Through its own member the removal works and the link turns into Put back in the RAE.
        String page = get("/action/removeEsteem?staffId=" + staffMember() + "&esteemId=" + esteem).body();
        assertTrue(page, page.contains("esteemId=" + esteem + "\">Put back in the RAE"));
    }

    public void testEditItemMetadata() throws Exception {
        logIn(ADMIN, PASSWORD);
        String item = addPublication("Draft title " + RUN);
        // A search made before the edit; the search at the end, with a lower-case term, must show
        // the new title instead.
        post("/action/findPublication", "search", "draft title " + RUN);
        String staff = staffMember();
        // The edit form of the item, from which every metadata field is copied.
        String form = get("/action/viewMetadata?staffId=" + staff + "&itemId=" + item + "&action=Edit").body();
        get("/action/getPublicationTypes?itemId=undefined&publicationType=1"); // the add page, open elsewhere
        List<String> fields = new ArrayList<String>(Arrays.asList("itemId", item, "staffId", staff, "publicationType", "1", "hiddentype", ""));
        // Each metadata field's name and value from the form is posted back, with only the draft
        // title swapped for the final one.
        Matcher m = Pattern.compile("name=\"(metadata_[\\d_]+)\" value=\"([^\"]*)\"").matcher(form);
        while (m.find()) {
            fields.add(m.group(1));
            fields.add(m.group(2).equals("Draft title " + RUN) ? "Final title " + RUN : m.group(2));
        }
        fields.add("statement");
        // 21 copies of word joined by spaces, one over the 20 seeded for the unit, so this post is
        // refused.
        fields.add(String.join(" ", Collections.nCopies(21, "word")));
        String[] pairs = fields.toArray(new String[0]);
        String page = post("/action/editMetadata", pairs);
        assertTrue(page, page.contains("Statement must be a maximum of 20 words for UOA " + UOA));

        // The last entry is the statement's value, so only the statement changes for the second
        // post.
        pairs[pairs.length - 1] = "Shorter";
        page = post("/action/editMetadata", pairs);
        assertTrue(page, page.contains("<td>Title</td><td>Final title " + RUN + "</td>"));
        assertTrue(page, page.contains("Statement: Shorter"));
        assertFalse(page, page.contains("Draft title"));
        // The search is in lower case and must find the edited title.
        page = post("/action/findPublication", "search", "final title " + RUN);
        assertTrue(page, page.contains("<td>Final title " + RUN + "</td>"));
    }

    public void testFindPublicationAddedAfterASearch() throws Exception {
        logIn(ADMIN, PASSWORD);
        addPublication("Early canal trade " + RUN);
        // A search made before the second paper exists must not keep the later search from finding
        // it.
        post("/action/findPublication", "search", "trade " + RUN);
        addPublication("Medieval river trade " + RUN);
        String page = post("/action/findPublication", "search", "river trade " + RUN);
        assertTrue(page, page.contains("<td>Medieval river trade " + RUN + "</td>"));
    }

    /** A search term with a bracket is plain text: it finds the title that holds it. */
    public void testFindPublicationByTextWithBracket() throws Exception {
        logIn(ADMIN, PASSWORD);
        // Posted directly rather than through addPublication, whose regex would take the title's
        // brackets as a group instead of text.
        postMultipart("/action/addPublication", "staffId", staffMember(), "publicationType", "1",
                "metadata_1", "Canal trade (1850-1900) " + RUN, "metadata_7", "Doe" + RUN + ", J.", "metadata_10", "2006",
                "metadata_24", "Law Journal", "statement", "My best paper");
        // The term has an unclosed bracket and must be matched as plain text.
        String page = post("/action/findPublication", "search", "trade (1850");
        assertTrue(page, page.contains("<td>Canal trade (1850-1900) " + RUN + "</td>"));
    }

    public void testPublicationsReport() throws Exception {
        logIn(ADMIN, PASSWORD);
        String item = addPublication("Reported paper " + RUN);
        post("/action/selectPublications", "staffId", staffMember(), item, "on");
        // The department's id from the staff reports page, whose options may carry further
        // attributes.
        String deptId = find("<option value=\"(\\d+)\"[^>]*>Law School " + RUN, get("/action/setupStaffReports").body());
        String page = post("/action/publicationsReport", "department", deptId, "rae", "rae");
        // The member's row: name, staff number 4711 and one selected publication.
        assertTrue(page, page.contains("<td>Doe" + RUN + ", J.</td><td>4711</td><td>1</td>"));
        assertTrue(page, page.contains("<td>Reported paper " + RUN + "</td><td>My best paper</td>"));

        // all publications of a school without staff: an empty report
        post("/action/editDepartment", "deptId", "", "name", "Empty School " + RUN, "description", "None", "higherDeptId", deptId);
        // A school under Law School with no staff of its own.
        String emptyId = find("<option value=\"(\\d+)\"[^>]*>Empty School " + RUN, get("/action/setupStaffReports").body());
        // Asked with the all choice, its report must hold none of Doe's rows.
        assertFalse(post("/action/publicationsReport", "department", emptyId, "rae", "all").contains("<td>Doe" + RUN));
    }

    /** The report of one staff member, asked for by an administrator who has a staff record too. */
    public void testPublicationsReportOfAStaffMember() throws Exception {
        logIn(ADMIN, PASSWORD);
        String item = addPublication("Member paper " + RUN);
        post("/action/selectPublications", "staffId", staffMember(), item, "on");
        String deptId = find("<option value=\"(\\d+)\" selected>", post("/action/setupUsers"));
        // Gives the admin a staff record too, by using ADMIN as its uun.
        post("/action/editStaffMember", "staffMemberId", "", "staffNo", "4713", "uun", ADMIN,
                "forename", "Web", "surname", "Admin", "birthyear", "1965", "gender", "F",
                "deptId", deptId, "uoaId", "", "researchId", "");
        // Asked by staffId, the report must be the member's and show the member's paper.
        String page = post("/action/publicationsReport", "staffId", staffMember(), "rae", "all");
        assertTrue(page, page.contains("<td>Member paper " + RUN + "</td><td>My best paper</td>"));
    }

    /** The feedback form's mail reaches an SMTP server (GreenMail) at the application's mail host. */
    public void testFeedbackMailArrives() throws Exception {
        // SMTP on port 25 at MAIL_HOST, the loopback address the web application was given; each
        // of its last three octets is 1 to 254, since the bound 255 is exclusive.
        GreenMail mail = new GreenMail(new ServerSetup(25, MAIL_HOST, ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            String page = post("/sendFeedback", "name", "Ann Reader", "emailaddress", "ann@example.org",
                    "institution", "Example College", "feedback", "The staff list is clear.");
            assertTrue(page, page.contains("<h1>Research Assessment Exercise</h1>"));
            // Waits up to 5000 ms for one message.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("[RAE] Feedback", message.getSubject());
            assertEquals("ann@example.org", message.getFrom()[0].toString());
            assertEquals("admin@localhost", message.getAllRecipients()[0].toString());
            // CRLF line ends become LF and the body is trimmed before comparing.
            assertEquals("Name: Ann Reader\nEmail: ann@example.org\nInstitution: Example College\n"
                    + "Feedback: The staff list is clear.", GreenMailUtil.getBody(message).replace("\r\n", "\n").trim());
        } finally {
            mail.stop();
        }
    }

    /** The repository search by the staff member's name finds a deposit, with the handle of the deposit. */
    public void testSearchFindsDeposit() throws Exception {
        logIn(ADMIN, PASSWORD);
        String item = addPublication("Searched paper " + RUN);
        deposit(item);
        String copy = selectFromRepository("Searched paper " + RUN);
        String handle = find("<td>URI</td><td>(http://hdl.handle.net/123456789/\\d+)</td>",
                get("/action/getItemDSpaceHandle?staffId=" + staffMember() + "&itemId=" + item).body());
        assertTrue(copy, copy.contains("<td>URI</td><td>" + handle + "</td>"));
    }

    public void testSearchHitOfOwnItemNotListedTwice() throws Exception {
        logIn(ADMIN, PASSWORD);
        String item = addPublication("Own paper " + RUN);
        deposit(item);
        get("/action/getItemDSpaceHandle?staffId=" + staffMember() + "&itemId=" + item);
        // After the deposit and the handle page, the repository search for the member's name.
        String page = get("/action/searchDSpace?staffId=" + staffMember()).body();
        // Split on the title cell gives 2 parts when the cell occurs once and 3 when twice.
        assertEquals(page, 2, page.split("<td>Own paper " + RUN + "</td>").length);
        // Its row has the year 2006 and an empty third cell.
        assertTrue(page, page.contains("<td>Own paper " + RUN + "</td>\n<td>2006</td>\n<td></td>"));
    }

    /** A deposited book, found and selected for the staff member, is copied as a book. */
    public void testSelectedDepositKeepsType() throws Exception {
        logIn(ADMIN, PASSWORD);
        // Type 2, a book, deposited and then found again.
        deposit(addPublication("Deposited book " + RUN, "2"));
        String copy = selectFromRepository("Deposited book " + RUN);
        assertTrue(copy, copy.contains("Type: Book."));
    }

    /** Jetty starts once, before the first case, and stops after the last. */
    public static Test suite() {
        // TestSetup runs startJetty once before the first case and stopJetty once after the last.
        return new TestSetup(new TestSuite(WebJobsTest.class)) {
            protected void setUp() throws Exception {
                startJetty();
            }

            protected void tearDown() throws Exception {
                stopJetty();
            }
        };
    }
}
