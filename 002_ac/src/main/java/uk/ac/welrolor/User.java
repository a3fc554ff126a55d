/*
 * Holds one application user's record: identity, staff number, department and UoA links, the two
 * access flags, audit dates and a password. Plain fields are filled through the constructor or the
 * setters. getDepartment, getUoa and getDepartmentIds resolve the stored ids through the
 * Repository singleton's department and UoA containers, so their results depend on whatever those
 * containers hold at the time. getPermissionLevel and getPermissions turn the two flags into
 * display text and role names, getPermissionType picks a label from the UoA first and the
 * department second, and toString leaves the password out.
 */
package uk.ac.welrolor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.ac.db.DBException;

/**
 *
 * The User class encompasses all the information held on a single user.
 *
 */
public class User implements Serializable {

    /**
     * Null until assigned, for example by Users.insert from the key the user DAO returns.
     */
    private Integer id;
    private String uun;
    private Integer staffNo;
    private String surname;
    private String forename;
    private Integer departmentId;
    private boolean powerUser;               // Read / Write or Read only access
    /**
     * Independent of powerUser, so a user can be admin and read-only at once, which
     * getPermissionLevel shows as "Admin, Read Only".
     */
    private boolean adminUser;               // Still need read / write access
    private Date created;
    private Date lastModified;
    /**
     * When set, this takes precedence over departmentId in getPermissionType.
     */
    private Integer uoaId;
    private String unitCode;
    private String lastUpdateBy;
    private String password;


    public User() {
    }

    /**
     * After id, the arguments run in the reverse of the field declaration order, with password
     * last, so adminUser comes before powerUser; neighbouring parameters share types, and swapping
     * them will still compile.
     */
    public User (Integer id,
            String lastUpdateBy,
            String unitCode,
            Integer uoaId,
            Date lastModified,
            Date created,
            boolean adminUser,
            boolean powerUser,
            Integer departmentId,
            String forename,
            String surname,
            Integer staffNo,
            String uun,
            String password) {
        this.id = id;
        this.lastUpdateBy = lastUpdateBy;
        this.unitCode = unitCode;
        this.uoaId = uoaId;
        this.lastModified = lastModified;
        this.created = created;
        this.adminUser = adminUser;
        this.powerUser = powerUser;
        this.departmentId = departmentId;
        this.forename = forename;
        this.surname = surname;
        this.staffNo = staffNo;
        this.uun = uun;
        this.password = password;
    }


    public Integer getId() {
        return id;
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isAdminUser() {
        return adminUser;
    }

    public void setAdminUser(boolean adminUser) {
        this.adminUser = adminUser;
    }

    public boolean isPowerUser() {
        return powerUser;
    }

    public void setPowerUser(boolean powerUser) {
        this.powerUser = powerUser;
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Returns null without touching the Repository when no department is set; otherwise it returns
     * whatever the department container's find gives for the id.
     */
    public Department getDepartment() throws Exception {
        if (departmentId!=null) {
            return Repository.getInstance().getDepartments().find(departmentId);
        } else
            return null;
    }

    public String getUun() {
        return uun;
    }

    public void setUun(String eIDraCode) {
        this.uun = eIDraCode;
    }

    public Integer getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(Integer staffNo) {
        this.staffNo = staffNo;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public Integer getUoaId() {
        return uoaId;
    }

    public void setUoaId(Integer uoaId) {
        this.uoaId = uoaId;
    }

    /**
     * Looks the id up in the UoA container's cached list, which is loaded from the database on
     * first use; null if the id is unset or no cached UoA has that id.
     */
    public UnitOfAssessment getUoa() throws Exception {
        if (uoaId!=null) {
            return Repository.getInstance().getUoas().find(uoaId);
        } else
            return null;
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

    public String getLastUpdateBy() {
        return lastUpdateBy;
    }

    public void setLastUpdateBy(String lastUpdateBy) {
        this.lastUpdateBy = lastUpdateBy;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * If the user has admin permissions and power permissions then they are administrator and power
     * If the user has power permissions then they are power
     * If the user is has no power permissions then they are read
     * @return high level permission of the user (they will always have read)
     */
    public String getPermissionLevel() {
        // The separator is added only when the buffer already holds text, so admin plus power
        // gives "Admin, Power" and a user with neither flag gives "Read Only".
        StringBuffer sb = new StringBuffer();
        if (adminUser)
            sb.append("Admin");
        if (powerUser) {
            if (sb.length()>0)
                sb.append(", ");
            sb.append("Power");
        }
        // This test is the negation of the one above, so exactly one of "Power" or "Read Only" is
        // always appended and the result is never empty.
        if (!powerUser) {
            if (sb.length()>0)
                sb.append(", ");
            sb.append("Read Only");
        }
        return sb.toString();
    }

    /**
     * Follows the same rules as getPermissionLevel but with lower-case role names, giving one or
     * two entries; an admin without power yields ["admin", "readonly"].
     */
    public List getPermissions() {
        List permissions = new ArrayList();
        if (adminUser)
            permissions.add("admin");
        if (powerUser)
            permissions.add("power");
        if (!powerUser)
            permissions.add("readonly");
        return permissions;
    }

    /**
     * When uoaId is set the department is never consulted, even if the UoA cannot be found; either
     * miss falls through to the empty string.
     */
    public String getPermissionType() throws IOException, Exception {
        if (uoaId!=null) {
            UnitOfAssessment uoa = getUoa();
            if (uoa!=null)
                return uoa.getDescription();
        } else if (departmentId!=null) {
            Department dept = getDepartment();
            if (dept!=null)
                return dept. getName();
        }
        return "";
    }

    /**
     * Returns the user's own department id followed by the ids from getSubDepartmentIds, or null
     * when no department id is set or it is not found; a list of this shape is what
     * UnitsOfAssessment.find(List) takes.
     */
    public List getDepartmentIds() throws IOException, Exception, DBException {
        if (getDepartmentId()!=null) {
            Department dept = Repository.getInstance().getDepartments().find(getDepartmentId());
            if (dept!=null) {
                List depts = new ArrayList();
                // Get the user's department
                depts.add(dept.getId());
                // Check the department's descendants
                depts.addAll(dept.getSubDepartmentIds());
                return depts;
            }
        }
        return null;
    }

    /**
     * toString method
     * @return string containing the user's fields, without the password
     */
    public String toString() {
        return "User{" +
                "id=" + id +
                ", uun='" + uun + '\'' +
                ", staffNo=" + staffNo +
                ", surname='" + surname + '\'' +
                ", forename='" + forename + '\'' +
                ", departmentId=" + departmentId +
                ", powerUser=" + powerUser +
                ", adminUser=" + adminUser +
                ", created=" + created +
                ", lastModified=" + lastModified +
                ", uoaId=" + uoaId +
                ", unitCode='" + unitCode + '\'' +
                ", lastUpdateBy='" + lastUpdateBy + '\'' +
                '}';
    }
}
