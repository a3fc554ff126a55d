/*
 * Prepares the esteem page for the logged-in user by putting either their unit of assessment or
 * their department tree into the request, then forwarding to the esteem index page. The static
 * setUserView does the lookup from the session's userId. doPost only adds the forward and wraps
 * every failure, including access refusals, in a ServletException.
 */
package uk.ac.selvinia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.selvinia.ra2.StaffServlet;
import uk.ac.exceptions.RAEAuthenticationException;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

/**
 * This servlet class sets up the esteem view for the logged in user.
 *
 */
public class SetupEsteem extends StaffServlet {

  private Logger logger = Logger.getLogger(SetupEsteem.class);

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      setUserView(request);
      RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra5/esteem_index.jsp");
      dis.forward(request, response);
    } catch (Exception e) {
        logger.error("SetupStaff.doPost Exception " + e);
      throw new ServletException(e);
    }
  }

  /**
   * Sets the department or uoa view for the logged in user.
   *
   * @param request The current HttpServletRequest
   * @throws Exception An exception occured setting up the view..
   */
  protected static void setUserView(HttpServletRequest request) throws Exception {
      // Depends on the session attribute userId having been set; the value is cast straight to
      // Integer.
      Integer userId = (Integer) (request.getSession().getAttribute("userId"));
      try {
        User user = Repository.getInstance().getUsers().find(userId);
        if(user == null)
          throw new ServletException("Cannot find logged in user");
        // A unit of assessment takes precedence: a user with both ids set gets only the
        // one-element uoas list, and the schools attribute is not set.
        if (user.getUoaId() != null) {
            UnitOfAssessment uoa = Repository.getInstance().getUoas().find(user.getUoaId());
            List uoas = new ArrayList();
            uoas.add(uoa);
            request.setAttribute("uoas", uoas);
        } else if (user.getDepartmentId() != null) {
            Department dept = Repository.getInstance().getDepartments().find(user.getDepartmentId());
            // The schools list starts with the user's own department, followed by every
            // sub-department it returns; for example, a department with two sub-departments yields
            // three entries.
            List schools = new ArrayList();
            schools.add(dept);
            List subDepts = dept.getAllSubDepartments();
            schools.addAll(subDepts);
            request.setAttribute("schools", schools);
        } else {
          throw new RAEAuthenticationException("The user " + user.getForename()+ " " +user.getSurname() + " has no access permissions");
        }
      } catch (RAEAuthenticationException e) {
          throw e;
      } catch (Exception e) {
          Logger.getLogger(SetupEsteem.class).error("SetupEsteem.setUserView lookup failed for id" + userId, e);
          throw new RAEAuthenticationException("The user was not recognised for id" + userId);
      }
    }
}
