package uk.ac.garrobex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.repository.RepositoryServer;

import uk.ac.RAETestCase;
import uk.ac.RepositoryStandIn;
import uk.ac.beldelix.MetadataValidator;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.RAEFile;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

/**
 * Deposit, repository search and file fetch, through the application's own clients against the
 * repository stand-in (stubs.repository.RepositoryServer) on a free loopback port.
 */
public class RepositoryJobsTest extends RAETestCase {

    private RepositoryServer server;
    private StaffMember staff;

    public RepositoryJobsTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        resetDatabase(new String[] {"departments", "staff", "staff_departments", "staff_items", "items", "metadata_values", "files"});
        server = RepositoryStandIn.start();
        for (Map.Entry<String, String> setting : RepositoryStandIn.settings(server).entrySet()) {
            setProperty(setting.getKey(), setting.getValue());
        }
        Integer departmentId = Repository.getInstance().getDepartments().insert(new Department("Law", "Law School"));
        staff = new StaffMember(new Integer(4711), "jdoe", "Doe", "Jane", 'F', new Integer(1970), 'A', true);
        staff.setDepartmentIds(Collections.singletonList(departmentId));
        Repository.getInstance().getStaff().insert(staff);
    }

    protected void tearDown() throws Exception {
        server.stop();
        Metadata.deleteAll();
        Repository.getInstance().getRaeFiles().deleteAll();
        Repository.getInstance().getItems().deleteAll();
        Repository.getInstance().getStaff().deleteAll();
        Repository.getInstance().getDepartments().deleteAll();
        super.tearDown();
    }

    /** An item by Jane Doe with one file. */
    private Item item(String title) throws Exception {
        Item item = new Item(new Integer(1));
        Repository.getInstance().getItems().insert(item);
        addMetadata(item, "title", title);
        addMetadata(item, "contributor.author", "Doe, Jane");
        File file = Item.createItemFile("paper.pdf", content(title), item);
        Repository.getInstance().getRaeFiles().insert(new RAEFile(file.getAbsolutePath(), item.getId()));
        return item;
    }

    /** File content: the title, then bytes that are text in no charset but a one-byte one. */
    private static byte[] content(String title) {
        return (title + "\n\u00ff\u0080\u0000").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void addMetadata(Item item, String type, String value) throws Exception {
        Metadata metadata = new Metadata(value, item.getId(), typeId(type));
        item.addMetadata(metadata);
        metadata.insert();
    }

    private static Integer typeId(String type) throws Exception {
        return Repository.getInstance().getMetadataTypes().findType(type).getId();
    }

    public void testDepositGivesIdAndHandle() throws Exception {
        Item item = item("Deposited paper");
        DSpaceClient client = new DSpaceClient();
        assertEquals("", client.addItem(item, staff));
        assertTrue(item.isIr());
        assertEquals(new Integer(1), item.getIrId());
        client.getHandle(item);
        Metadata[] uris = item.getMetadataList().getMetadata(typeId("identifier.uri"));
        assertEquals(1, uris.length);
        assertEquals("http://hdl.handle.net/123456789/1", uris[0].getValue());
    }

    public void testDepositWithRepositoryDown() throws Exception {
        Item item = item("Unsent paper");
        server.stop();
        assertEquals("Could not add to Repository", new DSpaceClient().addItem(item, staff));
        assertFalse(item.isIr());
    }

    /** ValidateMetadata's look-up: a book found by ISBN in the catalogue lends the item its publisher. */
    public void testValidateAddsCatalogueValues() throws Exception {
        Integer bookId = Repository.getInstance().getPublicationTypes().findByName("Book").getId();
        Item catalogued = item("Catalogued book");
        addMetadata(catalogued, "identifier.isbn", "978-0-00-000000-2");
        addMetadata(catalogued, "publisher", "Law Press");
        new DSpaceClient().addItem(catalogued, staff);
        Item item = item("Catalogued book");
        item.setPublicationTypeId(bookId);
        addMetadata(item, "identifier.isbn", "978-0-00-000000-2");
        new MetadataValidator(item, staff);
        Metadata[] publishers = item.getMetadataList().getMetadata(typeId("publisher"));
        assertEquals(1, publishers.length);
        assertEquals("Law Press", publishers[0].getValue());
    }

    /** A book with two ISBNs finds its catalogue record twice: the record's values are added once. */
    public void testValidateAddsCatalogueValuesOnce() throws Exception {
        Integer bookId = Repository.getInstance().getPublicationTypes().findByName("Book").getId();
        Item catalogued = item("Catalogued book");
        addMetadata(catalogued, "identifier.isbn", "978-0-00-000000-2");
        addMetadata(catalogued, "identifier.isbn", "978-0-00-000001-9");
        addMetadata(catalogued, "publisher", "Law Press");
        new DSpaceClient().addItem(catalogued, staff);
        Item item = item("Catalogued book");
        item.setPublicationTypeId(bookId);
        addMetadata(item, "identifier.isbn", "978-0-00-000000-2");
        addMetadata(item, "identifier.isbn", "978-0-00-000001-9");
        new MetadataValidator(item, staff);
        assertEquals(1, item.getMetadataList().getMetadata(typeId("publisher")).length);
    }

    public void testMetsFilesFetched() throws Exception {
        Item deposited = item("Paper with a file");
        DSpaceClient client = new DSpaceClient();
        client.addItem(deposited, staff);
        client.getHandle(deposited);
        Item selected = new Item(new Integer(1));
        Repository.getInstance().getItems().insert(selected);
        addMetadata(selected, "identifier.uri", "http://hdl.handle.net/123456789/" + deposited.getIrId());
        selected.getDSpaceFiles();
        List files = selected.getFiles();
        assertEquals(1, files.size());
        RAEFile file = (RAEFile) files.get(0);
        assertTrue(file.getOriginalUrl().endsWith("/bitstream/123456789/1/1/" + deposited.getId() + "_paper.pdf"));
        assertTrue(Arrays.equals(content("Paper with a file"), Files.readAllBytes(new File(file.getFile()).toPath())));
    }
}
