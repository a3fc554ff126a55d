package uk.ac.welrolor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * A kind of publication (Journal Article, Book, ...). Sorted by name.
 */
public class PublicationType implements Serializable, Comparable {

    private Integer id;
    private String name;

    public PublicationType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps each MetadataType this publication type uses to its Boolean mandatory flag. The map is
     * a new one on every call, so callers may add to it.
     */
    public Map getMetadataTypes() throws DBException {
        return new HashMap(DAOFactory.getPublicationTypeDAO().selectMetadataTypes(id));
    }

    public int compareTo(Object o) {
        return name.compareTo(((PublicationType) o).getName());
    }

    public String toString() {
        return name;
    }
}
