package uk.ac.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

/**
 * Data access for the staff table and its three link tables. Each method borrows a connection from
 * DAOFactory and hands it back in a finally block. Any failure is logged and rethrown as
 * DBException, including a ClassCastException from an argument of the wrong type.
 */
public class StaffDAO implements DAO {
    private Logger logger;
    public StaffDAO() {
        logger = Logger.getLogger(StaffDAO.class);
    }

    /**
     * Inserts one StaffMember and returns the id read back from the staff table. staffNo and
     * birthyear are unboxed with intValue(), so a null in either ends as a DBException.
     */
    public int insert(Object o) throws DBException {
        try {
            StaffMember staffMember = (StaffMember)o;

            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("insert into staff " +
                            "(staff_no, uun, surname, initials, gender, birthyear, category, rae) " +
                            "values " +
                            "(?,?,?,?,?,?,?,?)");
                ps.setInt(1, staffMember.getStaffNo().intValue());
                ps.setString(2, staffMember.getUun());
                ps.setString(3, staffMember.getSurname());
                // The initials column is filled from the forename, and select passes it back in
                // the same constructor position.
                ps.setString(4, staffMember.getForename());
                // Concatenating with "" stores gender and category as strings. select rebuilds
                // each from its first character only, so a value longer than one character is not
                // read back in full.
                ps.setString(5, "" + staffMember.getGender());
                ps.setInt(6, staffMember.getBirthyear().intValue());
                ps.setString(7, "" + staffMember.getCategory());
                ps.setBoolean(8, staffMember.isRae());
                ps.executeUpdate();

                // This runs on the same connection as the insert, before the connection goes back
                // to the pool. With ids in descending order, the first row carries the highest id
                // in the table, and that is the value returned.
                PreparedStatement StatementlastID =
                        conn.prepareStatement("SELECT LAST_INSERT_ID(id) from staff " +
                                "order by id desc");
                ResultSet lastID = StatementlastID.executeQuery();
                lastID.next();
                return lastID.getInt(1);

            } finally {
                    // The statement is closed before the connection is returned, on both the
                    // normal and the exception path.
                    if (ps != null) ps.close();
                    DAOFactory.getFactory().returnConnection(conn);
                }
        } catch (Exception e) {
          logger.error("MySqlStaffDAO.insertStaff Exception " + e);
          throw new DBException(e);
          }

    }

    /**
     * Deletes one row by its id column, not by staff_no. Only the staff table is touched; the link
     * tables have their own delete methods.
     */
    public void delete(Integer staffId) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("delete from staff " +
                            "where id = ?");
                ps.setInt(1, staffId.intValue());
                ps.execute();

            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
          logger.error("MySqlStaffDAO.deleteStaff Exception " + e);
          throw new DBException(e);
        }
    }

    /**
     * There is no where clause, so every staff row is removed.
     */
    public void delete() throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("delete from staff ");
                ps.execute();

            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
          logger.error("MySqlStaffDAO.deleteStaff Exception " + e);
          throw new DBException(e);
        }
    }

    /**
     * Rewrites every column of the row whose id matches the member's id. The member must already
     * have an id, or intValue() fails and a DBException is thrown. If no row matches, nothing
     * changes and no error is raised.
     */
    public void update(Object o) throws DBException {
      try {
        StaffMember staffMember = (StaffMember)o;

        Connection conn = DAOFactory.getFactory().getConnection();
        PreparedStatement ps = null;

        try {
          ps = conn.prepareStatement("update staff set  " +
                                  "   staff_no = ?, " +
                                  "   uun = ?, " +
                                  "   surname = ?, " +
                                  "   initials = ?, " +
                                  "   gender = ?, " +
                                  "   birthyear = ?, " +
                                  "   category = ? , " +
                                  "   rae = ? " +
                                  "where id = ?");
          ps.setInt(1, staffMember.getStaffNo().intValue());
          ps.setString(2, staffMember.getUun());
          ps.setString(3, staffMember.getSurname());
          ps.setString(4, staffMember.getForename());
          ps.setString(5, ""+staffMember.getGender());
          ps.setInt(6, staffMember.getBirthyear().intValue());
          ps.setString(7, ""+staffMember.getCategory());
          ps.setBoolean(8, staffMember.isRae());
          ps.setInt(9, staffMember.getId().intValue());
          ps.executeUpdate();

        } finally {
                  if (ps != null) ps.close();
                  DAOFactory.getFactory().returnConnection(conn);
          }
       } catch (Exception e) {
         logger.error("StaffDAO.updateStaff Exception " + e);
         throw new DBException(e);
       }

  }

    /**
     * Returns every staff row as a StaffMember, in whatever order the database gives; an empty
     * table yields an empty list. Uoa, department and research group ids are not loaded here.
     */
    public List select() throws DBException {
        try {
            List list = new ArrayList();
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("select id, staff_no, uun, surname, initials, gender, birthyear, category, rae " +
                            "from staff ");

                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int id = rs.getInt("id");
                    // getInt returns 0 for a SQL NULL, so a missing staff_no or birthyear comes
                    // back as 0.
                    int staffNo = rs.getInt("staff_no");
                    String uun = rs.getString("uun");
                    String surname = rs.getString("surname");
                    String initials = rs.getString("initials");
                    String gender = rs.getString("gender");
                    int birthyear = rs.getInt("birthyear");
                    String category = rs.getString("category");
                    boolean rae = rs.getBoolean("rae");

                    // charAt(0) throws on an empty string, and a NULL gender or category gives a
                    // NullPointerException; either one ends the whole select as a DBException.
                    StaffMember sm = new StaffMember(new Integer(id), new Integer(staffNo),
                                                     uun, surname,
                                                     initials,
                                                     gender.charAt(0), new Integer(birthyear), category.charAt(0),
                                                     rae);
                   list.add(sm);
                }
                return list;
            } finally {
                if (ps != null) ps.close();
                DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
          logger.error("StaffDAO.select Exception " + e);
          throw new DBException(e);
       }
    }

  /**
   * Adds one staff_unit_of_assessment row per uoa id, so the member must already have an id.
   * Existing links are not removed first: a second call, or a repeated id in the list, inserts the
   * pair again unless the table forbids it. An empty list opens no connection and leaves the cache
   * alone.
   */
  public void insertUoas(Object o) throws DBException {
      try {
          StaffMember staffMember = (StaffMember)o;
          List uoaIds = staffMember.getUoaIds();
          if (!uoaIds.isEmpty()) {
              Connection conn = DAOFactory.getFactory().getConnection();
              PreparedStatement ps = null;
              try {
                  ps = conn.prepareStatement("insert into staff_unit_of_assessment " +
                                         "(staff_id, uoa_id) " +
                                         "values " +
                                         "(?,?)");
                  // The uoa staff cache is reset only after every row is inserted; a failure part
                  // way skips the reset.
                  Iterator iterator = uoaIds.iterator();
                  while (iterator.hasNext()) {
                      Integer uoaId = (Integer)iterator.next();

                      ps.setInt(1, staffMember.getId().intValue());
                      ps.setInt(2, uoaId.intValue());
                      ps.executeUpdate();

                  }
                  // reset staff cache within uoas
                  Repository.getInstance().getUoas().resetStaffCache();

                }
              finally {
                  if (ps != null) ps.close();
                  DAOFactory.getFactory().returnConnection(conn);
              }
          }

      } catch (Exception e) {
          logger.error("PublicationTypeDAO.insertUoas Exception " + e);
          throw new DBException(e);
      }
  }

  /**
   * Returns the uoa ids linked to one staff id, or an empty list if there are none.
   */
  public List selectUoas(Integer staffId) throws DBException {
      try {
          List list = new ArrayList();
          Connection conn = DAOFactory.getFactory().getConnection();
          PreparedStatement ps = null;
          try {
              ps = conn.prepareStatement("select uoa_id " +
                                     "from staff_unit_of_assessment " +
                                     "where staff_id = ?");
              ps.setInt(1, staffId.intValue());
              ResultSet rs  = ps.executeQuery();
              while (rs.next()) {
                  int uoaId = rs.getInt("uoa_id");
                  list.add(new Integer(uoaId));
              }
              return list;
          } finally {
              if (ps != null) ps.close();
              DAOFactory.getFactory().returnConnection(conn);
          }
      } catch (Exception e) {
          logger.error("PublicationTypeDAO.selectUoas Exception " + e);
          throw new DBException(e);
      }
  }

  /**
   * Removes every uoa link for the staff id. Calling this before insertUoas replaces the set
   * instead of adding to it.
   */
  public void deleteUoas(Integer staffId) throws DBException {
      try {
        Connection conn = DAOFactory.getFactory().getConnection();
        PreparedStatement ps = null;
        try {
          ps = conn.prepareStatement("delete from staff_unit_of_assessment " +
                                  "where staff_id = ?");
          ps.setInt(1, staffId.intValue());
          ps.execute();

        } finally {
          if (ps != null) ps.close();
          DAOFactory.getFactory().returnConnection(conn);
          }
      } catch (Exception e) {
        logger.error("MySqlStaffDAO.deleteDepartments Exception " + e);
        throw new DBException(e);
      }
  }

  /**
   * Same pattern as insertUoas for staff_departments: nothing happens for an empty list, and pairs
   * already stored are not checked for.
   */
  public void insertDepartments(Object o) throws DBException {
      try {
          StaffMember staffMember = (StaffMember)o;
          List deptIds = staffMember.getDepartmentIds();
          if (!deptIds.isEmpty()) {
              Connection conn = DAOFactory.getFactory().getConnection();
              PreparedStatement ps = null;
              try {
                ps = conn.prepareStatement("insert into staff_departments " +
                                         "(staff_id, department_id) " +
                                         "values " +
                                         "(?,?)");
                // The departments staff cache is reset only once all rows are in; an exception in
                // the loop skips it.
                Iterator iterator = deptIds.iterator();
                while (iterator.hasNext()) {
                    Integer deptId = (Integer)iterator.next();
                    ps.setInt(1, staffMember.getId().intValue());
                    ps.setInt(2, deptId.intValue());
                    ps.executeUpdate();
                }
                // reset staff cache within departments
                Repository.getInstance().getDepartments().resetStaffCache();

              } finally {
                  if (ps != null) ps.close();
                  DAOFactory.getFactory().returnConnection(conn);
              }
          }

      } catch (Exception e) {
          logger.error("StaffDAO.insertDepartments Exception " + e);
          throw new DBException(e);
      }
  }

  /**
   * Returns the department ids linked to one staff id; none gives an empty list.
   */
  public List selectDepartments(Integer staffId) throws DBException {
      try {
      List list = new ArrayList();
      Connection conn = DAOFactory.getFactory().getConnection();
      PreparedStatement ps = null;
      try {
          ps = conn.prepareStatement("select department_id " +
                                 "from staff_departments " +
                                 "where staff_id = ?");
          ps.setInt(1, staffId.intValue());
          ResultSet rs  = ps.executeQuery();
          while (rs.next()) {
              int deptId = rs.getInt("department_id");
              list.add(new Integer(deptId));
          }
          return list;
       } finally {
          if (ps != null) ps.close();
          DAOFactory.getFactory().returnConnection(conn);
      }
      } catch (Exception e) {
        logger.error("StaffDAO.selectDepartments Exception " + e);
        throw new DBException(e);
        }
  }

  /**
   * Removes every department link for the staff id, so a following insertDepartments replaces the
   * set.
   */
  public void deleteDepartments(Integer staffId) throws DBException {
        try {
            Connection conn = DAOFactory.getFactory().getConnection();
            PreparedStatement ps = null;
            try {
              ps = conn.prepareStatement("delete from staff_departments " +
                                      "where staff_id = ?");
              ps.setInt(1, staffId.intValue());
              ps.execute();

            } finally {
            if (ps != null) ps.close();
            DAOFactory.getFactory().returnConnection(conn);
            }
        } catch (Exception e) {
          logger.error("MySqlStaffDAO.deleteDepartments Exception " + e);
          throw new DBException(e);
        }
    }

    /**
     * Same pattern as insertUoas for staff_research_groups. An empty list does nothing, and pairs
     * already stored are not checked for.
     */
    public void insertResearchGroups(Object o) throws DBException {
        try {
            StaffMember staffMember = (StaffMember)o;
            List researchIds = staffMember.getResearchGroupIds();
            if (!researchIds.isEmpty()) {
                 Connection conn = DAOFactory.getFactory().getConnection();
                 PreparedStatement ps = null;
                 try {
                   ps = conn.prepareStatement("insert into staff_research_groups " +
                                            "(staff_id, research_group) " +
                                            "values " +
                                            "(?,?)");
                   // After all rows are inserted, the departments staff cache is reset, the same
                   // one insertDepartments resets.
                   Iterator iterator = researchIds.iterator();
                   while (iterator.hasNext()) {
                       Integer researchId = (Integer)iterator.next();
                       ps.setInt(1, staffMember.getId().intValue());
                       ps.setInt(2, researchId.intValue());
                       ps.executeUpdate();
                   }
                   // reset staff cache within departments
                   Repository.getInstance().getDepartments().resetStaffCache();

                 } finally {
                     if (ps != null) ps.close();
                     DAOFactory.getFactory().returnConnection(conn);
                 }
             }

         } catch (Exception e) {
             logger.error("StaffDAO.insertResearchGroups Exception " + e);
             throw new DBException(e);
         }
     }

     /**
      * Returns the research group ids linked to one staff id; none gives an empty list.
      */
     public List selectResearchGroups(Integer staffId) throws DBException {
         try {
         List list = new ArrayList();
         Connection conn = DAOFactory.getFactory().getConnection();
         PreparedStatement ps = null;
          try {
            ps = conn.prepareStatement("select research_group " +
                                    "from staff_research_groups " +
                                    "where staff_id = ?");
            ps.setInt(1, staffId.intValue());
            ResultSet rs  = ps.executeQuery();
            while (rs.next()) {
                int researchId = rs.getInt("research_group");
                list.add(new Integer(researchId));
            }
            return list;

          } finally {
             if (ps != null) ps.close();
             DAOFactory.getFactory().returnConnection(conn);
         }
         } catch (Exception e) {
             logger.error("StaffDAO.selectResearchGroups Exception " + e);
             throw new DBException(e);
           }
     }

   /**
    * Removes every research group link for the staff id.
    */
   public void deleteResearchGroups(Integer staffId) throws DBException {
           try {
               Connection conn = DAOFactory.getFactory().getConnection();
               PreparedStatement ps = null;
               try {
                 ps = conn.prepareStatement("delete from staff_research_groups " +
                                         "where staff_id = ?");
                 ps.setInt(1, staffId.intValue());
                 ps.execute();

               } finally {
               if (ps != null) ps.close();
               DAOFactory.getFactory().returnConnection(conn);
               }
           } catch (Exception e) {
             logger.error("MySqlStaffDAO.deleteResearchGroups Exception " + e);
             throw new DBException(e);
             }
       }

}
