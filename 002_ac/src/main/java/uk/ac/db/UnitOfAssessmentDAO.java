/*
 * Reads and writes units of assessment over JDBC: unit_of_assessment holds id and description,
 * unit_of_assessment_departments links a unit to department ids, and unit_of_assessment_size gives
 * a size for each unit name. Every method borrows a connection from DAOFactory.getFactory(), runs
 * its statement (or one statement per linked department), and hands the connection back in a
 * finally block, so a failed statement does not keep it. Any exception, including a failed cast or
 * a null id being unboxed, is logged and rethrown wrapped in DBException. The id returned by
 * insert is not stored on the object, so callers set it before update or insertDepartmentIds read
 * getId().
 */
package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.ac.welrolor.UnitOfAssessment;

public class UnitOfAssessmentDAO implements DAO {

    /** logger */
    private Logger logger = Logger.getLogger(UnitOfAssessmentDAO.class);

    /**
     * Casts the argument to UnitOfAssessment, so passing another type ends in a ClassCastException
     * wrapped as DBException. The new row's id comes from DAOFactory.lastInsertId on the same
     * connection, which is why that call happens before the connection is returned.
     */
    public int insert(Object o) throws DBException {
        try {
            UnitOfAssessment unitOfAssessment = (UnitOfAssessment) o;
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "insert into unit_of_assessment (description)"  +
                    " values (?)");
                ps.setString(1, unitOfAssessment.getDescription());

                ps.executeUpdate();
                return DAOFactory.lastInsertId(conn);
            } finally {
                // The null check covers prepareStatement throwing before ps is assigned; the
                // connection is returned either way.
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("MySqlUnitOfAssessmentDAO.insertUnitOfAssessment Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Removes only the unit row; its links in unit_of_assessment_departments are cleared
     * separately by deleteDepartmentIds. A null id fails when unboxed for setInt and surfaces as
     * DBException.
     */
    public void delete(Integer unitOfAssessmentId) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "delete from unit_of_assessment where id = ?");
                ps.setInt(1, unitOfAssessmentId);
                ps.execute();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("MySqlUnitOfAssessmentDAO.deleteUnitOfAssessment Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Deletes every row in unit_of_assessment with no filter; link rows are not touched.
     */
    public void delete() throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "delete from unit_of_assessment");
                ps.execute();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("MySqlUnitOfAssessmentDAO.deleteUnitOfAssessment Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Overwrites only the description of the row whose id matches getId(); if no row matches,
     * executeUpdate changes nothing and no error is raised.
     */
    public void update(Object o) throws DBException {
        try {
            UnitOfAssessment unitOfAssessment = (UnitOfAssessment) o;
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "update unit_of_assessment set description = ? where id = ?");
                ps.setString(1, unitOfAssessment.getDescription());
                ps.setInt(2, unitOfAssessment.getId());

                ps.executeUpdate();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("MySqlUnitOfAssessmentDAO.updateUnitOfAssessment Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Builds one UnitOfAssessment per row from id and description only; department links come from
     * selectDepartmentIds. An empty table yields an empty list, not null.
     */
    public List select() throws DBException {
        try {
            List list = new ArrayList();
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "select id, description from unit_of_assessment");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    String description = rs.getString("description");
                    UnitOfAssessment uoa = new UnitOfAssessment(new Integer(id), description);
                    list.add(uoa);
                }
            } finally {
                // Closing the statement also closes the result set it produced, so rs needs no
                // separate close.
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
            logger.error("MetadataTypeDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Returns the department ids linked to one unit, boxed as Integer, in the order the database
     * returns them; a unit with no links gives an empty list.
     */
    public List selectDepartmentIds(Integer uoaId) throws DBException {
        try {
            List list = new ArrayList();
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "select department_id from unit_of_assessment_departments where uoa_id = ?");
                ps.setInt(1, uoaId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int deptId = rs.getInt("department_id");
                    list.add(new Integer(deptId));
                }
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
            logger.error("StaffDAO.selectResearchGroups Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Clears all department links of one unit; running this before insertDepartmentIds replaces a
     * unit's links, whereas inserting alone leaves the old rows in place.
     */
    public void deleteDepartmentIds(Integer unitOfAssessmentId) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                     "delete from unit_of_assessment_departments where uoa_id = ?");
                ps.setInt(1, unitOfAssessmentId);
                ps.execute();
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UnitOfAssessmentDAO.deleteDepartmentIds Exception " + e);
            throw new DBException(e);
        }
    }


    /**
     * Inserts one link row per entry in uoa.getDepartmentIds(), preparing a fresh statement each
     * time and closing it in the inner finally. An empty list inserts nothing and a null list
     * fails with NullPointerException. The loop stops at the first failed insert, and rows written
     * before it are not removed here.
     */
    public void insertDepartmentIds(UnitOfAssessment uoa) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            List departmentIds = uoa.getDepartmentIds();
            try {
                for (Iterator iterator = departmentIds.iterator(); iterator.hasNext();) {
                    // Each entry must be an Integer; another type fails this cast, and a null
                    // entry fails when unboxed for setInt.
                    Integer deptId = (Integer) iterator.next();
                    PreparedStatement ps = conn.prepareStatement(
                            "insert into unit_of_assessment_departments (uoa_id, department_id) values (?,?)");
                    try {
                        ps.setInt(1, uoa.getId());
                        ps.setInt(2, deptId);
                        ps.executeUpdate();
                    } finally  {
                        ps.close();
                    }
                }
            } finally {
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("UnitOfAssessmentDAO.insertDepartmentIds Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Maps each uoa_name to its size. A NULL size reads as 0 because getInt returns 0 for SQL
     * NULL, and a repeated name keeps only the size from the last row read.
     */
    public Map selectDepartmentSize() throws DBException {
        try {
            Map map = new HashMap();
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(
                    "select uoa_name, size from unit_of_assessment_size");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String uoaName = rs.getString("uoa_name");
                    int size = rs.getInt("size");
                    map.put(uoaName, new Integer(size));
                }
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return map;
        } catch (Exception e) {
            logger.error("StaffDAO.selectDepartmentSize Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * The DAO keeps no per-record state, so its text form is constant.
     */
    public String toString() {
        return "UnitOfAssessmentDAO{}";
    }
}
