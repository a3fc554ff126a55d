/*
 * Represents one catalogued item with its metadata values and attached files, both loaded lazily
 * from the repository and cached until reset. It can list the staff linked to the item, and
 * getDSpaceFiles imports the item's files from a DSpace repository: it reads handle URIs from the
 * metadata, fetches each handle's METS record, downloads every file the record lists, writes it to
 * the filestore with createItemFile and stores a RAEFile for it. Items order by id through
 * compareTo.
 */
package uk.ac.welrolor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

import uk.ac.garrobex.RepositoryClient;
import uk.ac.valsario.MetadataValuesByTypeComparator;
import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;
import uk.ac.handlers.MetsHandler;

public class Item implements Serializable, Comparable {

    private Integer id;
    private Integer submitter;
    private Date lastModified;
    private Date created;
    /**
     * Loaded by getMetadataList from the DAO using this item's id; null until then and after
     * resetMetadataList.
     */
    private MetadataList metadataList;
    /**
     * RAEFile records for this item, filled by getFiles and cleared by resetFiles.
     */
    private List files;

    private Integer publicationTypeId;
    private boolean ir;
    private Integer irId;

    private static Logger logger = Logger.getLogger(Item.class);

    public Item() {
    }

    public Item(Integer id, Integer submitter, Date lastModified, Date created, Integer publicationTypeId, boolean ir, Integer irId) {
        this.id = id;
        this.submitter = submitter;
        this.lastModified = lastModified;
        this.created = created;
        this.publicationTypeId = publicationTypeId;
        this.ir = ir;
        this.irId = irId;
    }

