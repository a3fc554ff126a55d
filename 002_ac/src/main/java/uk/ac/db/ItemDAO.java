package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;

/**
 * DAO for Items. This class acts as a wrapper, jdbc methods are called and result is passed back to controllers in Item
 * objects.
 */
public class ItemDAO implements DAO {
    private Logger logger = Logger.getLogger(ItemDAO.class);

    /**
     * Method sends INSERT statement to database and returns the inserted item's id.
     * 
     * @param toInsert
     *            Object to insert.
     * @return integer Items' id.
     * @throws DBException
     *             Throws exception when there is a problem with this request.
     */

    public int insert(Object toInsert) throws DBException {
        try {
            Item item = (Item) toInsert;
            /** Prepares connection and SQL statement. */
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("insert into items (submitter, last_modified, created, "
                            + "publication_type_id, ir_flag, ir_id) values (?,?,?,?,?,?)");
                /** Fills in prepared statement with data passed to the method. */

                Date now = new Date();
                // The stamps are set only after a connection was obtained, so a pool failure
                // leaves the item untouched. A failure after this point leaves the new values on
                // the caller's object. Both share one Date.
                item.setCreated(now);
                item.setLastModified(now);

                // Submitter is unboxed, so a null fails here and is reported as DBException. A null
                // publication type is bound as SQL NULL.
                ps.setInt(1, item.getSubmitter());
                // last_modified is parameter 2 and created is parameter 3, matching the column
                // order in the SQL rather than the order the setters ran above.
                ps.setDate(2, new java.sql.Date(item.getLastModified().getTime()));
                ps.setDate(3, new java.sql.Date(item.getCreated().getTime()));
                if (item.getPublicationTypeId() == null) ps.setNull(4, Types.INTEGER);
                else ps.setInt(4, item.getPublicationTypeId());
                ps.setBoolean(5, item.isIr());
                // A null ir id is bound as SQL NULL instead of being unboxed.
                if (item.getIrId() != null) {
                    ps.setInt(6, item.getIrId());
                } else {
                    ps.setNull(6, Types.INTEGER);
                }
                /** Executes statement. */
                ps.executeUpdate();
                /** Get the id of the last inserted row. */
                return DAOFactory.lastInsertId(conn);

            } finally {
                /** Closes statement and returns connections back to connection pool. */
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ItemDAO.insertItem Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Method sends DELETE statement to database.
     * 
     * @param itemId
     *            Item to delete id.
     * @throws DBException
     *             Throws exception when there is a problem with this request.
     */
    public void delete(Integer itemId) throws DBException {
        try {
            /** Prepares connection and SQL statement. */
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("delete from items where id = ?");
                /** Fills in prepared statement with data passed to the method. */
                ps.setInt(1, itemId);
                /** Executes statement. */
                ps.execute();
            } finally {
                /** Closes statement and returns connections back to connection pool. */
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ItemDAO.deleteItem Exception " + e);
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
            // Removes every item row in one statement.
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("delete from items");
                /** Executes statement. */
                ps.execute();
            } finally {
                /** Closes statement and returns connections back to connection pool. */
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ItemDAO.deleteItem Exception " + e);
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
    // created stays the same in the update
    public void update(Object toUpdate) throws DBException {
        try {
            Item item = (Item) toUpdate;
            /** Prepares connection and SQL statement. */
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("update items set " + " submitter = ?, last_modified = ?, "
                            + "publication_type_id = ?, ir_flag = ?, ir_id = ? where id = ?");
                /** Fills in prepared statement with data passed to the method. */
                Date now = new Date();
                // Only last-modified gets a new stamp; the caller's object keeps it even if the
                // update then fails.
                item.setLastModified(now);

                ps.setInt(1, item.getSubmitter());
                ps.setDate(2, new java.sql.Date(item.getLastModified().getTime()));

                if (item.getPublicationTypeId() == null) ps.setNull(3, Types.INTEGER);
                else ps.setInt(3, item.getPublicationTypeId());
                ps.setBoolean(4, item.isIr());
                // A null ir id writes SQL NULL, which clears any stored ir_id.
                if (item.getIrId() != null) {
                    ps.setInt(5, item.getIrId());
                } else {
                    ps.setNull(5, Types.INTEGER);
                }

                // The row to change is picked by the item's id, which must be non-null to unbox.
                ps.setInt(6, item.getId());
                /** Executes statement. */
                ps.executeUpdate();
            } finally {
                /** Closes statement and returns connections back to connection pool. */
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ItemDAO.updateItem Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Method invokes a ResultSet and puts results into a List of Item objects.
     * 
     * @return List of Item objects.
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
                ps = conn.prepareStatement("select id, submitter, last_modified, created, "
                            + "publication_type_id, ir_flag, ir_id from items");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    int submitter = rs.getInt("submitter");
                    // getDate returns a java.sql.Date, which is a java.util.Date, so it is stored
                    // on the item directly with no time of day.
                    Date lastModified = rs.getDate("last_modified");
                    Date created = rs.getDate("created");
                    int publicationTypeId = rs.getInt("publication_type_id");
                    boolean noPublicationType = rs.wasNull();
                    boolean ir = rs.getBoolean("ir_flag");
                    int irId = rs.getInt("ir_id");
                    // an ir_id of 0 (SQL NULL) means no ir id
                    Item item =
                            new Item(new Integer(id), new Integer(submitter), lastModified, created,
                                    noPublicationType ? null : new Integer(publicationTypeId), ir,
                                    irId != 0 ? new Integer(irId) : null);
                    list.add(item);
                }
                return list;
            } finally {
                /** Closes statement and returns connections back to connection pool. */
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ItemDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Method returns a toString of this class.
     * 
     * @return String The string returned.
     */
    public String toString() {
        return "ItemDAO" + "{" + "}";
    }
}
