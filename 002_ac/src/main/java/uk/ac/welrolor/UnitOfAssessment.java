package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.valsario.StaffNameComparator;
import uk.ac.db.DAOFactory;

/**
 * Represents a unit of assessment, which may be associated with
 * more than one Department.
 */

public class UnitOfAssessment implements Serializable, Comparable {

    private Integer id;
    private List departmentIds;
    private String description;
    /**
     * staffCache holds getStaff(): it is filled by the first call and returned by every later call
     * until resetStaffCache().
     */
    private List staffCache; // a cache, never get and set
    private static Logger logger = Logger.getLogger(UnitOfAssessment.class);

    public UnitOfAssessment() {
    }

    public UnitOfAssessment(String description) {
        this.description = description;
    }

    public UnitOfAssessment(Integer id, String description) {
        this.id = id;
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Add's a Department Id for this UnitOfAssessment.
     *
     * @param departmentId The id of the associated Department.
     */
    public void addDepartment(Integer departmentId) {
        if (departmentIds == null) {
            departmentIds = new ArrayList();
        }
        // On an unloaded list this starts a new one without reading the DAO, so getDepartmentIds
        // then returns only ids added this way.
        departmentIds.add(departmentId);
    }

    /**
     * Returns a List of Department Ids that UOA is associated with.
     *
     * @return
     */
    public List getDepartmentIds() throws Exception {
        if (departmentIds == null) {
            // Loaded once for this UOA's id and then cached. A null id is passed to the DAO as is.
            departmentIds = DAOFactory.getUnitOfAssessmentDAO().selectDepartmentIds(id);
        }
        return departmentIds;
    }

    public void setDepartmentIds(List departmentIds) {
        this.departmentIds = departmentIds;
    }

    /**
     * Returns a List of Departments that UOA is associated with.
     *
     * @return List - returns a list of dept objects
     */
    public List getDepartments() throws Exception {
        List depts = new ArrayList();
        List ids = getDepartmentIds();
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Integer id = (Integer) iterator.next();
            // Ids with no matching Department in the Repository are dropped from the result.
            Department dept = Repository.getInstance().getDepartments().find(id);
            if (dept != null) {
                depts.add(dept);
            }
        }
        return depts;
    }

    /**
       * Access staff Objects associated with this UoA, sorted by name.
       *
       * @return The staff in the {@link Repository} for this
       *         unit of assessment.
       * @throws Exception
       * staffCache is used as a cache for this method.
       */
      public List getStaff() throws Exception {
          try {
              if (staffCache == null) {
                  // Scans every staff member in the Repository. Each getUoaIds() may query the DAO
                  // for members whose ids are not yet cached.
                  List staffMembers = Repository.getInstance().getStaff().getAll();
                  staffCache = new ArrayList();
                  Iterator iterator = staffMembers.iterator();
                  while (iterator.hasNext()) {
                      StaffMember sm = (StaffMember) iterator.next();
                      if (sm.getUoaIds() != null) {
                          // Matches with List.contains, which uses Integer.equals, so ids match by
                          // value.
                          if (sm.getUoaIds().contains(id)) {
                              staffCache.add(sm);
                          }
                      }
                  }
                  Collections.sort(staffCache, new StaffNameComparator());
              }
              // The cached list itself is returned, so changes made by a caller persist until
              // resetStaffCache().
              return staffCache;
          } catch (Exception e) {
              logger.error("UnitOfAssessment.getStaff " + e);
              throw e;
          }
      }
  
    /**
     * Access staff Objects associated with this UoA whose RAE flag
     * matches rae, sorted by name.
     *
     * @return The staff in the {@link Repository} for this
     *         unit of assessment.
     * @throws Exception
     * The staff are filtered from getStaff() into a new list.
     */
    public List getStaff(boolean rae) throws Exception {
        try {
            List filteredStaff = new ArrayList();
            Iterator iterator = getStaff().iterator();
            while (iterator.hasNext()) {
                StaffMember sm = (StaffMember) iterator.next();
                if (sm.isRae() == rae) {
                    filteredStaff.add(sm);
                }
            }
            return filteredStaff;
        } catch (Exception e) {
            logger.error("UnitOfAssessment.getStaff " + e);
            throw e;
        }
    }

    /**
     * Returns a list of users associated with the UOA
     *
     * @return
     * @throws Exception
     */
    public List getUsers() throws Exception {
        List userList = new ArrayList();
        try {
            List users = Repository.getInstance().getUsers().getAll();
            Iterator iterator = users.iterator();
            while (iterator.hasNext()) {
                User user = (User) iterator.next();
                Integer userDeptId = user.getUoaId();
                // Users whose getUoaId() is null never match. A UOA with a null id throws
                // NullPointerException here.
                if (id.equals(userDeptId)) {
                    userList.add(user);
                }
            }
            return userList;
        } catch (Exception e) {
            logger.error("Uoa.getUsers " + e);
            throw e;
        }
    }

    /**
     * Determines whether the uoa can be deleted because it's not associated with
     * any staff or users.
     *
     * @return
     */
    public boolean getDeletable() throws Exception {
        // Deletable only when no staff and no users reference this UOA.
        if (getStaff() == null || getStaff().isEmpty()) {
            if (getUsers() == null || getUsers().isEmpty()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void resetStaffCache() {
        staffCache = null;
    }

    /**
     * Defines a comparison based on the UOA id field.
     * 
     * @param o
     *
     * @return
     */
    public int compareTo(Object o) {
        UnitOfAssessment uoa = (UnitOfAssessment) o;
        // Orders by id. Throws NullPointerException when either id is null.
        return id.compareTo(uoa.id);
    }

    public String toString() {
        return "UnitOfAssessment{" + "id=" + id + ", departmentIds=" +
                departmentIds + ", description='" + description + '\'' + '}';
    }
}
