package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * StaffMember is the top level object in the system. All items and their results are
 * associated with a unique StaffMember.
 */

public class StaffMember implements Serializable, Comparable {

    private Integer id;
    private Integer staffNo;
    private String uun;
    private String surname;
    private String forename;
    private char gender;
    private Integer birthyear;
    private char category;
    private Integer[] circumstances;
    private boolean rae;
    /**
     * A null value means the list has not been loaded. It is filled lazily from StaffItemDAO, and
     * resetItems sets it back to null to force a reload.
     */
    private List staffItems;
    private List uoaIds;
    private List departmentIds;
    private List researchGroupIds;
    private static Logger logger = Logger.getLogger(StaffMember.class);

    public StaffMember() {
    }

    /**
     * When requested by the caller doesn't know the PK
     * @param staffNo
     * @param uun
     * @param surname
     * @param forename
     * @param gender
     * @param birthyear
     * @param category
     * @param rae
     */
    public StaffMember(Integer staffNo, String uun, String surname, String forename,
                       char gender, Integer birthyear, char category, boolean rae) {
        this.rae = rae;
        this.category = category;
        this.birthyear = birthyear;
        this.gender = gender;
        this.forename = forename;
        this.surname = surname;
        this.uun = uun;
        this.staffNo = staffNo;
    }

    /**
     * The PK is known
     * @param id
     * @param staffNo
     * @param uun
     * @param surname
     * @param forename
     * @param gender
     * @param birthyear
     * @param category
     * @param rae
     */
    public StaffMember(Integer id, Integer staffNo, String uun, String surname, String forename,
                       char gender, Integer birthyear, char category, boolean rae) {
        this.id = id;
        this.staffNo = staffNo;
        this.uun = uun;
        this.surname = surname;
        this.forename = forename;
        this.gender = gender;
        this.birthyear = birthyear;
        this.category = category;
        this.rae = rae;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isRae() {
        return rae;
    }

    public void setRae(boolean rae) {
        this.rae = rae;
    }

    public Integer[] getCircumstances() {
        return circumstances;
    }

    public void setCircumstances(Integer[] circumstances) {
        this.circumstances = circumstances;
    }

    public char getCategory() {
        return category;
    }

    public void setCategory(char category) {
        this.category = category;
    }

    /**
     * Gets the UnitOfAssessment ids, loading them on first use.
     * @return
     */
    public List getUoaIds() throws DBException {
        if (uoaIds == null) {
            // Loaded once for this member's id; an unsaved member starts with an empty list. The
            // cached list itself is returned, not a copy, so addUoaId and callers change the same
            // list.
            uoaIds = id == null ? new ArrayList() : DAOFactory.getStaffDAO().selectUoas(id);
        }
        return uoaIds;
    }

    /**
     * Returns a List of UnitOfAssessment which are associated with this
     * StaffMember.
     *
     * @return
     */
    public List getUoas() throws Exception {
        // Ids with no matching UnitOfAssessment in the Repository are skipped, so this list can be
        // shorter than getUoaIds().
        List ids = getUoaIds();
        List uoas = new ArrayList();
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Integer id = (Integer) iterator.next();
            UnitOfAssessment uoa = Repository.getInstance().getUoas().find(id);
            if (uoa != null) {
                uoas.add(uoa);
            }
        }
        return uoas;
    }

    /**
     * Returns a comma separated list of the descriptions of the
     * UnitOfAssessments for this StaffMember.
     *
     * @return a String for display.
     */
    public String getUoa() throws Exception {
        StringBuffer display = new StringBuffer();
        List uoas = getUoas();
        // i is the 1-based position of the current entry. A separator is added only while more
        // entries follow, so three units give "A, B, C" and none gives "".
        int i = 1;
        Iterator iterator = uoas.iterator();
        while (iterator.hasNext()) {
            UnitOfAssessment uoa = (UnitOfAssessment) iterator.next();
            display.append(uoa.getDescription());
            if (uoas.size() > i) {
                display.append(", ");
            }
            i++;
        }
        return display.toString();
    }

