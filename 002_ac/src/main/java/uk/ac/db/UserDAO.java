/*
 * Persists User records in the users table and their role strings in user_roles over JDBC. Each
 * method borrows a connection from DAOFactory.getFactory(), binds one prepared statement per call
 * (or per role), and returns the connection in a finally block. The nullable Integer fields
 * (department, unit of assessment, staff number) are written as SQL NULL and read back as null
 * when the stored value is not positive. insert stamps created and last-modified on the passed
 * User, update restamps last-modified, and failures are logged and rethrown as DBException; insert
 * returns the new id without storing it on the User.
 */
package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.User;

public class UserDAO implements DAO {

    /** logger */
    private Logger logger = Logger.getLogger(UserDAO.class);

    /**
     * Sets created and lastModified to the same instant on the caller's User before binding, so
     * the object matches what is written. The new id is read with DAOFactory.lastInsertId on the
     * same connection before that connection goes back to the factory.
     */
    public int insert(Object o) throws DBException {
        try {
            User user = (User) o;
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "insert into users (username, department_id, power_user, admin_user, created, last_modified, " +
                            "uoa_id, unit_code, staff_no, initials, surname, last_update_by, password)" +
                            " values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
                Date now = new Date();
                user.setCreated(now);
                user.setLastModified(now);
                ps.setString(1, user.getUun());
                // Nullable Integers are bound with setNull rather than setInt, since unboxing null
                // for setInt would throw NullPointerException.
                if (user.getDepartmentId() == null) ps.setNull(2, Types.INTEGER);
                else ps.setInt(2, user.getDepartmentId());
                ps.setBoolean(3, user.isPowerUser());
                ps.setBoolean(4, user.isAdminUser());
                // Binds an SQL DATE built from the millisecond time of the Date set above.
                ps.setDate(5, new java.sql.Date(user.getCreated().getTime()));
                ps.setDate(6, new java.sql.Date(user.getLastModified().getTime()));
                if (user.getUoaId() == null) ps.setNull(7, Types.INTEGER);
                else ps.setInt(7, user.getUoaId());
                ps.setString(8, user.getUnitCode());
                if (user.getStaffNo() == null) ps.setNull(9, Types.INTEGER);
                else ps.setInt(9, user.getStaffNo());
                ps.setString(10, user.getForename());
                ps.setString(11, user.getSurname());
                ps.setString(12, user.getLastUpdateBy());
                ps.setString(13, user.getPassword());

                ps.executeUpdate();
                return DAOFactory.lastInsertId(conn);
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UserDAO.insertUser Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * A null userId fails when unboxed by setInt and surfaces as DBException; the user's rows in
     * user_roles are not touched.
     */
    public void delete(Integer userId) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "delete from users where id = ?");
                ps.setInt(1, userId);
                ps.execute();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UserDAO.deleteUser Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Deletes every user row with no filter; user_roles is left as it is.
     */
    public void delete() throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "delete from users");
                ps.execute();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UserDAO.deleteUser Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Refreshes lastModified on the passed User to now and writes every column except created,
     * matching the row by getId() bound as the last parameter. No matching row means no change and
     * no error.
     */
    public void update(Object o) throws DBException {
        try {
            User user = (User) o;
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "update users set username = ?, department_id = ?, power_user = ?, admin_user = ?, last_modified = ?, " +
                            "uoa_id = ?, unit_code = ?, staff_no = ?, initials = ?, surname = ?, last_update_by = ?, " +
                            "password = ? where id = ?");
                Date now = new Date();
                user.setLastModified(now);
                ps.setString(1, user.getUun());
                if (user.getDepartmentId() == null) ps.setNull(2, Types.INTEGER);
                else ps.setInt(2, user.getDepartmentId());
                ps.setBoolean(3, user.isPowerUser());
                ps.setBoolean(4, user.isAdminUser());
                ps.setDate(5, new java.sql.Date(user.getLastModified().getTime()));
                if (user.getUoaId() == null) ps.setNull(6, Types.INTEGER);
                else ps.setInt(6, user.getUoaId());
                ps.setString(7, user.getUnitCode());
                if (user.getStaffNo() == null) ps.setNull(8, Types.INTEGER);
                else ps.setInt(8, user.getStaffNo());
                ps.setString(9, user.getForename());
                ps.setString(10, user.getSurname());
                ps.setString(11, user.getLastUpdateBy());
                ps.setString(12, user.getPassword());
                ps.setInt(13, user.getId());

                ps.executeUpdate();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UserDAO.updateUser Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Rebuilds each User from one row. getInt returns 0 for SQL NULL, so the checks below turn 0
     * (or a negative number) back into null: a row written with a null department reads
     * department_id as 0 and gets deptId null. A staff number stored as 0 likewise comes back as
     * null.
     */
    public List select() throws DBException {
        try {
            List list = new ArrayList();
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "select id, username, department_id, power_user, admin_user, created, last_modified, uoa_id, " +
                            "unit_code, staff_no, initials, surname, last_update_by, password from users ");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    String uun = rs.getString("username");
                    int dept = rs.getInt("department_id");
                    boolean powerUser = rs.getBoolean("power_user");
                    boolean adminUser = rs.getBoolean("admin_user");
                    // getDate returns java.sql.Date, a subclass of java.util.Date, so the values
                    // fit these variables directly.
                    Date created = rs.getDate("created");
                    Date lastModified = rs.getDate("last_modified");
                    int uoa = rs.getInt("uoa_id");
                    String unitCode = rs.getString("unit_code");
                    int staff = rs.getInt("staff_no");
                    String initials = rs.getString("initials");
                    String surname = rs.getString("surname");
                    String lastUpdateBy = rs.getString("last_update_by");
                    String password = rs.getString("password");
                    Integer uoaId = null;
                    if (uoa > 0) uoaId = new Integer(uoa);
                    Integer deptId = null;
                    if (dept > 0) deptId = new Integer(dept);
                    Integer staffNo = null;
                    if (staff > 0) staffNo = new Integer(staff);
                    // Arguments follow the User constructor's order, which differs from the column
                    // order of the query.
                    User user = new User(new Integer(id), lastUpdateBy, unitCode, uoaId, lastModified, created,
                            adminUser, powerUser, deptId, initials, surname, staffNo, uun, password);
                    list.add(user);
                }
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
            logger.error("UserDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Removes all role rows for the user's id; running it before insertUserRoles replaces a user's
     * roles.
     */
    public void deleteUserRoles(User user) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "delete from user_roles where user_id = ?");
                ps.setInt(1, user.getId());
                ps.execute();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UserDAO.deleteUserRoles Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Writes one user_roles row per string in getPermissions(), each carrying the username and
     * user id, with a fresh statement closed in the inner finally. Existing rows are left as they
     * are, so calling this twice writes the roles twice unless deleteUserRoles ran in between or
     * the schema rejects them. An empty list writes nothing; the first failed insert stops the
     * loop without undoing earlier rows.
     */
    public void insertUserRoles(User user) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            List permissions = user.getPermissions();
            try {

                for (Iterator iterator = permissions.iterator(); iterator.hasNext();) {
                    // Each permission must be a String; otherwise the cast fails and the error is
                    // wrapped in DBException.
                    String role = (String) iterator.next();
                    PreparedStatement ps = conn.prepareStatement(
                            "insert into user_roles(username, role, user_id)" +
                                    " values (?,?,?)");
                    try {
                        ps.setString(1, user.getUun());
                        ps.setString(2, role);
                        ps.setInt(3, user.getId());
                        ps.executeUpdate();
                    } finally {
                        ps.close();
                    }
                }
            } finally {
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UserDAO.insertUserRoles Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Constant text, as the DAO holds only its logger.
     */
    public String toString() {
        return "UserDAO{}";
    }
}
