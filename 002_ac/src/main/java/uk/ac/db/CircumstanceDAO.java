package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Circumstance;

/**
 * Each method borrows a connection from DAOFactory and returns it in a finally block, so it goes
 * back even when the statement fails. Any failure, including a wrong object type, is logged and
 * rethrown as DBException.
 */
public class CircumstanceDAO implements DAO {

    private Logger logger = Logger.getLogger(classLiteral == null ? (classLiteral = loadClass("uk.ac.db.CircumstanceDAO")) : classLiteral);
    static Class classLiteral;

    public int insert(Object object) throws DBException {

        try {

            Circumstance circumstance = (Circumstance) object;

            Connection con = DAOFactory.getFactory().getConnection();

            String sql = "insert into circumstances (staff_id, text, rae) values (?,?,?)";

            PreparedStatement ps = con.prepareStatement(sql);

            try {
                // Bind order must match the column list: staff_id, text, rae.
                ps.setInt(1, circumstance.getStaffId());
                ps.setString(2, circumstance.getText());
                ps.setBoolean(3, circumstance.isRae());
                ps.executeUpdate();

                // Runs on the same connection, before it is returned. The first row holds the
                // highest id in circumstances, and that id is returned as the new row's id.
                PreparedStatement StatementlastID = con.prepareStatement("SELECT LAST_INSERT_ID(id) from circumstances order by id desc");
                ResultSet lastID = StatementlastID.executeQuery();

                lastID.next();
                int newID = lastID.getInt(1);
                return newID;

            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(con);
            }


        } catch (Exception e) {
            logger.error("CircumstanceDAO.insertCircumstance Exception " + e);
            throw new DBException(e);
        }

    }

    public void delete(Integer circumstanceId) throws DBException {

        try {
            Connection con = DAOFactory.getFactory().getConnection();

            PreparedStatement ps = con.prepareStatement("delete from circumstances where id = ?");

            try {
                // A null circumstanceId fails on unboxing and surfaces as DBException.
                ps.setInt(1, circumstanceId);
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(con);
            }


        } catch (Exception e) {
            logger.error("CircumstanceDAO.deleteCircumstance Exception " + e);
            throw new DBException(e);
        }

    }

    /**
     * Deletes every row in circumstances, with no filter.
     */
    public void delete() throws DBException {

        try {
            Connection con = DAOFactory.getFactory().getConnection();

            PreparedStatement ps = con.prepareStatement("delete from circumstances");

            try {
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(con);
            }


        } catch (Exception e) {
            logger.error("CircumstanceDAO.deleteCircumstance Exception " + e);
            throw new DBException(e);
        }

    }


    public void update(Object object) throws DBException {

        try {

            Circumstance circumstance = (Circumstance) object;

            Connection con = DAOFactory.getFactory().getConnection();

            String sql = "update circumstances " +
                    "set " +
                    " staff_id = ?, " +
                    "text = ?, " +
                    "rae = ? " +
                    "where id = ?";

            PreparedStatement ps = con.prepareStatement(sql);

            try {
                ps.setInt(1, circumstance.getStaffId());
                ps.setString(2, circumstance.getText());
                ps.setBoolean(3, circumstance.isRae());
                // The id binds last because the where clause follows the three set columns.
                ps.setInt(4, circumstance.getId());
                ps.executeUpdate();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(con);
            }


        } catch (Exception e) {
            logger.error("CircumstanceDAO.updateCircumstance Exception " + e);
            throw new DBException(e);
        }

    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("CircumstanceDAO");
        sb.append("{}");
        return sb.toString();
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }
}
