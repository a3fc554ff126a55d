package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * Repository of all research groups.
 *
 */
public class ResearchGroups implements Serializable {
    /**
     * Null means stale. The next getAll reloads every group from the database.
     */
    private List cache;

    /**
     * Constructor.
     *
     * @throws DBException   Database error
     */
    public ResearchGroups() throws DBException {
        cache = this.getAll();
    }

    /**
     * Insert a new research group.
     *
     * @param researchGroup    Research group to insert
     *
     * @return Integer   Research group Id
     *
     * @throws DBException  Database error
     * @throws Exception    Exception
     */
    public Integer insert(ResearchGroup researchGroup) throws DBException, Exception {
        int id = DAOFactory.getResearchGroupDAO().insert(researchGroup);
        // A result of -1 from the DAO means the insert failed. The group then gets no id and the
        // cache is unchanged.
        if (id == -1) {
            throw new DBException("Could not insert researchGroup");
        }
        researchGroup.setId(new Integer(id));
        // Appends to a loaded cache instead of dropping it. A null cache stays null and picks up
        // the new row on the next read.
        if (cache != null) {
            cache.add(researchGroup);
        }
        return researchGroup.getId();
    }

    /**
     * Update values of a researchGroup.
     *
     * @param researchGroup    Research group
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public void update(ResearchGroup researchGroup) throws DBException, Exception {
        DAOFactory.getResearchGroupDAO().update(researchGroup);
        // Unlike insert and delete, update drops the whole cache, so edited fields come back from
        // the database on the next read.
        resetCache();
    }

    /**
     * Delete a research group.
     *
     * @param researchGroup    Research group to delete
     *
     * @throws DBException  Database error
     * @throws Exception    Exception
     */
    public void delete(ResearchGroup researchGroup) throws DBException, Exception {
        // The row is deleted first, so the cache is touched only if the database delete returns
        // normally.
        DAOFactory.getResearchGroupDAO().delete(researchGroup.getId());
        if (cache != null) {
            // ResearchGroup does not override equals, so the cached instance with the same id is
            // looked up and removed.
            cache.remove(find(researchGroup.getId()));
        }
    }

    /**
     * Delete all research groups.
     *
     * @throws DBException  Database error
     * @throws Exception    Exception
     */
    public void deleteAll() throws DBException, Exception {
        DAOFactory.getResearchGroupDAO().delete();
        resetCache();
    }

    /**
     * Retrieve all research groups.
     *
     * @return List   Research groups
     *
     * @throws DBException   Database error
     */
    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getResearchGroupDAO().select();
        }
        return cache;
    }

    /**
     * Retrieve an research group by name.
     *
     * @param name   Research group name
     *
     * @return ResearchGroup  Research group, or null if not found
     *
     * @throws DBException   Database error
     */
    public ResearchGroup find(String name) throws DBException {
        List researchGroups = this.getAll();
        Iterator it = researchGroups.iterator();
        while (it.hasNext()) {
            ResearchGroup researchGroup = (ResearchGroup) it.next();
            // The match is exact and case-sensitive, and the first match wins. A cached group with
            // a null name throws.
            if (researchGroup.getName().equals(name)) {
                return researchGroup;
            }
        }
        return null;
    }

    /**
     * Retrieve an research group by Id.
     *
     * @param id  Research group Id
     *
     * @return ResearchGroup   Research group, or null if not found
     *
     * @throws DBException   Database error
     */
    public ResearchGroup find(Integer id) throws DBException {
        List researchGroups = this.getAll();
        Iterator it = researchGroups.iterator();
        while (it.hasNext()) {
            ResearchGroup researchGroup = (ResearchGroup) it.next();
            // Compares int values, so distinct Integer objects with equal values match. A null id
            // on either side throws.
            if (researchGroup.getId().intValue() == id.intValue()) {
                return researchGroup;
            }
        }
        return null;
    }

    /**
     * Retrieve all research groups for a Unit of Assessment Id.
     *
     * @param uoaId    Unit of assessment Id
     *
     * @return List   Research groups, or empty list if none found
     *
     * @throws DBException  Database error
     * @throws Exception    Exception
     */
    public List findForUnitOfAssessment(Integer uoaId) throws DBException, Exception {
        List list = new ArrayList();
        List all = this.getAll();
        Iterator iter = all.iterator();
        while (iter.hasNext()) {
            ResearchGroup researchGroup = (ResearchGroup) iter.next();
            // Groups with no uoaId are skipped. A null uoaId argument matches nothing, because
            // equals(null) is false.
            if (researchGroup.getUoaId() != null && researchGroup.getUoaId().equals(uoaId)) {
                list.add(researchGroup);
            }
        }
        return list;
    }

    /**
     * Reset the cache of research groups.
     */
    public void resetCache() {
        cache = null;
    }

}
