package uk.ac.welrolor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * Lookup container class for UoAs.
 *
 */
public class UnitsOfAssessment implements Serializable {

    private List cache;
    private Map uoaStatementSize;

    /**
     * Loads every UoA at construction; the cache is still null here, so getAll always queries the
     * DAO.
     */
    public UnitsOfAssessment() throws DBException {
        cache = getAll();
    }

    /**
     * A DAO result of -1 means the row was not inserted. Department links are written only after
     * the new id is set on the UoA. A loaded cache is appended to rather than reloaded.
     */
    public Integer insert(UnitOfAssessment uoa) throws DBException, Exception {
        int result = DAOFactory.getUnitOfAssessmentDAO().insert(uoa);
        if (result == -1)
            throw new DBException("Could not insert uoa");
        uoa.setId(new Integer(result));
        DAOFactory.getUnitOfAssessmentDAO().insertDepartmentIds(uoa);
        if (cache != null) {
            cache.add(uoa);
        }
        return uoa.getId();
    }

    public void update(UnitOfAssessment uoa) throws DBException, Exception {
        DAOFactory.getUnitOfAssessmentDAO().update(uoa);
        // Department links are replaced: the old ones are deleted, then the current ones are
        // inserted. The UoA loads its links lazily, so they are read before the rows go.
        uoa.getDepartmentIds();
        DAOFactory.getUnitOfAssessmentDAO().deleteDepartmentIds(uoa.getId());
        DAOFactory.getUnitOfAssessmentDAO().insertDepartmentIds(uoa);
        resetCache();
    }

    public void delete(UnitOfAssessment uoa) throws DBException, Exception {
        DAOFactory.getUnitOfAssessmentDAO().delete(uoa.getId());
        if (cache != null) {
            cache.remove(uoa);
        }
    }

    public void deleteAll() throws DBException, Exception {
        DAOFactory.getUnitOfAssessmentDAO().delete();
        resetCache();
    }

    /**
     * Reloads lazily after resetCache. Returns the cached list itself, so callers that change it
     * also change the cache.
     */
    public List getAll() throws DBException {
        if (cache == null)
            cache = DAOFactory.getUnitOfAssessmentDAO().select();
        return cache;
    }


    public UnitOfAssessment find(Integer id) throws DBException {
        List uoas = getAll();
        for (Iterator iterator = uoas.iterator(); iterator.hasNext();) {
            UnitOfAssessment uoa = (UnitOfAssessment) iterator.next();
            if (uoa.getId().intValue() == id.intValue())
                return uoa;
        }
        return null;
    }

    public UnitOfAssessment find(String description) throws DBException {
        List uoas = getAll();
        for (Iterator iterator = uoas.iterator(); iterator.hasNext();) {
            UnitOfAssessment uoa = (UnitOfAssessment) iterator.next();
            if (uoa.getDescription().equals(description))
                return uoa;
        }
        return null;
    }

    public void resetStaffCache() throws DBException {
        List uoas = getAll();
        for (Iterator iterator = uoas.iterator(); iterator.hasNext();) {
            UnitOfAssessment uoa = (UnitOfAssessment) iterator.next();
            uoa.resetStaffCache();
        }
    }

    /**
     * UnitsOfAssessment find method - takes in a list of department ids and returns the UoAs linked to any of them.
     * @param depts List of department ids
     * @return SortedSet of UoAs linked to the given departments
     */
    public Set find(List depts) throws DBException, Exception {
        // The TreeSet drops a UoA that matches several departments and keeps results sorted, so
        // UnitOfAssessment must be Comparable.
        Set uoas = new TreeSet();
        List allUoas = getAll();
        // More than one UoA may match, depending on how many departments are given
        for (Iterator iter = depts.iterator(); iter.hasNext();) {
            Integer deptId = (Integer) iter.next();
            for (Iterator iterator = allUoas.iterator(); iterator.hasNext();) {
                UnitOfAssessment uoa = (UnitOfAssessment) iterator.next();
                // A UoA with no department id list is skipped instead of throwing.
                if ( (uoa.getDepartmentIds() != null) &&
                     (uoa.getDepartmentIds().contains(deptId)) )
                    uoas.add(uoa);
            }
        }
        return uoas;
    }

    /**
     * Loaded once and kept; resetCache does not clear it.
     */
    public Map getUoaStatementSize() throws DBException {
        if (uoaStatementSize==null)
           uoaStatementSize = DAOFactory.getUnitOfAssessmentDAO().selectDepartmentSize();
        return uoaStatementSize;
    }

    public Integer getStatementSize(String uoaName) throws DBException {
        Map uoaStatementSize = getUoaStatementSize();
        // Returns null for a UoA name that is not in the map.
        return (Integer) uoaStatementSize.get(uoaName);
    }

    public void resetCache() {
        this.cache = null;
    }
}