    public void setUoaIds(List uoaIds) {
        this.uoaIds = uoaIds;
    }

    /**
     * Adds the UOA to the StaffMember's list of known uoaIds.
     * @param uoaId
     */
    public void addUoaId(Integer uoaId) throws DBException {
        // Loads the stored ids first so the new id is added to them instead of starting a fresh
        // list. The list the DAO returns must accept add.
        if (uoaIds == null) getUoaIds();
        uoaIds.add(uoaId);
    }

    /**
     * Gets a List of Department ids that StaffMember is associated with
     *
     * @return a List of Integer (Department) PKs
     */
    public List getDepartmentIds() throws DBException {
        if (departmentIds == null) {
            departmentIds = id == null ? new ArrayList() : DAOFactory.getStaffDAO().selectDepartments(id);
        }
        return departmentIds;
    }

    /**
     * Returns a List of Department objects that StaffMember is associated with.
     *
     * @return List an ArrayList of Department objects.
     */
    public List getDepartments() throws Exception {
        List ids = getDepartmentIds();
        List depts = new ArrayList();
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Integer id = (Integer) iterator.next();
            Department dept = Repository.getInstance().getDepartments().find(id);
            if (dept != null) {
                depts.add(dept);
            }
        }
        return depts;
    }

    public void setDepartmentIds(List departmentIds) {
        this.departmentIds = departmentIds;
    }

    /**
     * Adds the Department to the StaffMember's list of known deptIds.
     * @param deptId
     */
    public void addDepartmentId(Integer deptId) throws DBException {
        // Same as addUoaId: stored department ids are loaded before the new one is appended.
        if (departmentIds == null) getDepartmentIds();
        departmentIds.add(deptId);
    }

    public Integer getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(Integer birthyear) {
        this.birthyear = birthyear;
    }

    public char getGender() {
        return gender;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Get's the StaffMember name as display String.
     *
     * @return
     */
    public String getName() {
        // Null parts print as "null". For example, surname Sample and forename T.S. give "Sample,
        // T.S.".
        return surname + ", " + forename;
    }

    public String getUun() {
        return uun;
    }

    public void setUun(String uun) {
        this.uun = uun;
    }

    public Integer getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(Integer staffNo) {
        this.staffNo = staffNo;
    }

    public void setResearchGroupIds(List researchGroupIds) {
        this.researchGroupIds = researchGroupIds;
    }

    public List getResearchGroupIds() throws DBException {
        if (researchGroupIds == null) {
            researchGroupIds = id == null ? new ArrayList() : DAOFactory.getStaffDAO().selectResearchGroups(id);
        }
        return researchGroupIds;
    }

    /**
     * Returns a List of StaffItems. Note it doesn't return the
     * Items themselves just the many-to-many relationship.
     * Normally you'd call getItems()
     *
     * @see getItems()
     * @return The StaffItems for this StaffMember
     */
    public List getStaffItems() throws DBException {
        // Returns a shallow copy, so adding to or removing from the result leaves the cache alone.
        // The StaffItem objects are shared, though, so setRae or setNumber on them changes the
        // cached entries.
        if (staffItems == null) {
            staffItems = id == null ? new ArrayList() : DAOFactory.getStaffItemDAO().select(id);
        }
        return new ArrayList(staffItems);
    }

    public List getStaffItems(boolean rae) throws DBException {
        // The rae=true branch can return null when nothing is ticked, while the false branch
        // always returns a list.
        return rae ? getRaeItems() : getStaffItems();
    }

    /**
     * Returns a list of Items associated with this StaffMember. As List
     * of StaffItems is a many-to-many relationship, this List returns the
     * Items themselves.
     *
     * @return The Items for this StaffMember
     * @see getStaffItems()
     * @see uk.ac.db.StaffDAO
     * @see uk.ac.db.StaffItemDAO
     */
    public List getItems() throws DBException, Exception {
        List staffItems = getStaffItems();
        List items = new ArrayList();
        Iterator iterator = staffItems.iterator();
        while (iterator.hasNext()) {
            StaffItem si = (StaffItem) iterator.next();
            // Each getItem call does its own Repository lookup, so there is one lookup per
            // StaffItem.
            items.add(si.getItem());
        }
        return items;
    }

    /**
     * Returns the StaffItems that are RAE ticked. Note it doesn't
     * return the Items themselves just the StaffItem
     * Normally you'd call getItems()
     *
     * @return The RAE flagged StaffItems for this StaffMember or
     *         null if empty.
     * @see getItems()
     * @see uk.ac.db.StaffDAO
     * @see uk.ac.db.StaffItemDAO
     */
    public List getRaeItems() throws DBException {
        List items = getStaffItems();
        // raeList stays null when no item is ticked, so callers must check for null rather than
        // for empty. A ticked item with a null number makes the sort throw.
        List raeList = null;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            StaffItem si = (StaffItem) iterator.next();
            if (si.isRae()) {
                if (raeList == null) {
                    raeList = new ArrayList();
                }
                raeList.add(si);
            }
        }
        if (raeList != null) {
            Collections.sort(raeList); //sort on number
        }
        return raeList;
    }

    public void setStaffItems(List staffItems) {
        this.staffItems = staffItems;
    }

    /**
     * Adds a StaffItem to the StaffMembers list of StaffItems. Note
     * this only does the in memory copy, use this method along with
     * updateItems() to store the StaffItems.
     *
     * @param si
     */
    public void addStaffItem(StaffItem si) {
        // If the items were never loaded, this starts an empty list without reading the DAO.
        // getStaffItems then returns only the added items, so call getStaffItems first to keep the
        // stored ones.
        if (staffItems == null) {
            staffItems = new ArrayList();
        }
        staffItems.add(si);
    }

    public void updateItems() throws DBException {
        // Persists the in-memory list, then drops the cache so the next read comes from the
        // database.
        DAOFactory.getStaffItemDAO().update(this);
        resetItems();
    }

    public void resetItems() {
        staffItems = null;
    }

    /**
     * Finds the StaffMember/Item relationship for this StaffMember
     * @param item
     * @return
     */
    public StaffItem getStaffItem(Item item) throws Exception {
        // Called only to make sure the cache is loaded. The loop then walks the field itself
        // rather than the copy, so the StaffItem returned is the cached instance.
        getStaffItems();
        Iterator iterator = staffItems.iterator();
        while (iterator.hasNext()) {
            StaffItem si = (StaffItem) iterator.next();
            if (si.getItem().equals(item)) {
                return si;
            }
        }
        return null;
    }

    public void setItemsNotRae() throws DBException {
        // Changes the cached StaffItems in memory only. updateItems() is needed to store the
        // change.
        getStaffItems();
        Iterator iterator = staffItems.iterator();
        while (iterator.hasNext()) {
            StaffItem si = (StaffItem) iterator.next();
            if (si.isRae()) {
                si.setRae(false);
            }
        }
    }

    /**
     * Defines a comparison of one staff member to another based on
     * the id field
     *
     * @param o
     * @return
     */
    public int compareTo(Object o) {
        StaffMember sm = (StaffMember) o;
        // Orders by database id. An unsaved member with a null id throws NullPointerException
        // here.
        return this.id.compareTo(sm.id);
    }

    public String toString() {
        return "StaffMember{" + "id=" + id + ", staffNo=" + staffNo +
                ", uun='" + uun + '\'' + ", surname='" + surname + '\'' +
                ", forename='" + forename + '\'' + ", gender=" + gender +
                ", birthyear=" + birthyear + ", category=" + category +
                ", circumstances=" + (circumstances == null ? null : Arrays.asList(circumstances)) +
                ", rae=" + rae + ", researchGroupIds=" + researchGroupIds +
                ", staffItems=" + staffItems + ", uoaIds=" + uoaIds +
                ", departmentIds=" + departmentIds + '}';
    }
}