    /**
     * Constructor for a new item: created and lastModified share one timestamp, and the id stays
     * null until set.
     */
    public Item(Integer submitter) {
        this.submitter = submitter;
        Date now = new Date();
        this.created = now;
        this.lastModified = now;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id the id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The list is built once from the repository's RAE files for this id and then reused; after
     * files are added, resetFiles is needed for them to show here.
     */
    public List getFiles() throws Exception {
        if (files == null) {
            files = new ArrayList();
            List raeFiles = Repository.getInstance().getRaeFiles().findForItem(this.id);
            files.addAll(raeFiles);
        }
        return files;
    }

    public void resetFiles() {
        files = null;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Integer getSubmitter() {
        return submitter;
    }

    public void setSubmitter(Integer submitter) {
        this.submitter = submitter;
    }

    public Integer getPublicationTypeId() {
        return publicationTypeId;
    }
    
    public PublicationType getPublicationType() throws Exception {
    	return publicationTypeId == null ? null : Repository.getInstance().getPublicationTypes().find(publicationTypeId);
    }

    public void setPublicationTypeId(Integer publicationTypeId) {
        this.publicationTypeId = publicationTypeId;
    }

    public boolean isIr() {
        return ir;
    }

    public void setIr(boolean ir) {
        this.ir = ir;
    }

    public Integer getIrId() {
        return irId;
    }
    
    public void setIrId(Integer irId) {
        this.irId = irId;
    }

    /**
     * Loads lazily, then sorts the cached list in place on every call by the elements' natural
     * order; the returned list is the cache itself.
     */
    public MetadataList getMetadataList() throws DBException {
        if (metadataList == null) {
            metadataList = DAOFactory.getMetadataValueDAO().select(this.id);
        }
        Collections.sort(metadataList);
        return metadataList;
    }

    /**
     * Sorts a copy by type, so the cached list keeps its natural order.
     */
    public MetadataList getMetadataListByType() throws DBException {
        MetadataList sorted = new MetadataList();
        sorted.addAll(getMetadataList());
        Collections.sort(sorted, new MetadataValuesByTypeComparator());
        return sorted;
    }

    /**
     * Stamps this item's id onto the list, so the id should be set before the list is attached; a
     * null list throws NullPointerException.
     */
    public void setMetadataList(MetadataList metadataList) {
        this.metadataList = metadataList;
        this.metadataList.setItemId(this.id);
    }

    /**
     * Appends to the cached list only; nothing here writes the new values to the database.
     */
    public void addMetadataList(MetadataList list) throws DBException {
        MetadataList current = getMetadataList();
        current.addAll(list);
    }

    public void addMetadata(Metadata metadata) throws DBException {
        MetadataList current = getMetadataList();
        current.add(metadata);
    }

    public void resetMetadataList() {
        metadataList = null;
    }

    /**
     * Staff members with a matched link to this item, taken from getStaffItems(true). Item doesn't
     * override equals, so a link counts only if it holds this same instance, and a member is added
     * once for each such link.
     */
    public List getStaff() throws Exception {
        List matches = new ArrayList();
        // look for this item in the staff item table, answer all staff with
        // a match status
        List staff = Repository.getInstance().getStaff().getAll();
        for (Iterator i = staff.iterator(); i.hasNext();) {
            StaffMember member = (StaffMember)i.next();
            List matchItems = member.getStaffItems(true);
            if (matchItems != null) {
                for (Iterator j = matchItems.iterator(); j.hasNext();) {
                    StaffItem staffItem = (StaffItem)j.next();
                    if (staffItem.getItem().equals(this)) {
                        matches.add(member);
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Every staff member with any link to this item; each member is visited once, so each appears
     * at most once.
     */
    public List getAllStaff() throws Exception {
        List matches = new ArrayList();
        // look for this item in the staff item table, answer all staff
        // linked to it
        List staff = Repository.getInstance().getStaff().getAll();
        for (Iterator i = staff.iterator(); i.hasNext();) {
            StaffMember member = (StaffMember)i.next();
            StaffItem staffItem = member.getStaffItem(this);
            if (staffItem != null) {
                matches.add(member);
            }
        }
        return matches;
    }

    /**
     * Keeps only identifier.uri values that begin with the handle-server prefix and strips it, so
     * a value whose remainder after the prefix is 1234/56 yields the handle 1234/56. replaceAll
     * treats its first argument as a regular expression.
     */
    private String[] getHandles() throws Exception {
        List handles = new ArrayList();
        // 1. find all metadata for this as uri
        Integer typeId = Repository.getInstance().getMetadataTypes().findType("identifier.uri").getId();
        Metadata[] uris = getMetadataList().getMetadata(typeId);
        // 2. look through each for the proper handle uri
        for (int i = 0; i < uris.length; i++) {
            Metadata uri = uris[i];
            String value = uri.getValue();
            if (value.startsWith("http://hdl.handle.net")) {
                String handle = value.replaceAll("http://hdl.handle.net/", "");
                if (logger.isDebugEnabled()) {
                    logger.debug("Item.getHandles handle " + handle);
                }
                handles.add(handle);
            }
        }
        return (String[])handles.toArray(new String[handles.size()]);
    }

    public void getDSpaceFiles() throws Exception {
        // get the handles
        String[] handles = getHandles();
        if (handles.length > 0) {
            // loop through them
            for (int i = 0; i < handles.length; i++) {
                String handle = handles[i];
                if (logger.isDebugEnabled()) {
                    logger.debug("Item.getDSpaceFiles handle " + handle);
                }
                // get mets file from repository
                String dspace = Repository.getInstance().getPropertyValue("dspace.location");
                RepositoryClient client = new RepositoryClient(dspace);
                String xml = client.getMetsForItem(handle);
                if (logger.isDebugEnabled()) {
                    logger.debug("Item.getDSpaceFiles xml " + xml);
                }
                // populate list of files from mets file
                InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                MetsHandler metsHandler = new MetsHandler(new InputSource(inputStream));
                List files = metsHandler.getFiles();
                if (!files.isEmpty()) {
                    // loop round items, using item id and set raeFile's file name
                    for (Iterator i2 = files.iterator(); i2.hasNext();) {
                        RAEFile raeFile = (RAEFile)i2.next();
                        raeFile.setItemId(id);
                        RepositoryClient client2 = new RepositoryClient();
                        String url = raeFile.getOriginalUrl();
                        byte[] fileData = client2.getDSpaceFileBytes(url);
                        // now write to file and get its name
                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        File file = createItemFile(fileName, fileData, this);
                        raeFile.setFile(file.getAbsolutePath());
                        // save raefile, then can do checksum and raeids stuff
                        Repository.getInstance().getRaeFiles().insert(raeFile);
                        // Clears the files cache so the next getFiles picks up the record just
                        // inserted.
                        resetFiles();
                    }
                }
            }
        }
    }

    /**
     * Writes an item file to the filestore.
     * 
     * @param fileName the name of the file being written.
     * @param fileData the content of the file.
     * @param item the Item it's associated with.
     * @return the file object that's been written.
     */
    public static File createItemFile(String fileName, byte[] fileData, Item item)
            throws Exception {
        // Files land in the repository's current path, named itemId_fileName, so item 42 with
        // paper.pdf gives 42_paper.pdf. An existing file of that name is overwritten, and the
        // stream is closed even if the write fails.
        File path = Repository.getInstance().getPathNow();
        File file = new File(path, item.id + "_" + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(fileData);
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * Orders by ascending id; an item with a null id, or an argument that isn't an Item, throws.
     */
    public int compareTo(Object object) {
        Item compareItem = (Item)object;
        return this.id.compareTo(compareItem.id);
    }

    public String toString() {
        return "Item{" + "irId=" + irId + ", id=" + id + ", submitter=" + submitter + ", lastModified="
                + lastModified + ", created=" + created + ", metadataList=" + metadataList + ", files=" + files
                + ", publicationTypeId=" + publicationTypeId + ", ir=" + ir + '}';
    }
}
