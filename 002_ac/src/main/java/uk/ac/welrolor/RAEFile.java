package uk.ac.welrolor;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Holds details of a file item.
 */
public class RAEFile implements Serializable, Comparable {

    private Integer id;
    private String mimetype;
    private String checksum;
    private String checksumType;
    private String originalUrl;
    private String file;
    private String fileDisplayName;
    private Integer itemId;
    private static Logger logger = Logger.getLogger(RAEFile.class);

    /**
     * Constructor.
     */
    public RAEFile() {
        super();
    }

    public RAEFile(String file) {
        super();
        this.file = file;
    }

    /**
     * Constructor, option to set item Id.
     */
    public RAEFile(String file, Integer itemId) {
        super();
        this.file = file;
        this.itemId = itemId;
    }

    /**
     * Constructor, sets all attributes for file.
     */
    public RAEFile(Integer id, String file, String originalUrl, String checksumType, String checksum, String mimetype, Integer itemId) {
        super();
        this.id = id;
        this.file = file;
        this.originalUrl = originalUrl;
        this.checksumType = checksumType;
        this.checksum = checksum;
        this.mimetype = mimetype;
        this.itemId = itemId;
    }

    /**
     * Retrieve file Id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Set file Id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Retrieve Id of item to which file is attached.
     */
    public Integer getItemId() {
        return itemId;
    }

    /**
     * Set Id of item file is attached to.
     */
    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    /**
     * Retrieve file location.
     */
    public String getFile() {
        return file;
    }

    /**
     * Retrieve user presentable name of file.
     */
    public String getFileDisplayName() {
        // Returns the text after the last backslash, e.g. "store\docs\paper.pdf" gives
        // "paper.pdf". With no backslash, lastIndexOf gives -1 and the whole string is returned,
        // so "/store/paper.pdf" comes back unchanged. A null file throws.
        return file.substring(file.lastIndexOf("\\") + 1, file.length());
    }

    /**
     * Set file location.
     */
    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Retrieve file original url.
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Set original url of file.
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * Retrieve checksum type of file eg md5.
     */
    public String getChecksumType() {
        return checksumType;
    }

    /**
     * Set the checksum type of file eg md5.
     */
    public void setChecksumType(String checksumType) {
        this.checksumType = checksumType;
    }

    /**
     * Retrieve checksum of file, produced from checksum type.
     */
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Retrieve mimetype of file.
     */
    public String getMimetype() {
        return mimetype;
    }

    /**
     * Set mimetype of file.
     */
    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * Compares files on Id.
     */
    public int compareTo(Object anotherFile) {
        RAEFile rf = (RAEFile) anotherFile;
        // Orders by id only. A file with no id yet throws NullPointerException when compared.
        return this.id.compareTo(rf.id);
    }

    /**
     * Print details of file.
     */
    public String toString() {
        // The output omits fileDisplayName.
        return ("RAEFile{itemId=" + itemId +
                ", file='" + file + "'" +
                ", originalUrl='" + originalUrl + "'" +
                ", checksumType='" + checksumType + "'" +
                ", checksum='" + checksum + "'" +
                ", mimetype='" + mimetype + "'" +
                ", id=" + id +
                "}");
    }
}
