package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Department;

/**
 * DAO for Department objects. This class acts as a wrapper, jdbc methods are called and result is passed back to
 * controllers in Department objects.
 */
public class DepartmentDAO implements DAO {

	private Logger logger = Logger.getLogger(DepartmentDAO.class);

	/**
	 * Method sends INSERT statement to database and returns the inserted department's id.
	 * 
	 * @param toInsert
	 *            Object to insert.
	 * @return integer Department's id.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */

	public int insert(Object toInsert) throws DBException {
		try {
			Department department = (Department) toInsert;
			/** Prepares connection and SQL statement. */
			Connection connection = DAOFactory.getFactory().getConnection();
			PreparedStatement statement = null;
			try {
				statement =
						connection.prepareStatement("insert into departments (higher_dept_id, name, description) " + "values (?,?,?)");
				/** Fills in prepared statement with data passed to the method. */
				if (department.getHigherDeptId() != null) {
					// A null parent department is bound as SQL NULL, because unboxing it for
					// setInt would throw NullPointerException.
					statement.setInt(1, department.getHigherDeptId());
				} else {
					statement.setNull(1, Types.INTEGER);
				}

				statement.setString(2, department.getName());
				statement.setString(3, department.getDescription());
				/** Executes statement. */
				statement.executeUpdate();

				/** Gets the id of the last inserted row. */
				return DAOFactory.lastInsertId(connection);

			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (statement != null) {
					statement.close();
				}
				// The connection goes back to the pool after the statement is closed, whether the
				// insert succeeded or failed.
				DAOFactory.getFactory().returnConnection(connection);
			}
		} catch (Exception e) {
			logger.error("DepartmentDAO.insertDepartment Exception " + e);
			// Every failure, including a ClassCastException from a non-Department argument, is
			// logged and rethrown as DBException.
			throw new DBException(e);
		}
	}

	/**
	 * Method sends DELETE statement to database.
	 * 
	 * @param departmentId
	 *            Department to delete id.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public void delete(Integer departmentId) throws DBException {
		// A null departmentId fails when unboxed in setInt and is reported as DBException; an id
		// matching no row deletes nothing and raises no error.
		try {
			/** Prepares connection and SQL statement. */
			Connection connection = DAOFactory.getFactory().getConnection();
			PreparedStatement statement = null;
			try {
				statement = connection.prepareStatement("delete from departments where id = ?");
				/** Fills in prepared statement with data passed to the method. */
				statement.setInt(1, departmentId);
				/** Executes statement. */
				statement.execute();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (statement != null) {
					statement.close();
				}
				DAOFactory.getFactory().returnConnection(connection);
			}
		} catch (Exception e) {
			logger.error("DepartmentDAO.deleteDepartment Exception " + e);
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
			Connection connection = DAOFactory.getFactory().getConnection();
			// Removes every department row in one statement.
			PreparedStatement statement = null;
			try {
				statement = connection.prepareStatement("delete from departments");
				/** Executes statement. */
				statement.execute();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (statement != null) {
					statement.close();
				}
				DAOFactory.getFactory().returnConnection(connection);
			}
		} catch (Exception e) {
			logger.error("DepartmentDAO.deleteDepartment Exception " + e);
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
			Department department = (Department) toUpdate;
			/** Prepares connection and SQL statement. */
			Connection connection = DAOFactory.getFactory().getConnection();
			PreparedStatement statement = null;
			try {
				statement =
						connection.prepareStatement("update departments set " + " higher_dept_id = ?, name = ?, description = ? " + "where id = ?");
				/** Fills in prepared statement with data passed to the method. */
				if (department.getHigherDeptId() != null) {
					statement.setInt(1, department.getHigherDeptId());
				} else {
					statement.setNull(1, Types.INTEGER);
				}

				statement.setString(2, department.getName());
				statement.setString(3, department.getDescription());
				// The row is picked by the department's own id. All three other columns are
				// overwritten, so a null parent clears higher_dept_id.
				statement.setInt(4, department.getId());
				/** Executes statement. */
				statement.executeUpdate();
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (statement != null) {
					statement.close();
				}
				DAOFactory.getFactory().returnConnection(connection);
			}
		} catch (Exception e) {
			logger.error("DepartmentDAO.updateDepartment Exception " + e);
			throw new DBException(e);
		}
	}

	/**
	 * Method invokes a ResultSet and puts results into a List of Department objects.
	 * 
	 * @return List of Department objects.
	 * @throws DBException
	 *             Throws exception when there is a problem with this request.
	 */
	public List select() throws DBException {
		try {
			/** Prepares a List and fills in the List with ResultSet values */
			List list = new ArrayList();
			Connection connection = DAOFactory.getFactory().getConnection();
			PreparedStatement statement = null;
			try {
				statement =
						connection.prepareStatement("select id, higher_dept_id, name, description " + "from departments");
				ResultSet rs = statement.executeQuery();
				while (rs.next()) {
					int id = rs.getInt("id");
					// getInt returns 0 when higher_dept_id is SQL NULL.
					int higherDeptId = rs.getInt("higher_dept_id");
					String name = rs.getString("name");
					String description = rs.getString("description");
					Integer higherDept = null;
					// SQL NULL (read as 0) and any id of 0 or below both come back as a null
					// parent. Example: NULL gives null, and 7 gives 7.
					if (higherDeptId > 0) {
						higherDept = new Integer(higherDeptId);

					}
					Department department = new Department(new Integer(id), higherDept, name, description);
					list.add(department);
				}

				return list;
			} finally {
				/** Closes statement and returns connections back to connection pool. */
				if (statement != null) {
					statement.close();
				}
				DAOFactory.getFactory().returnConnection(connection);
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
		return "DepartmentDAO" + "{" + "}";
	}

}
