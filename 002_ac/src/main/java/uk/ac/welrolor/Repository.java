package uk.ac.welrolor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import uk.ac.db.DBException;

/**
 * Registry of all repository components.
 */
public class Repository {

    /**
     * The single shared instance, built and loaded by getInstance.
     */
    private static Repository repository = null;
    private static volatile Repository loaded = null;
    private MetadataTypes metadataTypes;
    private Staff staff;
    private Items items;
    private Departments departments;
    private UnitsOfAssessment uoas;
    private RAEFiles raeFiles;
    private PublicationTypes publicationTypes;
    private Users users;
    private ResearchGroups researchGroups;
    private Esteems esteems;
    private Properties properties;
    /**
     * SimpleDateFormat instances are not synchronized, so this shared one formats under a lock on
     * itself.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd_MMM_yyyy");

    /**
     * Protected constructor.
     */
    protected Repository() {
        super();
    }

    /**
     * Retrieve instance of repository. This will be loaded from database on
     * the first call to getInstance. Thereafter it will only be retrieved
     * from memory.
     *
     * @return Repository  The repository
     *
     * @throws DBException   Database error
     * @throws IOException   Filestore error
     * @throws Exception     Exception
     */
    public static Repository getInstance() throws DBException, IOException, Exception {
        // Once this is set, later calls return the same object without touching the database.
        if (loaded == null) {
            synchronized (Repository.class) {
                if (repository == null) {
                    repository = new Repository();
                    try {
                        repository.populateRepository();
                    } catch (Exception e) {
                        // A failed load leaves no half-built instance: the next call loads again.
                        repository = null;
                        throw e;
                    }
                    loaded = repository;
                }
            }
        }
        return loaded != null ? loaded : repository;
    }

    /**
     * Loads all repository components into memory.
     *
     * @throws DBException   Database error
     * @throws IOException   Filestore error
     * @throws Exception     Exception
     */
    private void populateRepository() throws DBException, IOException, Exception {
        // The configuration comes from the classpath resource uk/conf/application.properties.
        // getFilestore and getPropertyValue depend on it, so it must load before createFilestore.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream("uk/conf/application.properties");
        properties = new Properties();
        try {
            properties.load(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // The filestore directory exists before any component loads.
        createFilestore();
        // Each component constructor selects its whole table into a cache, so this sequence issues
        // one query per component.
        metadataTypes = new MetadataTypes();
        // Child types are filled in straight after the metadata types load, before the other
        // components.
        metadataTypes.findAllChildren();
        staff = new Staff();
        items = new Items();
        departments = new Departments();
        uoas = new UnitsOfAssessment();
        raeFiles = new RAEFiles();
        publicationTypes = new PublicationTypes();
        users = new Users();
        researchGroups = new ResearchGroups();
        esteems = new Esteems();
    }

    /**
     * Retrieve all metadata types.
     *
     * @return MetadataTypes  Metadata types
     */
    public MetadataTypes getMetadataTypes() {
        return metadataTypes;
    }

    /**
     * Retrieve all staff.
     *
     * @return Staff  Staff
     */
    public Staff getStaff() {
        return staff;
    }

    /**
     * Retrieve all items.
     *
     * @return Items  Items
     */
    public Items getItems() {
        return items;
    }

    /**
     * Retrieve all departments.
     *
     * @return Departments  Departments
     */
    public Departments getDepartments() {
        return departments;
    }

    /**
     * Retrieve all units of assessment.
     *
     * @return UnitsOfAssessment   Units of assessment
     */
    public UnitsOfAssessment getUoas() {
        return uoas;
    }

    /**
     * Retrieve all files.
     *
     * @return RAEfiles  Files
     */
    public RAEFiles getRaeFiles() {
        return raeFiles;
    }

    /**
     * Retrieve all publication types.
     *
     * @return PublicationTypes  Publication types
     */
    public PublicationTypes getPublicationTypes() {
        return publicationTypes;
    }

    /**
     * Retrieve all Users.
     *
     * @return Users  Users
     */
    public Users getUsers() {
        return users;
    }

    /**
     * Retrieve all researchGroups.
     *
     * @return ResearchGroups  Research groups
     */
    public ResearchGroups getResearchGroups() {
        return researchGroups;
    }

    /**
     * Retrieve all esteems.
     *
     * @return Esteems  Esteems
     */
    public Esteems getEsteems() {
        return esteems;
    }

    /**
     * Create filestore directory if one does not exist.
     * Filestore is used for location of all uploaded files.
     *
     * @throws IOException   Filestore error
     */
    private void createFilestore() throws IOException {
        File path = new File(getFilestore());
        if (!path.exists()) {
            // mkdirs also creates missing parent directories. Its result is ignored.
            path.mkdirs(); // Create directory.
        }
    }

    /**
     * Retrieve filestore path from application properties.
     *
     * @return String  Path to filestore
     * @throws IOException   Filestore error
     */
    public String getFilestore() throws IOException {
        return getPropertyValue("filestore.path").toString();
    }

    /**
     * Retrieve configuration value for a property name.
     *
     * @param propertyName    Property name, eg filestore.path
     * @return String  Property value
     * @throws IOException   Filestore error
     */
    public String getPropertyValue(String propertyName) throws IOException {
        // The value is trimmed. A missing key throws NullPointerException instead of returning
        // null.
        return properties.get(propertyName).toString().trim();
    }

    /**
     * Retrieve map of configuration property names and values for a property prefix.
     * @param propertyName    Property name, eg filestore
     * @return Map  Properties
     * @throws IOException   Filestore error
     */
    public Map getProperties(String propertyName) throws IOException {
        Map map = new HashMap();
        Iterator it = properties.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // This is a plain prefix match, so "filestore" matches "filestore.path" and also any
            // key such as "filestoreX". Values are returned untrimmed, unlike getPropertyValue.
            if (key.startsWith(propertyName)) {
                map.put(key, properties.get(key));
            }
        }
        return map;
    }

    /**
     * Retrieve reference to current day, as the filestore path followed by dd_MMM_yyyy
     *
     * @return File   Filestore reference
     *
     * @throws Exception   Exception
     */
    public File getPathNow() throws Exception {
        // The folder name is the dd_MMM_yyyy text appended with no separator. filestore.path must
        // end in a separator: "/data/store/" gives "/data/store/" plus the date text, while
        // "/data/store" would glue the date onto "store".
        String date;
        synchronized (DATE_TIME_FORMAT) {
            date = DATE_TIME_FORMAT.format(new Date());
        }
        File path = new File(Repository.getInstance().getFilestore() + date);
        if (!path.exists()) {
            // Create directory.
            path.mkdirs();
        }
        return path;
    }

    /**
     * Retrieve properties from a properties file.
     *
     * @param resource   Resource
     *
     * @return Properties   Properties
     *
     * @throws IOException   IOException
     */
    public Properties getPropertiesForFile(String resource) throws IOException {
        // Loads any classpath resource by name into a new Properties object. The shared
        // configuration is not changed.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(resource);
        Properties prop = new Properties();
        try {
            prop.load(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return prop;
    }

}
