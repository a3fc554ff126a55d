package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.RAEFile;

/**
 * Data access for the files table, one row per stored file, linked to an item through item_id.
 */
public class RAEFileDAO 
    implements DAO {
    
    static Class raeFileDAOClass;

    private Logger logger = Logger
            .getLogger((raeFileDAOClass == null ? (raeFileDAOClass = loadClass("uk.ac.db.RAEFileDAO")) : raeFileDAOClass));

    public RAEFileDAO() {
        super();
    }

    public int insert(Object t)
            throws DBException {
        try {
            RAEFile file = (RAEFile) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("insert into files"
                    + " (mimetype, checksum, checksum_type, original_url, file, item_id) values"
                    + " (?,?,?,?,?,?)");

            try {
                ps.setString(1, file.getMimetype());
                ps.setString(2, file.getChecksum());
                ps.setString(3, file.getChecksumType());    
                ps.setString(4, file.getOriginalUrl());
                ps.setString(5, file.getFile());
                // The item id is unboxed, so a file without one fails here and the insert surfaces
                // as DBException.
                ps.setInt(6, file.getItemId());
                ps.executeUpdate();

                // The key returned is the highest id in files after the insert, because only the
                // first row of a descending id order is read.
                PreparedStatement StatementlastID = conn
                    .prepareStatement("SELECT LAST_INSERT_ID(id) from files order by id desc");
                ResultSet lastID = StatementlastID.executeQuery();
                lastID.next();               
                return lastID.getInt(1);
            } finally {
                // This runs on every path, including the return above, so the statement is closed
                // and the connection returned even when the insert fails.
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("RAEFileDAO.insert Exception " + e);
            throw new DBException(e);
        }
    }

    public void delete(Integer id)
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from files where id = ?");
            try {
                ps.setInt(1, id.intValue());
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("RAEFileDAO.delete Exception " + e);
            throw new DBException(e);
        }
    }

    /**
     * Removes every row of files.
     */
    public void delete()
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from files");
            try {
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("RAEFileDAO.delete Exception " + e);
            throw new DBException(e);
        }
    }

    public void update(Object t)
            throws DBException {
        try {
            RAEFile file = (RAEFile) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            // original_url is not part of this statement, so an update keeps the value stored at
            // insert.
            PreparedStatement ps = conn.prepareStatement("update files set "
                    + "file = ?, item_id = ?, mimetype = ?, checksum = ?, checksum_type = ? where id = ?");
            try {           	
            	ps.setString(1, file.getFile());
                ps.setInt(2, file.getItemId());
                ps.setString(3, file.getMimetype());
                ps.setString(4, file.getChecksum());
                ps.setString(5, file.getChecksumType());
                // Rows are matched on id alone, and an unmatched id changes nothing.
                ps.setInt(6, file.getId());
                ps.executeUpdate();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("RAEFileDAO.update Exception " + e);
            throw new DBException(e);
        }
    }

    public List select()
            throws DBException {
        try {
            List list = new ArrayList();

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("select id, mimetype,"
            		+ " checksum, checksum_type, original_url, file, item_id from files");
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {

                    int id = rs.getInt("id");
                    String mimetype = rs.getString("mimetype");
                    String checksum = rs.getString("checksum");
                    String checksumType = rs.getString("checksum_type");
                    String originalUrl = rs.getString("original_url");
                    String filePath = rs.getString("file");
                    // A NULL item_id reads as 0 here.
                    int itemId = rs.getInt("item_id");

                    RAEFile file = new RAEFile(new Integer(id), filePath, originalUrl, checksumType, checksum, mimetype, new Integer(itemId));
                    list.add(file);
                }
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
            logger.error("RAEFileDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    public String toString() {
        return "RAEFileDAO{" +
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
