package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;

/**
 * Data access for staff_items. Each row ties a staff id to an item id with a number, an rae flag
 * and a statement. Connections are borrowed and returned as in StaffDAO.
 */
public class StaffItemDAO implements DAO {
    private Logger logger;
    public StaffItemDAO() {
        logger = Logger.getLogger(StaffItemDAO.class);
    }

    /**
     * Inserts one StaffItem and returns the id read back. staffId, itemId and number must be
     * non-null, since each is unboxed with intValue().
     */
    public int insert(Object o) throws DBException {
      try {
        StaffItem staffItem = (StaffItem)o;

        Connection conn = DAOFactory.getFactory().getConnection();
        PreparedStatement ps =
            conn.prepareStatement("insert into staff_items " +
                                   "(staff_id, item_id, number, rae, statement) " +
                                   "values " +
                                   "(?,?,?,?,?)");
        try {
          ps.setInt(1, staffItem.getStaffId().intValue());
          ps.setInt(2, staffItem.getItemId().intValue());
          ps.setInt(3, staffItem.getNumber().intValue());
          ps.setBoolean(4, staffItem.isRae());
          ps.setString(5, staffItem.getStatement());
          ps.executeUpdate();

          // This runs on the same connection before it is returned. The first row of the
          // descending ordering holds the highest id in staff_items.
          PreparedStatement StatementlastID =
                  conn.prepareStatement("SELECT LAST_INSERT_ID(id) from staff_items " +
                          "order by id desc");
          ResultSet lastID = StatementlastID.executeQuery();
          lastID.next();
          return lastID.getInt(1);

        } finally {
          ps.close();
          DAOFactory.getFactory().returnConnection(conn);
          }
      } catch (Exception e) {
          logger.error("MySqlStaffDAO.insertStaffItem Exception " + e +
                       " inserting " + o);
          throw new DBException(e);
        }

    }

    /**
     * Changes only rae, number and statement; staff_id and item_id of a stored row are never
     * rewritten here.
     */
    public void update(StaffItem si) throws DBException {
        try {
          Connection conn = DAOFactory.getFactory().getConnection();
          PreparedStatement ps =
              conn.prepareStatement("update staff_items set " +
                                    "   rae = ?, " +
                                    "   number = ?, " +
                                    "   statement = ? " +
                                    "where id = ?");
          try {
            ps.setBoolean(1, si.isRae());
            ps.setInt(2, si.getNumber().intValue());
            ps.setString(3, si.getStatement());
            ps.setInt(4, si.getId().intValue());
            ps.executeUpdate();

          } finally {
            ps.close();
            DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("MySqlStaffDAO.insertStaffItem Exception " + e);
            throw new DBException(e);
          }
     }

    /**
     * Matches on staff_id, so all items of one staff member go, not a single item row.
     */
    public void delete(Integer staffId) throws DBException {
        try {
          Connection conn = DAOFactory.getFactory().getConnection();
          PreparedStatement ps =
            conn.prepareStatement("delete from staff_items " +
                                  "where staff_id = ?");
            try {
              ps.setInt(1, staffId.intValue());
              ps.execute();

            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
              }
        } catch (Exception e) {
            logger.error("MySqlStaffDAO.deleteStaffItem Exception " + e);
            throw new DBException(e);
           }
    }

    /**
     * There is no where clause, so every staff_items row is removed.
     */
    public void delete() throws DBException {
      try {
          Connection conn = DAOFactory.getFactory().getConnection();
          PreparedStatement ps =
              conn.prepareStatement("delete from staff_items ");
          try {
              ps.execute();

          } finally {
              ps.close();
              DAOFactory.getFactory().returnConnection(conn);
          }
      } catch (Exception e) {
        logger.error("MySqlStaffDAO.deleteStaffItem Exception " + e);
        throw new DBException(e);
        }
    }

    /**
     * Takes a StaffMember and saves each of its items. Items without an id are inserted and given
     * the new id, so a second call updates them instead of inserting again. Each insert or update
     * borrows its own connection. Locking the member keeps code that synchronizes on the same
     * member from changing the item list during the loop.
     */
    public void update(Object o) throws DBException {
        try {
              StaffMember staffMember = (StaffMember)o;

              synchronized (staffMember) {
                List list = staffMember.getStaffItems();

                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    StaffItem si = (StaffItem)iterator.next();

                    // A null id marks an item not yet stored.
                    if (si.getId() == null) {
                        int id = insert(si);
                        si.setId(new Integer(id));
                    }
                    else {
                        // si is typed StaffItem, so this resolves to update(StaffItem), not this
                        // update(Object) overload.
                        update(si);
                    }
                }

              }
          } catch (Exception e) {
            logger.error("MySqlStaffDAO.updateStaffItems Exception " + e);
            throw new DBException(e);
          }

      }

    /**
     * Returns the items of one staff member; the given staffId is reused for each StaffItem rather
     * than read from the row.
     */
    public List select(Integer staffId) throws DBException {
        try {
              List list = new ArrayList();
              Connection conn = DAOFactory.getFactory().getConnection();
              PreparedStatement ps = conn.prepareStatement("select id, item_id, number, rae, statement " +
                                                           "from staff_items " +
                                                           "where staff_id = ?");
              try {
                      ps.setInt(1, staffId.intValue());
                      ResultSet rs  = ps.executeQuery();
                      while (rs.next()) {
                             int id = rs.getInt("id");
                             int itemId = rs.getInt("item_id");
                             int number = rs.getInt("number");
                             boolean rae = rs.getBoolean("rae");
                             String statement = rs.getString("statement");

                             StaffItem si = new StaffItem(new Integer(id), staffId,
                                                          new Integer(itemId), new Integer(number),
                                                          rae, statement);
                             list.add(si);
                          }
                      return list;
              } finally {
                      ps.close();
                      DAOFactory.getFactory().returnConnection(conn);
                  }
                      } catch (Exception e) {
          logger.error("MetadataTypeDAO.select Exception " + e);
          throw new DBException(e);
        }
    }


};
