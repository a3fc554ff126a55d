package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;

/**
 * Data access for rows of metadata_values, one row per Metadata value attached to an item. Each
 * call borrows a connection from DAOFactory and hands it back before returning.
 */
public class MetadataValueDAO 
    implements DAO {
    
    /**
     * Caches the logger's category class. It is filled by the first construction and reused by
     * later instances.
     */
    static Class metadataValueDAOClass;

    private Logger logger = Logger
            .getLogger((metadataValueDAOClass == null ? (metadataValueDAOClass = loadClass("uk.ac.db.MetadataValueDAO")) : metadataValueDAOClass));

    public MetadataValueDAO() {
        super();
    }

    public int insert(Object t)
            throws DBException {
        try {
            // An argument that is not a Metadata fails this cast. Like every failure below, it is
            // logged and rethrown as DBException.
            Metadata metadata = (Metadata) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("insert into metadata_values "
                    + " (type_id, item_id, value, value_id) values"
                    + " (?,?,?,?)");

            try {
                ps.setInt(1, metadata.getTypeId().intValue());
                ps.setInt(2, metadata.getItemId().intValue());
                ps.setString(3, metadata.getValue());
                // A missing value id is stored as SQL NULL, and select(Integer) turns it back into
                // null.
                if(metadata.getValueId() != null) {
                    ps.setInt(4, metadata.getValueId().intValue());
                } else {
                    ps.setNull(4, java.sql.Types.INTEGER);
                }
                ps.executeUpdate();
                
                // The key returned is the highest id in the table after the insert. Rows come back
                // in descending id order and only the first one is read.
                PreparedStatement StatementlastID = conn
        			.prepareStatement("SELECT LAST_INSERT_ID(id) from metadata_values order by id desc");
        		ResultSet lastID = StatementlastID.executeQuery();
        		lastID.next();
        		return lastID.getInt(1);

            } finally {
                // This runs on every path, even after the return above or when the insert or key
                // lookup throws. So the statement is always closed and the connection always goes
                // back to the factory.
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("MetadataValueDAO.insertMetadata Exception " + e);
            throw new DBException(e);
        }
    }

    public void delete(Integer id)
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from metadata_values where id = ?");
            try {
                ps.setInt(1, id.intValue());
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("MetadataValueDAO.deleteMetadata Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Removes every row of metadata_values.
     */
    public void delete()
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from metadata_values");
            try {
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("MetadataValueDAO.deleteMetadata Exception " + e);
            throw new DBException(e);
        }
    }

    public void update(Object t)
            throws DBException {
        try {
            Metadata metadata = (Metadata) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("update metadata_values set "
                    + " type_id = ?, item_id = ?, value = ?, value_id = ? where id = ?");
            try {
                ps.setInt(1, metadata.getTypeId().intValue());
                ps.setInt(2, metadata.getItemId().intValue());
                ps.setString(3, metadata.getValue());
                if(metadata.getValueId() != null) {
                    ps.setInt(4, metadata.getValueId().intValue());
                } else {
                    ps.setNull(4, java.sql.Types.INTEGER);
                }
                // Rows are matched on id alone, so the Metadata must carry the id of a stored row.
                // With no match, nothing changes and no error is raised.
                ps.setInt(5, metadata.getId().intValue());
                ps.executeUpdate();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("MetadataValueDAO.updateMetadata Exception " + e + " for " + t);
            throw new DBException(e);
        }
    }

    public List select()
            throws DBException {
        try {
            List list = new ArrayList();

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("select id, type_id, item_id, value, value_id from metadata_values");
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    int typeId = rs.getInt("type_id");
                    int itemId = rs.getInt("item_id");
                    String value = rs.getString("value");
                    // getInt yields 0 for a NULL value_id, so here a missing value id comes back
                    // as 0, not null.
                    int valueId = rs.getInt("value_id");
                    Metadata metadata = new Metadata(new Integer(id), value, new Integer(itemId), new Integer(typeId), new Integer(valueId));

                    list.add(metadata);
                }
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
        	logger.error("MetadataValueDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Loads every metadata value of one item into a MetadataList tagged with that item id.
     */
    public MetadataList select(Integer target)
            throws DBException {
        try {
            MetadataList list = new MetadataList();

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("select id, type_id, value, value_id"
                    + " from metadata_values where item_id = ?");
            try {
                ps.setInt(1, target.intValue());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    int typeId = rs.getInt("type_id");
                    String value = rs.getString("value");
                    int vId = rs.getInt("value_id");
                    Integer valueId = null;
                    // getInt gives 0 for NULL, so any value_id that is not positive is treated as
                    // missing.
                    if(vId > 0) {
                        valueId = new Integer(vId);
                    }

                    Metadata metadata = new Metadata(new Integer(id), value, target, new Integer(typeId), valueId);
                    list.add(metadata);
                    // This is only reached when a row exists. For an item with no metadata, the
                    // list comes back empty and its item id is left unset.
                    list.setItemId(target);
                }
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
        	logger.error("MetadataValueDAO.select Exception " + e);
            throw new DBException(e);
        }
    }
    
    public String toString() {
        return "MetadataValueDAO{" +
        '}';
    }

    // Resolves the class used as the logger category
    static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch(ClassNotFoundException e) {
    		throw (NoClassDefFoundError) (new NoClassDefFoundError())
    			.initCause(e);
    	}
    }
}
