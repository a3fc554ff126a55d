package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * Repository containing all staff members.
 *
 */
public class Staff implements Serializable {
    /**
     * Null means stale. The next getAll reloads every member from the database.
     */
    private List cache;

    /**
     * Constructor.
     *
     * @throws DBException   Database error
     */
    public Staff() throws DBException {
        cache = this.getAll();
    }

    /**
     * Insert a staff member into RAE system.
     *
     * @param staffMember    Staff member
     *
     * @return Integer   Id of staff member
     *
     * @throws DBException   Database error
     */
    public Integer insert(StaffMember staffMember) throws DBException {
        // A member belongs to at least one department or unit of assessment.
        if (staffMember.getDepartmentIds().isEmpty() && staffMember.getUoaIds().isEmpty()) {
            throw new DBException("Staff member " + staffMember.getUun() + " has no department or unit of assessment");
        }
        int id = DAOFactory.getStaffDAO().insert(staffMember);
        // The new id is set on the member before it is passed to the department, unit and
        // research-group link inserts.
        staffMember.setId(new Integer(id));
        // The cache is dropped before the link rows are written. If a link insert throws, the
        // member row already exists with only some of its links.
        resetCache();
        DAOFactory.getStaffDAO().insertDepartments(staffMember);
        DAOFactory.getStaffDAO().insertUoas(staffMember);
        DAOFactory.getStaffDAO().insertResearchGroups(staffMember);
        return staffMember.getId();
    }

    /**
     * Update a staff member in RAE system.
     *
     * @param staffMember    Staff member
     *
     * @throws DBException   Database error
     */
    public void update(StaffMember staffMember) throws DBException {
        DAOFactory.getStaffDAO().update(staffMember);
        // The member's links are replaced by deleting all three sets and then reinserting them. If
        // an insert throws partway, the member keeps fewer links than before. A member loads its
        // links lazily, so they are read before the rows go.
        staffMember.getDepartmentIds();
        staffMember.getUoaIds();
        staffMember.getResearchGroupIds();
        DAOFactory.getStaffDAO().deleteDepartments(staffMember.getId());
        DAOFactory.getStaffDAO().deleteUoas(staffMember.getId());
        DAOFactory.getStaffDAO().deleteResearchGroups(staffMember.getId());
        DAOFactory.getStaffDAO().insertDepartments(staffMember);
        DAOFactory.getStaffDAO().insertUoas(staffMember);
        DAOFactory.getStaffDAO().insertResearchGroups(staffMember);
        // The cache is dropped only after every statement returns. On an exception the cache keeps
        // the old values.
        resetCache();
    }

    /**
     * Delete a staff member from RAE system.
     *
     * @param staffMember    Staff member
     *
     * @throws DBException   Database error
     */
    public void delete(StaffMember staffMember) throws DBException {
        // Only the member row is deleted here. This method makes no link-table calls.
        DAOFactory.getStaffDAO().delete(staffMember.getId());
        resetCache();
    }

    /**
     * Delete all staff from RAE system.
     *
     * @throws DBException   Database error
     */
    public void deleteAll() throws DBException {
        DAOFactory.getStaffDAO().delete();
        resetCache();
    }

    /**
     * Retrieve all staff.
     *
     * @return List    Staff
     *
     * @throws DBException   Database error
     */
    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getStaffDAO().select();
        }
        return cache;
    }

    /**
     * Retrieve a staff member by Id.
     *
     * @param id    Staff member Id
     *
     * @return StaffMember   Staff member, or null if not found
     *
     * @throws DBException   Database error
     */
    public StaffMember find(Integer id) throws DBException {
        List staff = this.getAll();
        Iterator it = staff.iterator();
        while (it.hasNext()) {
            StaffMember sm = (StaffMember) it.next();
            if (sm.getId().intValue() == id.intValue()) {
                return sm;
            }
        }
        return null;
    }

    /**
     * Retrieve a staff member by staff number.
     *
     * @param staffNo   Staff member number
     *
     * @return StaffMember    Staff member, or null if not found
     *
     * @throws DBException   Database error
     */
    public StaffMember findByStaffNo(Integer staffNo) throws DBException {
        List staff = this.getAll();
        Iterator it = staff.iterator();
        while (it.hasNext()) {
            StaffMember sm = (StaffMember) it.next();
            // Uses Integer equals on the member's staff number, so a member with a null staff
            // number throws. The first match wins.
            if (sm.getStaffNo().equals(staffNo)) {
                return sm;
            }
        }
        return null;
    }

    /**
     * Retrieve a staff member by uun.
     *
     * @param uun   University username
     *
     * @return StaffMember   Staff member, or null if not found
     *
     * @throws DBException   Database error
     */
    public StaffMember findByUun(String uun) throws DBException {
        List staff = this.getAll();
        Iterator it = staff.iterator();
        while (it.hasNext()) {
            StaffMember sm = (StaffMember) it.next();
            // The match is exact and case-sensitive. A member with a null uun throws.
            if (sm.getUun().equals(uun)) {
                return sm;
            }
        }
        return null;
    }

    /**
     * Retrieve all staff members with a family name.
     *
     * @param familyName    Family name
     *
     * @return List    Staff members, or empty list is none found.
     *
     * @throws DBException   Database error
     */
    public List find(String familyName) throws DBException {
        List list = new ArrayList();
        List staff = this.getAll();
        Iterator it = staff.iterator();
        while (it.hasNext()) {
            StaffMember sm = (StaffMember) it.next();
            // Every member with exactly this surname is returned, in cache order.
            if (sm.getSurname().equals(familyName)) {
                list.add(sm);
            }
        }
        return list;
    }

    /**
     * Retrieve all staff members with a full name.
     *
     * @param fullName   Full name
     *
     * @return List    Staff members, or empty list is none found.
     *
     * @throws DBException   Database error
     */
    public List findFullName(String fullName) throws DBException {
        List list = new ArrayList();
        List staff = this.getAll();
        Iterator it = staff.iterator();
        while (it.hasNext()) {
            StaffMember sm = (StaffMember) it.next();
            // Matches forename, one space, then surname. Forename "A" with surname "B" matches "A
            // B" but not "A  B" or "B A".
            if (fullName.equals(sm.getForename() + " " + sm.getSurname())) {
                list.add(sm);
            }
        }
        return list;
    }

    /**
     * Reset the cache of staff members.
     */
    public void resetCache() {
        cache = null;
    }
}
