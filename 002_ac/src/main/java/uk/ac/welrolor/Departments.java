/*
 * Keeps the list of all departments in memory, loading it from the department DAO in the
 * constructor and again after any reset. Writes go to the DAO first and then keep the cache in
 * step: insert and delete patch the cached list and clear every department's ranking, while update
 * and deleteAll drop the whole cache so it reloads. Reads hand out copies of the list, so callers
 * can't add to or remove from the cache, though the Department objects inside are shared.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

public class Departments implements Serializable {

    /**
     * Cached departments; null means not yet loaded or reset.
     */
    private List cache;

    public Departments() throws DBException {
        cache = getAll();
    }

    /**
     * A DAO result of -1 means the insert failed and becomes a DBException before the cache is
     * touched.
     */
    public Integer insert(Department department) throws DBException, Exception {
        int deptId = DAOFactory.getDepartmentDAO().insert(department);
        if (deptId == -1) {
            throw new DBException("Could not insert department");
        }
        department.setId(new Integer(deptId));
        // The new department goes straight into a loaded cache with no reload. Every cached
        // ranking is then cleared.
        if (cache != null) {
            cache.add(department);
        }
        resetRanking();
        return department.getId();
    }

    /**
     * The whole cache is dropped rather than patched, so the next read reloads every department,
     * with fresh rankings and staff caches, from the database.
     */
    public void update(Department department) throws DBException, Exception {
        DAOFactory.getDepartmentDAO().update(department);
        resetCache();
    }

    public void delete(Department department) throws DBException, Exception {
        DAOFactory.getDepartmentDAO().delete(department.getId());
        if (cache != null) {
            // Department doesn't override equals, so this removes the entry only when the caller
            // passes the very instance held in the cache.
            cache.remove(department);
        }
        resetRanking();
    }

    public void deleteAll() throws DBException, Exception {
        DAOFactory.getDepartmentDAO().delete();
        resetCache();
    }

    /**
     * Answers a fresh copy on each call, and an empty list rather than null when the DAO finds
     * nothing.
     */
    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getDepartmentDAO().select();
        }
        if (cache == null || cache.isEmpty()) {
            return new ArrayList();
        }
        return new ArrayList(cache);
    }

    /**
     * Only root departments, those with no parent id; their children are reached through
     * Department.getSubDepartments.
     */
    public List getAsHierarchy() throws DBException {
        List rootDepartments = new ArrayList();
        for (Iterator i = getAll().iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            if (dept.getHigherDeptId() == null) {
                rootDepartments.add(dept);
            }
        }
        return rootDepartments;
    }

    /**
     * Both ids are unboxed, so a null argument, or a cached department with a null id, throws
     * NullPointerException.
     */
    public Department find(Integer id) throws DBException {
        for (Iterator i = getAll().iterator(); i.hasNext();) {
            Department department = (Department)i.next();
            if (department.getId().intValue() == id.intValue()) {
                return department;
            }
        }
        return null;
    }

    public Department find(String name) throws DBException {
        for (Iterator i = getAll().iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            if (dept.getName().equals(name)) {
                return dept;
            }
        }
        return null;
    }

    public Department findByDesc(String desc) throws DBException {
        for (Iterator i = getAll().iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            if (desc.equals(dept.getDescription())) {
                return dept;
            }
        }
        return null;
    }

    /**
     * Selects ranking 0, which also takes in a department whose parent id matches no department,
     * since getRanking leaves such a rank at 0.
     */
    public List findTop() throws DBException, Exception {
        List tops = new ArrayList();
        List allDepts = getAll();
        for (Iterator i = allDepts.iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            if (dept.getRanking().intValue() == 0) {
                tops.add(dept);
            }
        }
        return tops;
    }

    public void resetStaffCache() throws DBException {
        for (Iterator i = getAll().iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            dept.resetStaffCache();
        }
    }

    public void resetCache() {
        cache = null;
    }

    /**
     * Clears the cached ranking on every department so each is recomputed from the current tree on
     * next use.
     */
    public void resetRanking() throws DBException {
        for (Iterator i = getAll().iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            dept.resetRanking();
        }
    }

    /**
     * Each top department followed at once by all of its descendants in depth-first order, giving
     * one flat list in tree order.
     */
    public List getHierarchicalDepartments() throws Exception {
        List depts = Repository.getInstance().getDepartments().findTop();
        List dataObjects = new ArrayList();
        for (Iterator k = depts.iterator(); k.hasNext();) {
            Department dept = (Department)k.next();
            dataObjects.add(dept);
            dataObjects.addAll(dept.getSubDepartments());
        }
        return dataObjects;
    }
}
