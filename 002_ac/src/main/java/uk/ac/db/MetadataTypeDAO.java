package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.MetadataType;

/**
 * DAO for MetadataType objects. This class acts as a wrapper, jdbc methods are called and result is passed back to
 * controllers in MetadataType objects.
 */
public class MetadataTypeDAO implements DAO {

	private Logger logger = Logger.getLogger(MetadataTypeDAO.class);

	/**
	 * Method sends INSERT statement to database and returns the inserted MetadataType's id.
	 * 
	 * @param toInsert
	 *            Object to insert.
	 * @return integer MetadataType's id.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */

	public int insert(Object toInsert) throws DBException {
		try {
		
			// A non-MetadataType argument throws ClassCastException here, which is logged and
			// rethrown as DBException.
			MetadataType type = (MetadataType) toInsert;
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
		
			try {
				ps = conn.prepareStatement("insert into metadata_types  (element, qualifier, comment, " +
							"display_name, reg_ex) values (?,?,?,?, ?)");
				/** Fills in prepared statement with data passed to the method. */
				ps.setString(1, type.getElement());
				
				// All five strings are bound as given, in column order: element, qualifier,
				// comment, display_name, reg_ex. reg_ex is stored as plain text and is neither
				// compiled nor checked here.
				ps.setString(2, type.getQualifier());
				ps.setString(3, type.getComment());
				ps.setString(4, type.getDisplayName());
				ps.setString(5, type.getRegEx());
				/** Executes statement. */
				ps.executeUpdate();

				/** Get the id of the last inserted row. */
				return DAOFactory.lastInsertId(conn);

			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) ps.close();
				// The connection goes back to the pool after the statement is closed, whether the
				// insert succeeded or failed.
				DAOFactory.getFactory().returnConnection(conn);
			} 
		} catch (Exception e) {
			logger.error("MetadataTypeDAO.insertMetadataType Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method sends DELETE statement to database.
	 * 
	 * @param typeId
	 *            MetadataType to delete id.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public void delete(Integer typeId) throws DBException {
		try {
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("delete from metadata_types where id = ?");
				/** Fills in prepared statement with data passed to the method. */
				ps.setInt(1, typeId);
				/** Executes statement. */
				ps.execute();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) ps.close();
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("MetadataTypeDAO.deleteMetadataType Exception " + e);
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
			// Removes every metadata type row in one statement.
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("delete from metadata_types");
				/** Executes statement. */
				ps.execute();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) ps.close();
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("MetadataTypeDAO.deleteMetadataType Exception " + e);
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
			MetadataType type = (MetadataType) toUpdate;
			/** Prepares connection and SQL statement. */
			Connection conn = DAOFactory.getFactory().getConnection();
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("update metadata_types set  element = ?, qualifier = ?, " +
							"comment = ?, display_name = ?, reg_ex = ? where id = ?");
				/** Fills in prepared statement with data passed to the method. */
				ps.setString(1, type.getElement());
				
				ps.setString(2, type.getQualifier());
				ps.setString(3, type.getComment());
				ps.setString(4, type.getDisplayName());
				ps.setString(5, type.getRegEx());
				// The row to change is picked by the type's id. All five text columns are
				// overwritten, so any field left null on the object is written too.
				ps.setInt(6, type.getId());
				/** Executes statement. */
				ps.executeUpdate();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) ps.close();
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("MetadataTypeDAO.updateMetadataType Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method invokes a ResultSet and puts results into a List of MetadataType objects.
	 * 
	 * @return List of MetadataType objects.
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
				ps = conn.prepareStatement("select id, element, qualifier, comment, " +
							"display_name, reg_ex from metadata_types");
				// With no WHERE or ORDER BY, every row is returned, in whatever order the database
				// yields them.
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					int id = rs.getInt("id");
					String element = rs.getString("element");
					
					String qualifier = rs.getString("qualifier");
					String comment = rs.getString("comment");
					String displayName = rs.getString("display_name");
					String regEx = rs.getString("reg_ex");
								
					
					// Each row becomes one MetadataType with its strings exactly as read;
					// getString returns null for SQL NULL columns.
					MetadataType mt =
							new MetadataType(new Integer(id), element, qualifier, comment, displayName, regEx);
					list.add(mt);
				}
				return list;
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (ps != null) ps.close();
				DAOFactory.getFactory().returnConnection(conn);
			}
		} catch (Exception e) {
			logger.error("MetadataTypeDAO.select Exception " + e);
			throw new DBException(e);
		}

	}

	/**
	 * Method returns a toString of this class.
	 * 
	 * @return String The string returned.
	 */
	public String toString() {
		return "MetadataTypeDAO" + "{" + "}";
	}

	
}
