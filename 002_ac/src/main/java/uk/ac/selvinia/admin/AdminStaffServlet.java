package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.selvinia.ra2.StaffServlet;
import uk.ac.exceptions.RAEAuthenticationException;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;

/**
  * Base class for admin servlet actions. This provides additional functionality for admin related activities
  * such as setting up and editing users.
  */
public abstract class AdminStaffServlet extends StaffServlet {

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  protected abstract void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

  /**
    * Checks that the logged in user is an admin user.
    * @param request The current HttpServletRequest
    * @throws Exception The user is unknown or has no admin access permissions.
    */
  static void checkUserView(HttpServletRequest request) throws Exception {
    Integer userId = (Integer) (request.getSession().getAttribute("userId"));
    try {
        User user = Repository.getInstance().getUsers().find(userId);
        if(user == null)
            throw new ServletException("Cannot find logged in user");
        if (user.isAdminUser()) {
            return;
        } else {
            throw new RAEAuthenticationException("The user " + user.getForename()+ " " +user.getSurname() + " has no admin access permissions");
        }
    } catch (RAEAuthenticationException e) {
      throw e;
    } catch (Exception e) {
      RAEAuthenticationException rae = new RAEAuthenticationException("The user was not recognised for id" + userId);
      rae.initCause(e);
      throw rae;
    }
  }
}
