package uk.ac.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Factory for DAOs.
 */
public class DAOFactory {

	private final ConnectionPool pool = new ConnectionPool();
	private static DAOFactory factory;
	private static boolean isTest = false;

	/**
	 * Allow other classes to have access to a DBFactory instance by calling getFactory. If no DBFactroy instance is
	 * active it creates a new one.
	 * 
	 * @return DAOFactory
	 * @throws Exception
	 * 
	 */
	public static synchronized DAOFactory getFactory() throws Exception {
		// The factory is created on the first call only, and its constructor is the one place the
		// pool reads the test flag, so setTest must run before this first call.
		if (factory == null) {
			factory = new DAOFactory();
		}
		return factory;

	}

	/**
	 * Creates DAO factory with a connection pool. It does not allow a direct instantiation to prevent other classes
	 * from creating multiple versions of this class. Only one version can be in use at any one time.
	 * 
	 * @throws Exception
	 *             Throws all exception.
	 */
	private DAOFactory() throws Exception {
		// initialise the connection pool
		pool.initialize(isTest);
		pool.setInuseTimeout();
	}

	public static boolean isTest() {
		return isTest;
	}

	/**
	 * Changing the flag after the factory exists has no effect on the pool it already built.
	 */
	public static void setTest(boolean test) {
		isTest = test;
	}

	/**
	 * Returns Connection from a pool.
	 * 
	 * @return Connection from pool.
	 * @exception SQLException
	 *                Throws SQL exception if there is a problem, for example with the database connection.
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = null;
		try {
			conn = pool.getConnection();
			// Every borrowed connection is forced back to auto-commit, so each DAO statement
			// commits on its own, and a setting left by an earlier borrower does not carry over.
			conn.setAutoCommit(true);
			return conn;
		} catch (Exception e) {
			if (conn != null) {
				pool.close(conn);
			}
			// Any failure from the pool surfaces as an SQLException carrying only the message; the
			// original exception is not attached as its cause.
			throw new SQLException(e.getMessage());
		}

	}

	/**
	 * Method returns a Connection back to the pool for reuse.
	 * 
	 * @param conn
	 *            Connection the method returns back to the pool.
	 */
	public void returnConnection(Connection conn) {
		pool.close(conn);

	}

	/**
	 * Returns StaffDAO.
	 * 
	 * @return StaffDAO Object to return.
	 */
	public static StaffDAO getStaffDAO() {
		// Each getter builds a new DAO on every call; none are cached or shared.
		return new StaffDAO();
	}

	/**
	 * Returns StaffItemDAO.
	 * 
	 * @return StaffItemDAO Object to return.
	 */
	public static StaffItemDAO getStaffItemDAO() {
		return new StaffItemDAO();
	}

	/**
	 * Returns UnitofAssessmentDAO.
	 * 
	 * @return UnitofAssessmentDAO Object to return.
	 */
	public static UnitOfAssessmentDAO getUnitOfAssessmentDAO() {
		return new UnitOfAssessmentDAO();
	}

	/**
	 * Returns DepartmentDAO.
	 * 
	 * @return DepartmentDAO Object to return.
	 */
	public static DepartmentDAO getDepartmentDAO() {
		return new DepartmentDAO();
	}

	/**
	 * Returns ItemDAO.
	 * 
	 * @return ItemDAO Object to return.
	 */
	public static ItemDAO getItemDAO() {
		return new ItemDAO();
	}

	/**
	 * Returns UserDAO.
	 * 
	 * @return UserDAO Object to return.
	 */
	public static UserDAO getUserDAO() {
		return new UserDAO();
	}

	/**
	 * Returns MetadataValueDAO.
	 * 
	 * @return MetadataValueDAO Object to return.
	 */
	public static MetadataValueDAO getMetadataValueDAO() {
		return new MetadataValueDAO();
	}

	/**
	 * Returns ResearchGroupDAO.
	 * 
	 * @return ResearchGroupDAO Object to return.
	 */
	public static ResearchGroupDAO getResearchGroupDAO() {
		return new ResearchGroupDAO();
	}

	/**
	 * Returns MetadataTypeDAO.
	 * 
	 * @return MetadataTypeDAO Object to return.
	 */
	public static MetadataTypeDAO getMetadataTypeDAO() {
		return new MetadataTypeDAO();
	}

	/**
	 * Returns RAEFileDAO.
	 * 
	 * @return RAEFileDAO Object to return.
	 */
	public static RAEFileDAO getRAEFileDAO() {
		return new RAEFileDAO();
	}

	/**
	 * Returns PublicationTypeDAO.
	 * 
	 * @return PublicationTypeDAO Object to return.
	 */
	public static PublicationTypeDAO getPublicationTypeDAO() {
		return new PublicationTypeDAO();
	}

	/**
	 * Returns EsteemDAO.
	 * 
	 * @return EsteemDAO Object to return.
	 */
	public static EsteemDAO getEsteemDAO() {
		return new EsteemDAO();
	}

	/**
	 * Returns CircumstanceDAO.
	 * 
	 * @return CircumstanceDAO Object to return.
	 */
	public static CircumstanceDAO getCircumstanceDAO() {
		return new CircumstanceDAO();
	}
}
