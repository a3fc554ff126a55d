package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * Repository of all metadata types.
 *
 */
public class MetadataTypes implements Serializable {
    /**
     * Null means the cache is stale, not empty: every write sets it to null and the next getAll
     * reloads every type from the database.
     */
    private List cache;
    private static Logger logger = Logger.getLogger(MetadataTypes.class);

    /**
     * Constructor, preloads repository with meta data types.
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    protected MetadataTypes() throws DBException, Exception {
        // The list is loaded here so the cache is ready before the first read.
        cache = this.getAll();
    }

    /**
     * Insert a metadata type into repository.
     *
     * @param metadataType   Metadata type
     *
     * @throws DBException   Database error
     */
    public Integer insert(MetadataType metadataType) throws DBException {
        int id = DAOFactory.getMetadataTypeDAO().insert(metadataType);
        if (id == -1) {
            throw new DBException("Could not insert metadata type");
        }
        metadataType.setId(new Integer(id));
        // The whole cache is dropped rather than patched, so the next read reloads all types,
        // including this one.
        resetCache();
        return metadataType.getId();
    }

    /**
     * Update the values of a metadata type in repository.
     *
     * @param metadataType   Metadata type
     *
     * @throws DBException   Database error
     */
    public void update(MetadataType metadataType) throws DBException {
        DAOFactory.getMetadataTypeDAO().update(metadataType);
        resetCache();
    }

    /**
     * Delete a metadata type from repository.
     *
     * @param metadataType   Metadata type
     *
     * @throws DBException   Database error
     */
    public void delete(MetadataType metadataType) throws DBException {
        DAOFactory.getMetadataTypeDAO().delete(metadataType.getId());
        resetCache();
    }

    /**
     * Delete all metadata type from repository.
     *
     * @throws DBException   Database error
     */
    public void deleteAll() throws DBException {
        DAOFactory.getMetadataTypeDAO().delete();
        resetCache();
    }

    /**
     * Returns all metadata types from repository.
     *
     * @return List    Metadata types
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public List getAll() throws DBException, Exception {
        if (cache == null) {
            cache = DAOFactory.getMetadataTypeDAO().select();
        }
        return cache;
    }

    /**
     * Scans the loaded list and populates the child types of each type
     * that has no element.
     *
     * @throws Exception     Exception
     */
    public void findAllChildren() throws Exception {
        // Iterates over a copy, so changes to the cached list during the loop cannot disturb this
        // iterator.
        List listCopy = new ArrayList(getAll());
        Iterator it = listCopy.iterator();
        while (it.hasNext()) {
            MetadataType metadataType = (MetadataType) it.next();
            // Children are loaded only for types whose element is null or empty. The list
            // getChildren returns is not used here.
            if (metadataType.getElement() == null ||
                    metadataType.getElement().length() == 0) {
                metadataType.getChildren();
            }
        }
    }

    /**
     * Retrieve a list of all metadata type Ids in repository.
     *
     * @return List  Metadata type Ids
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public List getAllIds() throws DBException, Exception {
        List metadataTypes = new ArrayList();
        // Copies the cached list first, so the id list returned is independent of the cache. Ids
        // come back in cache order.
        metadataTypes.addAll(getAll());
        List list = new ArrayList();
        Iterator it = metadataTypes.iterator();
        while (it.hasNext()) {
            MetadataType metadataType = (MetadataType) it.next();
            list.add(metadataType.getId());
        }
        return list;
    }

    /**
     * Retrieve a metadata type by Id.
     *
     * @param id    Metadata type Id
     *
     * @return MetadataType     Metadata type
     */
    public MetadataType findType(Integer id) {
        // Reloads the list if a write has reset the cache. Returns null when no id matches.
        if (cache == null) {
            try {
                this.getAll();
            } catch (Exception e) {
                logger.error("Could not load metadata types", e);
                return null;
            }
        }
        Iterator it = cache.iterator();
        while (it.hasNext()) {
            MetadataType mdType = (MetadataType) it.next();
            if (mdType.getId().equals(id)) {
                return mdType;
            }
        }
        return null;
    }

    /**
     * Retrieve a metadata type by name.
     *
     * @param name    Metadata type name
     *
     * @return MetadataType     Metadata type
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public MetadataType findType(String name) throws DBException, Exception {
        // Reloads the list if a write has reset the cache. The name match is exact and
        // case-sensitive, the first match wins, and the result is null if none matches.
        if (cache == null) {
            this.getAll();
        }
        Iterator it = cache.iterator();
        while (it.hasNext()) {
            MetadataType mdType = (MetadataType) it.next();
            if (mdType.getName().equals(name)) {
                return mdType;
            }
        }
        return null;
    }

    /**
     * Reset cache of metadata types.
     */
    public void resetCache() {
        // Each type's children are reset before the list is dropped, so type objects still held by
        // callers lose their child lists too.
        if (cache != null) {
            Iterator it = cache.iterator();
            while (it.hasNext()) {
                MetadataType mt = (MetadataType) it.next();
                mt.resetChildren();
            }
        }
        cache = null;
    }

}
