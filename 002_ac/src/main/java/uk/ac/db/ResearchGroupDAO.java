package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.ResearchGroup;

/**
 * Data access for research_groups. Each row holds a uoa id and a name.
 */
public class ResearchGroupDAO 
    implements DAO {
    
    static Class researchGroupDAOClass;

    private Logger logger = Logger
            .getLogger((researchGroupDAOClass == null ? (researchGroupDAOClass = loadClass("uk.ac.db.ResearchGroupDAO")) : researchGroupDAOClass));

    public ResearchGroupDAO() {
        super();
    }

    public int insert(Object t)
            throws DBException {
        try {
            ResearchGroup group = (ResearchGroup) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("insert into research_groups"
                    + " (uoa, name) values"
                    + " (?,?)");

            try {
                // The uoa id is unboxed, so a group without one fails here and surfaces as
                // DBException.
                ps.setInt(1, group.getUoaId());
                ps.setString(2, group.getName());
                ps.executeUpdate();
                
                // The key returned is the highest id in research_groups after the insert, taken
                // from the first row of a descending id order.
                PreparedStatement StatementlastID = conn
                    .prepareStatement("SELECT LAST_INSERT_ID(id) from research_groups order by id desc");
                ResultSet lastID = StatementlastID.executeQuery();
                lastID.next();               
                return lastID.getInt(1);
            } finally {
                // This runs on every path, including the return above, so the connection always
                // goes back to the factory.
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ResearchGroupDAO.insertResearchGroup Exception " + e);
            throw new DBException(e);
        }
    }

    public void delete(Integer id)
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("delete from research_groups where id = ?");
            try {
                ps.setInt(1, id.intValue());
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ResearchGroupDAO.deleteResearchGroup Exception " + e);
            throw new DBException(e);
        }
    }

    public void delete()
            throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            // Removes every research group.
            PreparedStatement ps = conn.prepareStatement("delete from research_groups");
            try {
                ps.execute();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ResearchGroupDAO.deleteResearchGroup Exception " + e);
            throw new DBException(e);
        }
    }

    public void update(Object t)
            throws DBException {
        try {
        	ResearchGroup group = (ResearchGroup) t;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("update research_groups set "
                    + " uoa = ?, name = ? where id = ?");
            try {
                ps.setInt(1, group.getUoaId().intValue());
                ps.setString(2, group.getName());
                // Rows are matched on id alone, and an unmatched id changes nothing.
                ps.setInt(3, group.getId().intValue());
                ps.executeUpdate();
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
            logger.error("ResearchGroupDAO.updateResearchGroup Exception " + e);
            throw new DBException(e);
        }
    }

    public List select()
            throws DBException {
        try {
            List list = new ArrayList();

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = conn.prepareStatement("select id, uoa, name from research_groups");
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {

                    int id = rs.getInt("id");
                    // A NULL uoa reads as 0 here.
                    int uoaId = rs.getInt("uoa");
                    String name = rs.getString("name");

                    ResearchGroup researchGroup = new ResearchGroup(new Integer(id), new Integer(uoaId), name);

                    list.add(researchGroup);
                }
            } finally {
                ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
            return list;
        } catch (Exception e) {
            logger.error("StaffDAO.select Exception " + e);
            throw new DBException(e);
        }
    }

    public String toString() {
        return "ResearchGroupDAO{" +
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
