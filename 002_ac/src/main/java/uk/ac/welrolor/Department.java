/*
 * Models one department in a tree of departments and answers questions about its place in that
 * tree, its staff, its users and its units of assessment. Parent links are held only as
 * higherDeptId, so each descendant lookup scans the whole department list from the shared
 * Repository and recurses into every child it finds. Ranking and the staff list are cached on the
 * object. The owning Departments collection clears rankings after its inserts and deletes, and
 * resetStaffCache clears the staff list so the next getStaff rebuilds it. getDeletable combines
 * the sub-department, staff, user and unit checks to decide whether a department may be removed.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import uk.ac.valsario.StaffNameComparator;

public class Department implements Serializable {

    private Integer id;

    /**
     * Id of the parent department; null marks a root department.
     */
    private Integer higherDeptId;

    private String name;

    private String description;

    /**
     * Sorted staff of this department and all its descendants, built by getStaff; stays null until
     * a non-empty result has been found.
     */
    private List staffCache;

    /**
     * Depth in the tree, 0 for a root; computed lazily by getRanking and cleared by resetRanking.
     */
    private Integer ranking;

    private static Logger logger = Logger.getLogger(Department.class);

    /**
     * Default constructor.
     */
    public Department() {
    }

    public Department(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public Department(Integer id, Integer higherDeptId, String name, String description) {
        this.id = id;
        this.higherDeptId = higherDeptId;
        this.name = name;
        this.description = description;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getHigherDeptId() {
        return higherDeptId;
    }

    public void setHigherDeptId(Integer higherDeptId) {
        this.higherDeptId = higherDeptId;
    }

    /**
     * Collects every descendant, not just direct children: each child is added and then followed
     * at once by its own descendants, so the list is in depth-first order, the same list
     * getSubDepartments returns.
     */
    public List getAllSubDepartments() throws Exception {
        List depts = new ArrayList();
        List allDepts = Repository.getInstance().getDepartments().getAll();
        for (Iterator i = allDepts.iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            if (dept.higherDeptId != null && dept.higherDeptId.equals(this.id)) {
                depts.add(dept);
                depts.addAll(dept.getSubDepartments());
            }
        }
        return depts;
    }
    
    /**
     * Also returns all descendants, depth first: with department 1 parenting 2, and 2 parenting 3,
     * department 1 gets [2, 3] and department 2 gets [3]. The full department list is reread from
     * the repository at each level of the recursion.
     */
    public List getSubDepartments() throws Exception {
        List depts = new ArrayList();
        List allDepts = Repository.getInstance().getDepartments().getAll();
        for (Iterator i = allDepts.iterator(); i.hasNext();) {
            Department dept = (Department)i.next();
            if (dept.higherDeptId != null && dept.higherDeptId.equals(this.id)) {
                depts.add(dept);
                depts.addAll(dept.getSubDepartments());
            }
        }
        return depts;
    }
    
    /**
     * Same depth-first walk as getSubDepartments but collecting ids; callers append this
     * department's own id to build the set of ids that count as belonging here.
     */
    public List getSubDepartmentIds() throws Exception {
        List deptIds = new ArrayList();
        List depts = Repository.getInstance().getDepartments().getAll();
        if (depts != null) {
            for (Iterator i = depts.iterator(); i.hasNext();) {
                Department dept = (Department)i.next();
                if (dept.higherDeptId != null && dept.higherDeptId.equals(this.id)) {
                    deptIds.add(dept.getId());
                    deptIds.addAll(dept.getSubDepartmentIds());
                }
            }
        }
        return deptIds;
    }

    /**
     * Depth below the root, found by asking the parent for its ranking and adding one: root 0,
     * child 1, grandchild 2. A parent id that matches no department leaves the rank at 0. The
     * value is cached, so after a department moves in the tree its ranking and those of its
     * descendants need resetting.
     */
    public Integer getRanking() throws Exception {
        if (ranking == null) {
            int rank = 0;
            if (getHigherDeptId() != null) {
                Department higher = Repository.getInstance().getDepartments().find(getHigherDeptId());
                if (higher != null) {
                    rank = higher.getRanking().intValue() + 1;
                }
            }
            ranking = new Integer(rank);
        }
        return ranking;
    }

    public void resetRanking() {
        ranking = null;
    }

    /**
     * Builds the staff list once: a staff member matches if any of their department ids is this
     * department or one of its descendants. Matches go through a TreeSet, which drops duplicates
     * by natural ordering and needs StaffMember to be Comparable, and are then sorted by name. A
     * copy of the cache is returned so callers can't change it; when nobody matches the cache
     * stays null, null is returned and the scan repeats on the next call.
     */
    public List getStaff() throws Exception {
        try {
            if (staffCache == null) {
                // first get all sub department ids and add this id
                List deptIds = this.getSubDepartmentIds();
                deptIds.add(this.id);
                if (deptIds != null && !deptIds.isEmpty()) {
                    // they are found from staff members so we need all staff members
                    Set matchingStaff = new TreeSet();
                    List allStaff = Repository.getInstance().getStaff().getAll();
                    if (allStaff != null) {
                        for (Iterator i = allStaff.iterator(); i.hasNext();) {
                            StaffMember staffMember = (StaffMember)i.next();
                            List staffDeptIds = staffMember.getDepartmentIds();
                            if (staffDeptIds != null) {
                                // i've now got ids of department(s) staff belong to
                                // loop through them looking for the ids in this department
                                for (Iterator i2 = staffDeptIds.iterator(); i2.hasNext();) {
                                    Integer staffDeptId = (Integer)i2.next();
                                    if (deptIds.contains(staffDeptId)) {
                                        matchingStaff.add(staffMember);
                                        // One matching department is enough; the break stops the
                                        // member being tested against the rest.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!matchingStaff.isEmpty()) {
                        staffCache = new ArrayList(matchingStaff);
                        Collections.sort(staffCache, new StaffNameComparator());
                    }
                }
            }
            if (staffCache == null) {
                return null;
            }
            return new ArrayList(staffCache);
        } catch (Exception e) {
            logger.error("Department.getStaff " + e);
            throw e;
        }
    }

    /**
     * Narrows getStaff() to members whose rae flag equals rae, sorted by name. Unlike getStaff, it
     * answers an empty list rather than null when nobody matches.
     */
    public List getStaff(boolean rae) throws Exception {
    	List filteredStaff = new ArrayList();
        try {
            Set matchingStaff = new TreeSet();
            List allStaff = getStaff();

            List deptIds = this.getSubDepartmentIds();
            if (deptIds != null) {
                deptIds.add(this.id);
                // getStaff() answers null when the department has no staff
                if (allStaff != null) {
                    for (Iterator i = allStaff.iterator(); i.hasNext();) {
                        StaffMember staffMember = (StaffMember)i.next();
                        if (staffMember.isRae() == rae) {
                            matchingStaff.add(staffMember);
                        }
                    }
                }
                
                filteredStaff.addAll(matchingStaff);
                Collections.sort(filteredStaff, new StaffNameComparator());
                
            }
        } catch (Exception e) {
            logger.error("Department.getStaff rae " + e);
            throw e;
        }
        return filteredStaff;
    }

    /**
     * Units of assessment linked to this department or to any of its descendants.
     */
    private List getUoas() throws Exception {
        List acceptedUoas = new ArrayList();
        try {            
        	List deptIds = this.getSubDepartmentIds();
            deptIds.add(this.id);
            List uoas = Repository.getInstance().getUoas().getAll();
            outer:
            for (Iterator i = uoas.iterator(); i.hasNext();) {
                UnitOfAssessment uoa = (UnitOfAssessment)i.next();
                List uoaDepIds = uoa.getDepartmentIds();
                for (Iterator i2 = uoaDepIds.iterator(); i2.hasNext();) {
                    Integer deptId = (Integer)i2.next();
                    if (deptIds.contains(deptId)) {
                        acceptedUoas.add(uoa);
                        // continue outer moves to the next unit as soon as one of its departments
                        // matches, so each unit is added at most once.
                        continue outer;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Department.getUoas " + e);
            throw e;
        }
        return acceptedUoas;
    }

    /**
     * Users whose department id is this department or a descendant; List.contains compares the
     * Integer ids with equals.
     */
    public List getUsers() throws Exception {
        List matchingUsers = new ArrayList();
        try {
	        List deptIds = this.getSubDepartmentIds();
	        deptIds.add(this.id);
	        List allUsers = Repository.getInstance().getUsers().getAll();
	        for (Iterator i1 = allUsers.iterator(); i1.hasNext();) {
	        	User user = (User)i1.next();
	        	if (deptIds.contains(user.getDepartmentId())) {
	        		matchingUsers.add(user);
	        	}
	        }
        } catch (Exception e) {
            logger.error("Department.getUsers " + e);
            throw e;
        }
        return matchingUsers;
    }

    /**
     * Returns true if department can be deleted. I.e. it has no sub departments,
     * staff, users or units of assessment associated with it.
     * 
     * @return true if this can be deleted, false if it's not.
     */
    public boolean getDeletable() throws Exception {
        // The first kind of dependent found makes the department undeletable and skips the later
        // checks. getStaff is tested against null because it answers null when no staff match.
        if (getSubDepartments() != null && !getSubDepartments().isEmpty()) {
            return false;
        }
        else if (getStaff() != null && !getStaff().isEmpty()) {
            return false;
        }
        else if (getUsers() != null && !getUsers().isEmpty()) {
            return false;
        }
        return getUoas().isEmpty();
    }

    /**
     * Clears the cached staff list so the next getStaff rescans all staff.
     */
    public void resetStaffCache() {
        staffCache = null;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return a string representation of the object.
     */
    public String toString() {
        return "Department{" + "id=" + id + ", higherDeptId=" + higherDeptId + ", name='" + name + "'"
                + ", description='" + description + "'" + "}";
    }
}
