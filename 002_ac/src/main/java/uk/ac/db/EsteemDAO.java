package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Esteem;

/**
 * DAO for Esteem objects. This class acts as a wrapper, jdbc methods are called and result is passed back to
 * controllers in Esteem objects.
 */
public class EsteemDAO implements DAO {
	
	private Logger logger = Logger.getLogger(EsteemDAO.class);

	/**
	 * Method sends INSERT statement to database and returns the inserted esteem's id.
	 * 
	 * @param toInsert
	 *            Object to insert.
	 * @return integer Esteem's id.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public int insert(Object toInsert) throws DBException {
		try {
			
			Esteem esteem = (Esteem) toInsert;
			Date now = new Date();
			// Both stamps share one Date, so a new esteem has created equal to last-modified. They
			// are set on the caller's object before any database work, so they stay changed even
			// if the insert fails.
			esteem.setCreated(now);
			esteem.setLastModified(now);
			
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
			try {
				ps =
					conn.prepareStatement("insert into esteem (staff_id, text, created, " +
							"last_modified, rae) values (?,?,?,?,?)");
				/** Fills in prepared statement with data passed to the method. */
				ps.setInt(1, esteem.getStaffId());
				ps.setString(2, esteem.getText());
				// Bound with setDate, so the columns receive SQL DATE values, and reading them
				// back gives no time of day.
				ps.setDate(3, new java.sql.Date(esteem.getCreated().getTime()));
				ps.setDate(4, new java.sql.Date(esteem.getLastModified().getTime()));
				ps.setBoolean(5, esteem.isRae());
				/** Executes statement. */
				ps.executeUpdate();
				/** Get the id of the last inserted row. */
				return DAOFactory.lastInsertId(conn);
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) {
					ps.close();
				}
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("EsteemDAO.insertEsteem Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method sends DELETE statement to database.
	 * 
	 * @param esteemId
	 *            Esteem to delete id.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public void delete(Integer esteemId) throws DBException {
		try {
			
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("delete from esteem where id = ?");
				/** Fills in prepared statement with data passed to the method. */
				ps.setInt(1, esteemId);
				/** Executes statement. */
				ps.execute();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) {
					ps.close();
				}
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("EsteemDAO.deleteEsteem Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method sends DELETE statement to database.
	 * 
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public void delete() throws DBException {
		try {
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("delete from esteem");
				/** Executes statement. */
				ps.execute();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) {
					ps.close();
				}
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("EsteemDAO.deleteEsteem Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method sends UPDATE statement to database.
	 * 
	 * @param toUpdate
	 *            Object to update.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public void update(Object toUpdate) throws DBException {
		try {
			
			Esteem esteem = (Esteem) toUpdate;
			// Only the last-modified stamp is refreshed. staff_id and created are not in the SET
			// clause and keep their stored values.
			esteem.setLastModified(new Date());
			
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("update esteem set " + " text = ?, last_modified = ?, rae = ? " +
							"where id = ?");
				/** Fills in prepared statement with data passed to the method. */
				ps.setString(1, esteem.getText());
				ps.setDate(2, new java.sql.Date(esteem.getLastModified().getTime()));
				ps.setBoolean(3, esteem.isRae());
				// The row to change is picked by the esteem's id; a null id fails on unboxing and
				// is reported as DBException.
				ps.setInt(4, esteem.getId());
				/** Executes statement. */
				ps.executeUpdate();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) {
					ps.close();
				}
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("EsteemDAO.updateEsteem Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method invokes a ResultSet and puts results into a List of Esteem objects.
	 * 
	 * @return List of Esteem objects.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public List select() throws DBException {
		try {
			/** Prepares a List and fills in the List with ResultSet values */
			List list = new ArrayList();
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
		
			try {
				ps = conn.prepareStatement("select id, staff_id, text, created, last_modified, rae " +
							"from esteem");
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					int id = rs.getInt("id");
					// A SQL NULL staff_id is read as 0 and becomes Integer 0, not null.
					int staffId = rs.getInt("staff_id");
					String text = rs.getString("text");
					Date created = rs.getDate("created");
					Date lastModified = rs.getDate("last_modified");
					boolean rae = rs.getBoolean("rae");
					Esteem esteem =
							new Esteem(new Integer(id), new Integer(staffId), text, created, lastModified, rae);
					list.add(esteem);
				}
				return list;
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) {
					ps.close();
				}
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("EsteemDAO.select Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method returns a toString of this class.
	 * 
	 * @return String The string returned.
	 */
	public String toString() {
		return "EsteemDAO" + "{" + "}";
	}
}
