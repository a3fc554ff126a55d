package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;

/**
 * Data access for publication_types, and for the metadata_publication_types links that say which
 * metadata types a publication type uses.
 */
public class PublicationTypeDAO {

    /**
     * Static fields are initialised before any instance exists, so the field declared below is
     * already available when this runs.
     */
    private Logger logger = Logger
            .getLogger((userDAOClass == null ? (userDAOClass = loadClass("uk.ac.db.UserDAO")) : userDAOClass));
    static Class userDAOClass;

    public PublicationTypeDAO() {
        super();
    }

    public int insert(Object t)
            throws DBException {
        try {
            PublicationType publicationType = (PublicationType) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("insert into publication_types (name) values (?)");

            try {
                ps.setString(1, publicationType.getName());
                ps.executeUpdate();
                // The key returned is the highest id in the table after the insert, read from the
                // first row of a descending id order.
                PreparedStatement StatementlastID = conn
    				.prepareStatement("SELECT LAST_INSERT_ID(id) from publication_types order by id desc");
    			ResultSet lastID = StatementlastID.executeQuery();
    			lastID.next();
    			return lastID.getInt(1);
            } finally {
                // This runs on every path, including the return above, so the statement is closed
                // and the connection is handed back even on failure.
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("PublicationTypeDAO.insert PublicationType Exception " + e);
            throw new DBException(e);
        }
    }

    public void delete(Integer id)
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from publication_types where id = ?");
            try {
                ps.setInt(1, id.intValue());
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("PublicationTypeDAO.delete PublicationType Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Removes every publication type.
     */
    public void delete()
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from publication_types");
            try {
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("PublicationTypeDAO.delete PublicationType Exception " + e);
            throw new DBException(e);
        }
    }

    public void update(Object t)
            throws DBException {
        try {
            PublicationType publicationType = (PublicationType) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("update publication_types set name = ? where id = ?");
            try {
                ps.setString(1, publicationType.getName());
                // Rows are matched on id alone; an id with no row changes nothing.
                ps.setInt(2, publicationType.getId().intValue());
                ps.executeUpdate();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
        	logger.error("PublicationTypeDAO.update PublicationType Exception " + e);
            throw new DBException(e);
        }
    }

    public List select()
            throws DBException {
        try {
            List list = new ArrayList();

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("select id, name from publication_types");
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    String name = rs.getString("name");
                    PublicationType pubType = new PublicationType(new Integer(id), name);

                    list.add(pubType);
                }
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
        	logger.error("PublicationTypeDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Maps each MetadataType linked to the publication type to its Boolean mandatory flag. Returns
     * an empty map when there are no links.
     */
    public Map selectMetadataTypes(Integer publicationTypeId)
		throws DBException {
        try {
        	Map map = new HashMap();
        	
        	Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("select type_id, mandatory from metadata_publication_types"
            		+ " where publication_type_id = ?");
            try {
                // The Integer is unboxed here, so a null id fails at this point and surfaces as
                // DBException.
                ps.setInt(1, publicationTypeId);
            	ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int typeId = rs.getInt("type_id");
                    // A NULL mandatory column reads as false.
                    boolean mandatory = rs.getBoolean("mandatory");
                    MetadataType mt = Repository.getInstance().getMetadataTypes().findType(new Integer(typeId)); 
                    // Type ids that the Repository does not know are dropped, so the map never
                    // holds a null key.
                    if (mt != null) {
                    	map.put(mt, mandatory);
                    }
                }
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return map;
        } catch (Exception e) {
        	logger.error("PublicationTypeDAO.select Exception " + e);
            throw new DBException(e);
        }
    }
    
    public String toString() {
        return "PublicationTypeDAO{" +
        '}';
    }

	// Resolves the class used as the logger category
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
	}
}
