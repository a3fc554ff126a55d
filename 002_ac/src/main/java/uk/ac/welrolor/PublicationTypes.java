package uk.ac.welrolor;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * Repository of all publication types.
 *
 */
public class PublicationTypes implements Serializable {
    /**
     * Null means stale. The next getAll reloads the list from the database and sorts it.
     */
    private List cache;

    /**
     * Constructor.
     *
     * @throws DBException   Database error
     */
    public PublicationTypes() throws DBException {
        cache = this.getAll();
    }

    /**
     * Insert a new publication type.
     *
     * @param pubType     Publication type
     *
     * @return Integer   Id of newly inserted publication type
     *
     * @throws DBException   Database error
     */
    public Integer insert(PublicationType pubType) throws DBException {
        int id = DAOFactory.getPublicationTypeDAO().insert(pubType);
        // The id from the DAO is set on the type before the cache is dropped, so the returned id
        // is the stored one.
        pubType.setId(new Integer(id));
        resetCache();
        return pubType.getId();
    }

    /**
     * Update the values of a publication type.
     *
     * @param pubType     Publication type
     *
     * @throws DBException   Database error
     */
    public void update(PublicationType pubType) throws DBException {
        DAOFactory.getPublicationTypeDAO().update(pubType);
        resetCache();
    }

    /**
     * Delete a publication type.
     *
     * @param pubType     Publication type
     *
     * @throws DBException   Database error
     */
    public void delete(PublicationType pubType) throws DBException {
        DAOFactory.getPublicationTypeDAO().delete(pubType.getId());
        resetCache();
    }

    /**
     * Delete all publication types.
     *
     *
     * @throws DBException   Database error
     */
    public void deleteAll() throws DBException {
        DAOFactory.getPublicationTypeDAO().delete();
        resetCache();
    }

    /**
     * Retrieve all publication types.
     *
     * @return List  Publication types
     *
     * @throws DBException   Database error
     */
    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getPublicationTypeDAO().select();
        }
        // This sorts on every call, even when the cache is already loaded. It reorders the cached
        // list in place by the types' natural ordering, so callers holding the list see the new
        // order.
        Collections.sort(cache);
        return cache;
    }

    /**
     * Retrieve an publication type by Id.
     *
     * @param id    Publication type Id
     */
    public PublicationType find(Integer id) throws DBException {
        List list = this.getAll();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            PublicationType pType = (PublicationType) it.next();
            // Compares int values, so distinct Integer objects with equal values still match. A
            // null id on either side throws NullPointerException.
            if (pType.getId().intValue() == id.intValue()) {
                return pType;
            }
        }
        return null;
    }

    /**
     * Retrieve an publication type by name.
     *
     * @param name name of publication type
     */
    public PublicationType findByName(String name) throws DBException {
        List list = this.getAll();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            PublicationType pType = (PublicationType) it.next();
            // The match is exact and case-sensitive. The first match wins, and the result is null
            // if none matches.
            if (pType.getName().equals(name)) {
                return pType;
            }
        }
        return null;
    }

    /**
     * Reset the cache of publication types.
     */
    public void resetCache() {
        cache = null;
    }

}
